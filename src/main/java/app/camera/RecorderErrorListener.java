package app.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import app.util.EventLogger;
import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

class RecorderErrorListener implements MediaRecorder.OnErrorListener {
   private final CaptureManager owner;

   RecorderErrorListener( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onError( MediaRecorder mr, int what, int extra ) {
      AppUtil.log( "mediaRecorder onError: " + what + ", " + extra );
      owner.stopVideoRecording( 0 );

      ActivityManager activityManager = ( ActivityManager ) owner.context.getSystemService( Context.ACTIVITY_SERVICE );
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo( memoryInfo );

      // One retry is allowed: when memory is not low and this is the first failure, wait a second
      // and restart capture. Clearing firstAttempt sends a second error in a row to the else
      // branch.
      if( !memoryInfo.lowMemory && owner.firstAttempt ) {
         AppUtil.log( "2nd chance" );
         try {
            Thread.sleep( 1000 );
         } catch( InterruptedException e ) {
            // ignore
         }
         owner.firstAttempt = false;
         owner.restartVideoCapture( true );

      } else {
         // Giving up: the retry flag is reset for the next session, the recorder is released, the
         // camera is reopened and the event is logged.
         owner.firstAttempt = true;
         owner.releaseMediaRecorder();
         owner.initializeCamera( true );
         owner.showVideoNotif( false, true );

         String username = owner.prefs.getString( "taldevio_username", "" );
         String videoQuality = owner.prefs.getString( "video_quality", Voyager.videoQualityValue );
         String videoCodec = owner.prefs.getString( "video_codec", Voyager.videoCodecValue );
         String res = owner.getRealRes( owner.videoResolution );
         String recSuffix = "";
         if( DRApp.backgroundMode ) {
            recSuffix = "_backgr";
         }
         String eventKey = "videoErrorListener";
         // Fields are joined with underscores, and the suffix attaches to the resolution without
         // one. Example: name_quality_codec_1920x1080_backgr_60_availMem_false_what_extra.
         String additional = username + "_"
               + videoQuality + "_"
               + videoCodec + "_"
               + res + recSuffix + "_"
               + owner.videoDurationSeconds + "_"
               + memoryInfo.availMem + "_"
               + memoryInfo.lowMemory + "_"
               + what + "_" + extra;

         EventLogger.logEvent( eventKey, additional, Build.MODEL );
      }
   }
}
