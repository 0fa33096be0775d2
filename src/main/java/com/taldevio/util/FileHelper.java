/*
 * Static helpers that manage recorded media files on storage together with their database rows and
 * media provider entries. deleteFile and rescueFile each read a row through DbHelper.fetch, act on
 * the file and its .srt and .jpg siblings, then update or remove the row and the provider entries.
 * rescueLastFiles moves one file into a rescue folder via rescueFile and may then pass the last
 * files of the same set through handleLastFile23, which consumes one cursor row per call.
 * foldersOK publishes its result in the shared static Voyager.readyFolders, and generated names
 * encode a timestamp and position that GpsHelper.getLatLon later splits back out.
 */
package com.taldevio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.R;
import com.taldevio.services.UploadService;
import com.taldevio.threads.LocationThread;
import com.taldevio.util.ui.SystemAlert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {
		
	/**
	 * Fallback in megabytes for getCardTotalSpace when StatFs fails: 999 * 1024 = 1,022,976.
	 */
	public static final int DEFAULT_MAX_SPACE = 999 * 1024;
	
	
	/**
	 * Returns true only when the main file itself was deleted. The DB row is removed whenever the
	 * row could be read, even if File.delete failed, and sibling and provider deletions never
	 * change the result.
	 */
	public static boolean deleteFile(final long fileId, final Context context) {
		boolean retval = false;
		DbHelper dbHelper = DbHelper.getInstance(context);
		final Cursor vc = dbHelper.fetch(fileId);
		if (vc == null || vc.getCount() == 0) {
			Helper.writeDebug("DB record not found for ID: " + fileId);
			if (vc != null)
				vc.close();
			return false;
		}
		
		String file;
		  
		String mediaUri;
		String srtUri;
		try
			{
			  // The full path is filePath + "/" + fileName, e.g. "/root/Videos" and "a.mp4" give
			  // "/root/Videos/a.mp4".
			  file = vc.getString(vc.getColumnIndex("filePath"))
			        + "/" + vc.getString(vc.getColumnIndex("fileName"));
			
			
			  mediaUri = vc.getString(vc.getColumnIndex("mediaUri"));
			  srtUri = vc.getString(vc.getColumnIndex("srtUri"));
			  vc.close();
			} catch (IllegalStateException e) {
				// A cursor that can't be read ends the method here, before the file or the row is
				// touched.
				Helper.writeDebug("deleteFile IllegalStateException: " + e.getMessage());
				return false;
			}
		
		try {
			File f = new File(file);
			if (!f.delete()) {
				Helper.writeDebug("file NOT deleted: " + fileId + ", " + file);
				retval = false;
			}
			else {
				retval = true;
				Helper.writeDebug("file deleted: " + fileId + ", " + file);
			}
			
			//delete SRT and/or thumbnail files if any
			String fileExt = getFileExt(file);
			// JPEG files have no companions. For any other extension the same base name with .srt
			// and .jpg is removed too, e.g. clip.mp4 also takes clip.srt and clip.jpg, and the
			// results of these deletes are ignored.
			if (!fileExt.equals("jpg")) {
				String srtFile = file.replace("." + fileExt, ".srt");
				File f2 = new File(srtFile);
				f2.delete();
				
				String jpgTn = file.replace("." + fileExt, ".jpg");
				File f3 = new File(jpgTn);
				f3.delete();
			}
			
		} catch (SecurityException se) {
			Helper.writeDebug("deleteFile SecurityException: " + se.getMessage());
		} catch (Exception e) {
			Helper.writeDebug("deleteFile Exception: " + e.getMessage());
		}
		
		// Runs after the file step whatever its outcome, including when an exception was caught
		// above.
		dbHelper.delete(fileId);
		
		//media provider
		try {
			// An empty string means no provider entry was recorded for that file. Any exception in
			// this block is only printed and leaves retval as it is.
			if (mediaUri.length() > 0) {
				ContentResolver resolver = context.getContentResolver();
				Uri uri = Uri.parse(mediaUri);
				resolver.delete(uri, null, null);
			}
			if (srtUri.length() > 0) {
				ContentResolver resolver2 = context.getContentResolver();
				Uri uri2 = Uri.parse(srtUri);
				resolver2.delete(uri2, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}
	

	/**
	 * Checks Videos, Photos, Tempvideos and Upload in that order. mkdirs is followed by exists, so
	 * a folder that is already present passes. The first missing folder sets Voyager.readyFolders
	 * to false and stops the check, so the folders after it are not attempted.
	 */
	public static boolean foldersOK(final String rootFolder) {
		boolean retval = false;
		File f = new File(rootFolder, "Videos");
		f.mkdirs();
		if (!f.exists()) {
			Voyager.readyFolders = false;
			return false;
		}
		
		f = new File(rootFolder, "Photos");
		f.mkdirs();
		if (!f.exists()) {
			Voyager.readyFolders = false;
			return false;
		}
		
		f = new File(rootFolder, "Tempvideos");
		f.mkdirs();
		if (!f.exists()) {
			Voyager.readyFolders = false;
			return false;
		}
		
		f = new File(rootFolder, "Upload");
		f.mkdirs();
		if (!f.exists()) {
			Voyager.readyFolders = false;
			return false;
		}
		
		Voyager.readyFolders = true;
		retval = true;
		return retval;
	}
	
	
	/**
	 * Produces timestamp_lat_lon_slot. The timestamp is 14 digits, with kk giving hours 1 to 24,
	 * and lat and lon come from formatLatLon, e.g. slot 3 at 0,0 ends in "_0_0_3". getLatLon reads
	 * this layout back by splitting on '_'.
	 */
	public static String generateFileName(final int slot, final double lat, final double lon) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
		String ts = sdf.format(new Date());
		String[] latAndLon = GpsHelper.formatLatLon(lat, lon);
		return ts + "_"
					+ latAndLon[0] + "_"
					+ latAndLon[1] + "_"
					+ slot;
	}
	
	
	/**
	 * Uses the same 14-digit timestamp as generateFileName, followed by "_" and the set number.
	 */
	public static String generateFolderName(final int set) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss", Locale.US);
		return sdf.format(new Date()) + "_" + set;
	}
	
	
	/**
	 * Free space in whole megabytes, truncated by the two integer divisions. Any StatFs failure
	 * yields -1, and the long is narrowed to int on return.
	 */
	public static int getCardFreeSpace(final String path){
		long retval = -1;
		try {
			StatFs sdStatFs = new StatFs(path);
			long sdBlockAvail = (long) sdStatFs.getAvailableBlocks();
			long blockSize = sdStatFs.getBlockSize();
			retval = sdBlockAvail * blockSize / 1024 / 1024;
		}
		catch (Exception e) {}
		return (int) retval;		
	}
	
	
	/**
	 * Total size in whole megabytes. If StatFs fails, DEFAULT_MAX_SPACE is returned instead.
	 */
	public static int getCardTotalSpace(final String path){
		long retval = DEFAULT_MAX_SPACE;
		try {
			StatFs sdStatFs = new StatFs(path);
			long sdBlocks = (long) sdStatFs.getBlockCount();
			long blockSize = sdStatFs.getBlockSize();
			retval = sdBlocks * blockSize / 1024 / 1024;
		}
		catch (Exception e) {}
		return (int) retval;		
	}
	
	
	/**
	 * Returns the text after the last '.', e.g. "clip.mp4" gives "mp4". With no '.', lastIndexOf
	 * is -1 and the whole string comes back.
	 */
	public static String getFileExt(final String file) {
		final int total = file.length();
		final int posStart = file.lastIndexOf(".");
		return file.substring(posStart + 1, total);
	}
	
	
	/**
	 * Returns the text after the last '/', e.g. "/a/Videos" gives "Videos". A string without '/'
	 * is returned whole.
	 */
	public static String getFileOrFolderName(final String folder) {
		final int total = folder.length();
		final int posStart = folder.lastIndexOf("/");
		return folder.substring(posStart + 1, total);
	}
	
	
	/**
	 * Gives the name of the folder that directly contains the file, e.g. "/a/Videos/clip.mp4"
	 * gives "Videos". The input must contain '/', since a lastIndexOf of -1 makes substring throw.
	 */
	public static String getFolderName(final String file) {
		String folder = file.substring(0, file.lastIndexOf("/"));
		return getFileOrFolderName(folder);
	}
	
	
	// 1 = photos, 2 = videos, 3 = temporary videos
	public static int getFolderType(final String folder) {
		// Exact folder names are matched first, then names containing "_Photos" or "_Videos".
		// Anything else, including an empty name, counts as 3.
		if (folder.equals("Photos"))
			return 1;
		else
		if (folder.equals("Videos"))
			return 2;
		else
		if (folder.equals("Tempvideos"))
			return 3;
		else
		{
			if (folder.contains("_Photos"))
				return 1;
			else
			if (folder.contains("_Videos"))
				return 2;
			else
				return 3;
		}
	}
	
	
	/**
	 * Handles only the next row of lastFiles: moveToNext advances the caller's cursor, so
	 * successive calls walk successive rows, and a call on an exhausted cursor does nothing. An
	 * empty savingFolder skips the move, and saveVideo gates the upload step.
	 */
	public static void handleLastFile23(final Cursor lastFiles, final String savingFolder, final boolean saveVideo
																			, final boolean uploadVideo, final Context context) {
		if (lastFiles.moveToNext()) {
			DbHelper dbh = DbHelper.getInstance(context);
			
			final long id = lastFiles.getLong(lastFiles.getColumnIndex("fileId"));
			final String path = lastFiles.getString(lastFiles.getColumnIndex("filePath"));
			final String fileName = lastFiles.getString(lastFiles.getColumnIndex("fileName"));
			final int uploadCode = lastFiles.getInt(lastFiles.getColumnIndex("uploadCode"));

			// curFile keeps the original location unless the move below succeeds, so the upload
			// step uses wherever the file actually is.
			String curFile = path + "/" + fileName;
			if (!savingFolder.equals("")) {
				boolean rescueOK = true;
				rescueOK = rescueFile(id, path + "/" + fileName, savingFolder + "/" + fileName, fileName, context);
				
				if (!rescueOK) {
					SystemAlert sysAlert = new SystemAlert(context);
					sysAlert.showAlert(R.string.Error, R.string.Retain_problems
														, R.string.OK, -1);
				}
				else {
					// The DB row and the upload are pointed at savingFolder only after a successful move.
					curFile = savingFolder + "/" + fileName;
					dbh.updateRescuedVideo(id, 2, savingFolder);
					Helper.droNotifyVideo(savingFolder, fileName, context);
				}
			}


			// Upload is considered only for rows with upload code 1 or 2. A result of 2 from
			// NetworkHelper.uploadOK starts UploadService for curFile; any other result is stored
			// as the row's new upload code.
			if ((uploadCode == 1 || uploadCode == 2) && saveVideo) {
				int retval = NetworkHelper.uploadOK(2, curFile, 101010, true, context);
				if (retval == 2) {
					context.startService(UploadService.getUploadIntent(context, id
																				, curFile, ""
																				, uploadVideo
																				, false
																				, false
																													));
				}
				else {
					dbh.updateUploadCodes(id, retval);
				}
			}
		}
	}
	
	
	/**
	 * Moves a video to a new path along with its .srt subtitle and records the new media provider
	 * URIs. The result is true only when the video rename itself succeeded. The .srt is moved
	 * before the video and stays moved even if the video rename then fails.
	 */
	public static boolean rescueFile(final long fileId, final String from, final String to
														, final String fileName, final Context context) {
		Helper.writeDebug("retain current file: " + from);
		boolean rescueOK = false;
		DbHelper dbHelper = DbHelper.getInstance(context);
		Cursor vc = dbHelper.fetch(fileId);
		if (vc.getCount() == 0) {
			vc.close();
			return false;
		}
		
  	//media provider
  	final String mediaUri = vc.getString(vc.getColumnIndex("mediaUri"));
  	final String srtUri = vc.getString(vc.getColumnIndex("srtUri"));
  	
  	if (vc != null)
  		vc.close();
  	
  	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
  	boolean locationPref = sp.getBoolean("location", Voyager.locationPrefDef);
  	// LocationThread is given the destination path, so it works with the file where it ends up. It
  	// is created only when the location preference is on and NetworkHelper reports the device
  	// online.
  	if (locationPref && NetworkHelper.isOnline(context, true))
  		new LocationThread(context, fileId, to, fileName);

  	
  	String fileExt = getFileExt(from);
  	// Subtitle paths swap the video extension for .srt, e.g. moving /t/clip.mp4 to /s/clip.mp4
  	// moves /t/clip.srt to /s/clip.srt.
  	String fromSRT = from.replace("." + fileExt, ".srt");
  	String toSRT = to.replace("." + fileExt, ".srt");
  	
  	File srt = new File(fromSRT);
  	if (srt.exists()) {
  		srt.renameTo(new File(toSRT));
    	
  		//scan SRT
      try {
    	  if (srtUri.length() > 0) {
    		  ContentResolver resolver2 = context.getContentResolver();
    		  Uri uri2 = Uri.parse(srtUri);
    		  // The old subtitle entry is deleted, then the new path is scanned. The callback runs
    		  // asynchronously and stores the new URI in srtUri only if the scan produced one.
    		  resolver2.delete(uri2, null, null);
    	  }
        //add entry to MediaProvider
        MediaScannerConnection.scanFile(context, new String[] {toSRT}, null,
          new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            	if (uri == null) return;
            	dbHelper.updateTextField(fileId, "srtUri", uri.toString());
            }
        });
      } catch (Exception e) {e.printStackTrace();}
  	}
  	
  	
  	// Only this rename decides rescueOK. The provider and thumbnail work below runs only after it
  	// succeeds.
  	if ((new File(from)).renameTo(new File(to))) {
  		rescueOK = true;
  		Helper.writeDebug("retain successful");
  		
    	//scan video
      try {
    	  if (mediaUri.length() > 0) {
    		  ContentResolver resolver = context.getContentResolver();
    		  Uri uri = Uri.parse(mediaUri);
    		  resolver.delete(uri, null, null);
    	  }
    	  
    	  // As with the subtitle, mediaUri in the row is replaced in the scan callback, possibly
    	  // after this method has returned.
    	  MediaScannerConnection.scanFile(context, new String[] {to}, null,
    		          new MediaScannerConnection.OnScanCompletedListener() {
    		            public void onScanCompleted(String path, Uri uri) {
    		            	if (uri == null) return;
    		            	dbHelper.updateTextField(fileId, "mediaUri", uri.toString());
    		            }
    		   });
      } catch (Exception e) {e.printStackTrace();}
      
      
      //JPG
      new Thread(new Runnable() {
      	// Runs on a separate thread, so rescueFile returns without waiting for the thumbnail. It
      	// writes a MICRO_KIND frame as JPEG at quality 95 next to the moved video, e.g.
      	// /s/clip.mp4 gives /s/clip.jpg. A null bitmap from createVideoThumbnail is caught as a
      	// NullPointerException, and once the stream is opened it is closed in every case.
      	public void run() {
          try {
              String jpgTn = to.replace("." + fileExt, ".jpg");
              FileOutputStream fos = new FileOutputStream(jpgTn);
              if(fos != null) {
              	try {
              		ThumbnailUtils.createVideoThumbnail(to, MediaStore.Images.Thumbnails.MICRO_KIND)
	                    .compress(Bitmap.CompressFormat.JPEG, 95, fos);
              	}
              	catch (NullPointerException e) {
              		Helper.writeDebug("video thumbnail null exception: " + e.getMessage());
              		e.printStackTrace();
              	}
              	finally {
                  try {
                    fos.close();
                  } catch(IOException ioe) {}
              	}
              }
          } catch(FileNotFoundException fnfe) {
           	  Helper.writeDebug("video thumbnail exception: " + fnfe.getMessage());
          }
      	}
      }).start();
  		
  	}
		
		return rescueOK;
	}
	
	
	/**
	 * Returns the new path when the rescue succeeds, the original path when it fails, and "" when
	 * no row exists for fileId.
	 */
	public static String rescueLastFiles(final long fileId, final String rescueFolder, final Context context) {
		String rescuedFile = "";
		DbHelper dbHelper = DbHelper.getInstance(context);
		Cursor vc = dbHelper.fetch(fileId);
		if (vc == null || vc.getCount() == 0) {
			Helper.writeDebug("DB record not found for ID: " + fileId);
			if (vc != null)
				vc.close();
			return rescuedFile;
		}

  	final int set = vc.getInt(vc.getColumnIndex("setNr"));
  	String fileName = vc.getString(vc.getColumnIndex("fileName"));
  	String path = vc.getString(vc.getColumnIndex("filePath"));
  	path += "/" + fileName;
  	if (vc != null)
  		vc.close();
  	rescuedFile = path;
  	
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
  	// The file keeps its name and moves into rescueFolder.
  	boolean rescueOK = rescueFile(fileId, path, rescueFolder + "/" + fileName, fileName, context);
  	
  	if (!rescueOK) {
  		SystemAlert sysAlert = new SystemAlert(context);
  		sysAlert.showAlert(R.string.Error, R.string.Retain_problems, R.string.OK, -1);
  	}
  	else {
  		rescuedFile = rescueFolder + "/" + fileName;
  		// The row is repointed at rescueFolder only after a successful move. The follow-up
  		// handling of the set's other files also runs only on this branch.
  		dbHelper.updateRescuedVideo(fileId, 2, rescueFolder);
  		
			Helper.droNotifyVideo(rescueFolder, fileName, context);
			
			String rescueSetting = sp.getString("video_file_rescue", Voyager.videoFileRescuePrefDef);
			String uploadSetting = sp.getString("video_file_upload", Voyager.videoFileUploadPrefDef);
			boolean doUpload = false;
			boolean saveVideo = false;
			// A rescue setting of "last_file_2" or "last_file_3" enables moving and uploading
			// further files of the set. The upload setting "rescued" on its own also opens the
			// block below.
			if (rescueSetting.equals("last_file_2") || rescueSetting.equals("last_file_3"))
				doUpload = true;
			
			if (doUpload || uploadSetting.equals("rescued")) {
				Cursor lastFiles = dbHelper.fetchLastVideoFiles(set);
				final boolean uploadVideo = sp.getBoolean("video_upload_delete", Voyager.videoUploadDeletePrefDef);
				
				// The two calls consume the first two rows of lastFiles in order. With
				// "last_file_2", the first row is moved and considered for upload, while the
				// second gets an empty folder and false. With "last_file_3", both rows are moved
				// and considered for upload.
				handleLastFile23(lastFiles, doUpload ? rescueFolder : "" //savingFolder
																, doUpload	//saveVideo
																, uploadVideo, context);
				
				if (rescueSetting.equals("last_file_3"))
					saveVideo = true;
				handleLastFile23(lastFiles, saveVideo ? rescueFolder : "" //savingFolder
																, saveVideo	//saveVideo
																, uploadVideo,context);
				
				if (lastFiles != null)
					lastFiles.close();
			}
  	}
		
		return rescuedFile;
	}
}
