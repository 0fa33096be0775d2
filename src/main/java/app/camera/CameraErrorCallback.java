package app.camera;

import android.hardware.Camera;
import android.widget.Toast;

import app.util.AppUtil;

import com.taldevio.lib.StringResources;

class CameraErrorCallback implements Camera.ErrorCallback {
   private final CaptureManager owner;

   CameraErrorCallback( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onError( int error, Camera camera ) {
      AppUtil.log( "camera onError: " + error );
      // Only these two codes warn the user and reopen the camera. Every other error code is just
      // logged.
      if( error == 1 || error == 100 ) { // CAMERA_ERROR_UNKNOWN or CAMERA_ERROR_SERVER_DIED
         Toast.makeText( owner.context, StringResources.Camera_err, Toast.LENGTH_LONG ).show();
         owner.initializeCamera( true );
      }
   }
}
