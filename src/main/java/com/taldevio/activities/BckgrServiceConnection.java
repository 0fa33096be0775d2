/*
 * Keeps the shared DRApp's reference to the background service current: on connection the binder
 * is cast to BckgrService.LocalBinder and its service stored, and on disconnection the reference
 * is cleared.
 */
package com.taldevio.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.util.AppUtil;

import com.taldevio.services.BckgrService;

class BckgrServiceConnection implements ServiceConnection
{
    BckgrServiceConnection(Voyager voyager)
    {
        this.voyager = voyager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder ibinder)
    {
        AppUtil.log("onServiceConnected");
        // The cast requires the bound service to return a BckgrService.LocalBinder.
        voyager.drApp.backgroundService = ((BckgrService.LocalBinder)ibinder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
        AppUtil.log("onServiceDisconnected");
        voyager.drApp.backgroundService = null;
    }

    final Voyager voyager;
}
