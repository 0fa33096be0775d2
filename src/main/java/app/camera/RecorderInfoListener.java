package app.camera;

import android.media.MediaRecorder;

/**
 * Registered for recorder info events, but every event is ignored.
 */
class RecorderInfoListener implements MediaRecorder.OnInfoListener {
   private final CaptureManager owner;

   RecorderInfoListener( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onInfo( MediaRecorder mr, int what, int extra ) {
   }
}
