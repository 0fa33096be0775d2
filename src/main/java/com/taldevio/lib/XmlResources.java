/*
 * One identifier, 2131820544, assigned when the class first initializes.
 */
package com.taldevio.lib;

public final class XmlResources {

    public static final int preferences;

    static {
        preferences = 2131820544;
    }

}
