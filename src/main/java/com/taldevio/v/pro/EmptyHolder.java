/*
 * Declares a package-private class with no fields or methods.
 */
package com.taldevio.v.pro;

class EmptyHolder {
}
