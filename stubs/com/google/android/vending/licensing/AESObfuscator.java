// Stand-in for the Play licensing library's AESObfuscator (com.google.android.vending.licensing, LVL; not
// served here). It only holds what it is built with: the stand-in policy stores no licence answer to obscure.
package com.google.android.vending.licensing;

public class AESObfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
