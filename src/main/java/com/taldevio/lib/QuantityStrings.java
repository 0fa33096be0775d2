/*
 * Six identifier constants, 2131558400 to 2131558405 in name order, all assigned once when the
 * static block runs on first use of the class.
 */
package com.taldevio.lib;

public final class QuantityStrings {

    public static final int minutes;
    public static final int photos;
    public static final int pixels;
    public static final int seconds;
    public static final int tempvideos;
    public static final int videos;

    static {
        minutes = 2131558400;
        photos = 2131558401;
        pixels = 2131558402;
        seconds = 2131558403;
        tempvideos = 2131558404;
        videos = 2131558405;
    }

}
