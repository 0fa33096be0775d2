package app.camera;

import android.hardware.Camera;

import app.util.AppUtil;

class FocusedPhotoCallback implements Camera.AutoFocusCallback {
   private final CaptureManager owner;

   FocusedPhotoCallback( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onAutoFocus( boolean success, Camera camera ) {
      AppUtil.log( "onAutoFocus" );
      // The focus result is ignored, so a pending photo is taken even when focusing failed.
      if( owner.focusPending ) {
         AppUtil.log( "focused photo" );
         owner.snapPicture();
      }
   }
}
