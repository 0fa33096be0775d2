/*
 * Holds one delegate built from the given context and passes each call straight to it, so every
 * method here is a thin forward with no state of its own besides that delegate.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.internal.ads.Eu;
import com.google.android.gms.internal.ads.kt;

public final class h_2 {
    private final Eu a;

    public h_2(Context context) {
        this.a = new Eu(context);
        s.a(context, "Context cannot be null");
    }

    public final void a(a_2 listener) {
        this.a.a(listener);
        // A listener that also implements kt is handed over a second time through the kt overload.
        // A null listener reaches both overloads as null. A non-null listener that is not a kt
        // leaves the kt overload untouched.
        if (listener != null && (listener instanceof kt)) {
            this.a.a((kt) listener);
        } else if (listener == null) {
            this.a.a((kt) null);
        }
    }

    public final void a(c_2 request) {
        // Only the value from request.a() is passed on, so a null request throws here.
        this.a.a(request.a());
    }

    public final void a(com.google.android.gms.ads.d.b_2 value) {
        this.a.a(value);
    }

    public final void a(com.google.android.gms.ads.d.c_2 value) {
        this.a.a(value);
    }

    public final void a(String str) {
        this.a.a(str);
    }

    public final void a(boolean z) {
        this.a.a(z);
    }

    public final boolean a() {
        return this.a.a();
    }

    public final void b() {
        this.a.b();
    }

    public final void b(boolean z) {
        this.a.b(z);
    }

    public final Bundle c() {
        return this.a.c();
    }
}
