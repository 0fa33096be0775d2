/*
 * Mutable pair of ints, set together, with a check that both are equal.
 */
package com.taldevio.media;

public final class IntPair {
    public int first = 0;
    public int second = 0;

    public void set(int first_, int second_) {
        first = first_;
        second = second_;
    }

    public boolean isEqual() {
        return first == second;
    }
}
