package app.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import app.util.AppUtil;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

import java.lang.reflect.Field;

/**
 * Chooses the camcorder profiles this camera supports and derives default video settings. All work
 * happens in the constructor.
 */
public class CameraProfileSelector {
   private final DRApp app;

   public CameraProfileSelector( DRApp mainApp ) {
      app = mainApp;

      selectProfiles();

      if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_HIGH ) ) {
         app.profileTimelapse = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_HIGH );
      }
      if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_LOW ) ) {
         app.profileHighSpeed = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_LOW );
      }

      // profileTimelapse is assigned above only when QUALITY_HIGH exists; without it (no camera)
      // it stays null, which the callers check. A 1920x1080 frame gives "1920x1080"; codec and
      // format are stored as their integer constants in text.
      if( app.profileTimelapse != null ) {
         Voyager.videoResValue = app.profileTimelapse.videoFrameWidth + "x" + app.profileTimelapse.videoFrameHeight;
         Voyager.videoCodecValue = app.profileTimelapse.videoCodec + "";
         Voyager.photoFormatValue = app.profileTimelapse.fileFormat + "";
      }
      // The shutter-sound field exists from API 17 on. Below that, highResEnabled keeps its prior
      // value.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
         app.highResEnabled = canDisableShutterSound();
      }
   }

   @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR1 )
   private boolean canDisableShutterSound() {
      boolean res = false;
      try {
         // Read through reflection. Any failure, including a missing field or a null value, leaves
         // the result false.
         Field field = Camera.CameraInfo.class.getField( "canDisableShutterSound" );
         Camera.CameraInfo cInfo = new Camera.CameraInfo();
         Camera.getCameraInfo( app.cameraId, cInfo );
         res = ( ( Boolean ) field.get( cInfo ) );
      } catch( Exception e ) {
         //ignore
      }
      AppUtil.log( "can disable shutter sound: " + res );
      return res;
   }

   private void selectProfiles() {
      try {
         // Each profile is taken only when the matching time-lapse profile also exists.
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_QCIF ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_QCIF ) ) {
            app.profileLowVideo = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_QCIF );
         }
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_QVGA ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA ) ) {
            app.profileCif = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_QVGA );
         }
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_CIF ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_CIF ) ) {
            app.profile4k = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_CIF );
         }
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_480P ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P ) ) {
            app.profileQvga = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_480P );
         }
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_720P ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P ) ) {
            app.profile480p = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_720P );
         }
         if( CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_1080P ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P ) ) {
            app.profile1080p = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_1080P );
         }
         // The 2160P constants need API 21, so the version check comes first.
         if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_2160P ) &&
               CamcorderProfile.hasProfile( app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_2160P ) ) {
            app.profile720p = CamcorderProfile.get( app.cameraId, CamcorderProfile.QUALITY_2160P );
         }

         // With profile1080p set, the default is "5" if profile480p is set, else "4" if
         // profileQvga is. Without it, profile480p gives "4" when profileQvga is set and "5"
         // otherwise.
         if( app.profile1080p != null ) {
            if( app.profile480p != null ) {
               Voyager.videoQualityValue = "5";
            } else if( app.profileQvga != null ) {
               Voyager.videoQualityValue = "4";
            }
         } else if( app.profile480p != null ) {
            if( app.profileQvga != null ) {
               Voyager.videoQualityValue = "4";
            } else {
               Voyager.videoQualityValue = "5";
            }
         }
      } catch( Exception e ) {
         // An exception stops selection midway. Profiles already set are kept and no default is
         // chosen here.
         AppUtil.log( "CamcorderProfile.hasProfile exception: " + e.getMessage() );
      }
      // Falls back to "1" when nothing above set a default. The equals call requires
      // videoQualityValue to be non-null.
      if( Voyager.videoQualityValue.equals( "" ) ) {
         Voyager.videoQualityValue = "1";
      }
   }
}
