// Stand-in for the Play licensing library's ServerManagedPolicy (com.google.android.vending.licensing, LVL;
// not served here). The stand-in licence server always refuses, so there is no answer for a policy to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    private final Context context;
    private final AESObfuscator obfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
