/*
 * Defines eight identifier constants with consecutive values 2131427328 to 2131427335, all set in
 * the static block, so none is a compile-time constant and every read goes through this class
 * after it is initialized.
 */
package com.taldevio.lib;

public final class MenuIds {

    public static final int files;
    public static final int main;
    public static final int main_fleetup;
    public static final int main_navitrex;
    public static final int main_siyata;
    public static final int main_sourcenext;
    public static final int photo;
    public static final int video;

    static {
        files = 2131427328;
        main = 2131427329;
        main_fleetup = 2131427330;
        main_navitrex = 2131427331;
        main_siyata = 2131427332;
        main_sourcenext = 2131427333;
        photo = 2131427334;
        video = 2131427335;
    }

}
