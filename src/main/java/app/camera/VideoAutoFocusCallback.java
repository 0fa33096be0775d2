package app.camera;

import android.hardware.Camera;

import app.util.AppUtil;

/**
 * Only logs the focus result; video recording never waits on it.
 */
class VideoAutoFocusCallback implements Camera.AutoFocusCallback {
   private final CaptureManager owner;

   VideoAutoFocusCallback( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onAutoFocus( boolean success, Camera camera ) {
      AppUtil.log( "onVideoAutoFocus: " + success );
   }
}
