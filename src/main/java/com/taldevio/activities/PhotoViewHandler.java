/*
 * Routes PhotoView messages by their what code: 1 hides the toolbar unless the menu is open, 2
 * through 5 refresh the arrows, and any other code goes to default Handler handling.
 */
package com.taldevio.activities;

import android.os.Handler;
import android.os.Message;

class PhotoViewHandler extends Handler {

    final PhotoView photoView;

    PhotoViewHandler(final PhotoView photoView) { this.photoView = photoView; }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            // While a menu is open the hide request is dropped, not deferred.
            if (!photoView.menuOpen) photoView.hideToolbar();
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            photoView.updateArrows();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
