/*
 * Long-pressing the view this listener is attached to returns to the main activity with
 * Intent.ACTION_MAIN, and returning true consumes the press.
 */
package com.taldevio.services;

import android.content.Intent;
import android.view.View;

import com.taldevio.lib.DRApp;

class MainLongClickListener implements View.OnLongClickListener {
    final OverlayBuilder owner;

    MainLongClickListener(OverlayBuilder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        DRApp.returnToMainActivity(Intent.ACTION_MAIN);
        return true;
    }
}
