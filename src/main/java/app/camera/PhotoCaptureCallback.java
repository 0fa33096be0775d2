package app.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.http.UrlRequests;
import app.tasks.LocationLookupThread;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.AppUtil;
import app.util.StorageManager;
import app.util.UploadHelper;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.DRApp;
import com.taldevio.services.UploadService;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Receives the JPEG bytes from takePicture. It stores them, records a database row and may start
 * an upload. It then restarts preview or video capture and clears the in-progress flags.
 */
class PhotoCaptureCallback implements Camera.PictureCallback {
   final CaptureManager owner;

   PhotoCaptureCallback( CaptureManager mgr ) {
      owner = mgr;
   }

   @Override
   public void onPictureTaken( byte[] data, Camera camera ) {
      AppUtil.log( "onPictureTaken" );
      owner.releasing = false;

      try {
         String baseName = FileManager.buildGeoFileName( owner.photoIndex, owner.app.latitude, owner.app.longitude );
         String filename = baseName + ".jpg";

         // A photo counts as geotagged when either latitude or longitude is non-zero. Both at zero
         // stores 0.
         int geotagged = 0;
         if( owner.app.latitude != 0 || owner.app.longitude != 0 )
            geotagged = 1;

         String filepath = owner.photosDir + "/" + filename;

         Uri resultUri = null;
         OutputStream outf;
         // Without a storage root the photo goes to a plain path. Otherwise a document is created
         // under photosFolderUri. If createDocument returns null, outf stays null, so nothing is
         // written or recorded.
         if( !StorageManager.getInstance().isRootSet() ) {
            outf = new FileOutputStream( filepath );
         } else {
            resultUri = StorageManager.getInstance().createDocument( owner.photosFolderUri,
                  "image/jpeg", baseName );
            if( resultUri != null ) {
               outf = owner.context.getContentResolver().openOutputStream( resultUri );
            } else {
               outf = null;
            }
         }
         if( outf != null ) {
            try {
               try {
                  outf.write( data );
               } finally {
                  outf.close();
               }
               AppUtil.log( "photo taken: " + filepath );

               String res = owner.getRealRes( owner.photoResolution );
               long size = FileManager.getFileSize( filepath, resultUri );
               int psStatus = UploadHelper.uploadStatus( 1, filename, size,
                     owner.photoCounter, false, owner.context );
               // An empty string is stored for plain files, which have no document URI.
               String docUri = ( resultUri != null ) ? resultUri.toString() : "";
               long containerId = owner.app.database.insertFile( owner.photoIndex, res,
                     0, 1, size, owner.photosDir, filename, "", geotagged, psStatus, "", "", "",
                     owner.app.altitude, FormatUtils.formatOneDecimal( owner.app.sensorValues[ 0 ] ),
                     FormatUtils.formatOneDecimal( owner.app.sensorValues[ 1 ] ),
                     FormatUtils.formatOneDecimal( owner.app.sensorValues[ 2 ] ),
                     "" + owner.app.bearing, docUri );

               AppUtil.log( "db add id: " + containerId );

               // In app variant 2 with location active, a capture ping is sent and the status is
               // forced to 2. This overrides what uploadStatus returned.
               if( DRApp.appVariant == 2 ) {
                  if( owner.app.getLocationActive() ) {
                     String httpUrl = "http://tracking.example/in/photo?status=capture&device_id=" + owner.app.getTrackingId();
                     UrlRequests.fetchUrl( httpUrl );
                     psStatus = 2;
                  }
               }
               // Status 2 starts the upload service for the row just added.
               if( psStatus == 2 ) {
                  Intent uploadIntent = UploadService.buildUploadIntent( owner.context, containerId, filepath, "", false, 0, "auto", "" );
                  owner.context.startService( uploadIntent );
               }

               if( owner.prefs.getBoolean( "location", Voyager.locationDefault ) ) {
                  if( UploadHelper.isOnline( true ) ) {
                     new LocationLookupThread( owner.context, containerId, owner.photosDir, filename );
                  }
               }
               LocalBroadcastManager.getInstance( owner.context ).sendBroadcast(
                     new Intent( "localbroadcast.file_totals" ) );

               owner.handler.sendMessageDelayed( owner.handler.obtainMessage( 11 ), 1000 );
               AnalyticsEvents.logPhotoSave( res, geotagged, size, psStatus );

               // only plain files are handed to the media scanner
               if( resultUri == null ) {
                  String[] files = { filepath };
                  try {
                     MediaScannerConnection.scanFile( owner.context, files, null, new ThumbScanListener( this, containerId ) );
                  } catch( Exception e ) {
                     AppUtil.log( "scanFile exception: " + e.getMessage() );
                  }
               }
            } catch( NullPointerException e ) {
               AppUtil.log( "photo exception: " + e.getMessage() );
               e.printStackTrace();
            }
         }
      } catch( Exception e ) {
         AppUtil.log( "photo file exception: " + e.getMessage() );
      }
      // The counter advances even when saving failed. It stops changing once it equals 101010.
      if( owner.photoCounter != 101010 ) {
         owner.photoCounter ++;
      }

      // With rescue enabled, video capture resumes in mode 1 if the camera was active and mode 2
      // otherwise. Without it, the camera is reinitialized for stills.
      if( owner.rescueEnabled ) {
         if( owner.app.cameraActive ) {
            owner.startVideoCapture( 1 );
         } else {
            owner.startVideoCapture( 2 );
         }
      } else {
         owner.initializeCamera( false );
      }
      owner.app.cameraActive = false;
      owner.photoInProgress = false;
      owner.recoverable = true;
   }
}
