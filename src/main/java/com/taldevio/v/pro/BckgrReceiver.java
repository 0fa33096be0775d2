/*
 * Forwards a received broadcast's action to BackgroundReceiver, but only when
 * Launch.verifySignature accepts the context.
 */
package com.taldevio.v.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldevio.receivers.BackgroundReceiver;

public class BckgrReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Launch.verifySignature(context)) {
            return;
        }

        // Only the action is copied, not extras or data.
        Intent receivedIntent = new Intent(context, BackgroundReceiver.class);
        receivedIntent.setAction(intent.getAction());

        context.sendBroadcast(receivedIntent);
    }
}
