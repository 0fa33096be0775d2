/*
 * Hands each received broadcast's action to the shared boot handler, passing the Launch class.
 */
package com.taldevio.v.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        app.util.BootReceiver.handleBootEvent(context, intent.getAction(), Launch.class);
    }
}
