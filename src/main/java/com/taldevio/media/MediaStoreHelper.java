/*
 * Helpers around external storage and the platform media store. saveImage writes an image file,
 * either a Bitmap recompressed as JPEG or raw bytes as given, works out its rotation and inserts a
 * matching row into the external images table; getExifRotation supplies the rotation for the
 * raw-bytes path. checkStorageState and isStorageWritable report whether external storage is
 * usable, and the writable check also creates the DCIM folder. queryQuietly and
 * isMediaScannerExternal query a provider and turn a missing resolver or an unsupported provider
 * into null or false.
 */
package com.taldevio.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaStoreHelper {
	
    
    /**
     * Shared 32 by 32 and 1 by 1 RGB_565 bitmaps, created once when the class loads.
     */
    public static final Bitmap placeholderBitmap = Bitmap.createBitmap(
            32, 32, Bitmap.Config.RGB_565);

    public static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    private static final Uri externalImageUri =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    
    
    /**
     * Returns the inserted row's Uri, or null if the file can't be opened or written, in which
     * case no row is inserted. return_orientation needs at least one slot; it receives the
     * rotation in degrees, which is also stored in the ORIENTATION column. bitmap takes precedence
     * over bytes when both are given.
     */
    public static Uri saveImage(ContentResolver resolver, String title,
            long date, long dateTaken, Double latitude, Double longitude,
            String folderPath, String filename, Bitmap bitmap, byte[] bytes, int[] return_orientation) {
        FileOutputStream fos = null;

        String path = folderPath + "/" + filename;

        try {
            File folder = new File(folderPath);
            if (!folder.exists())
                folder.mkdirs();
            File file = new File(folderPath, filename);
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                return_orientation[0] = 0;
            }
            else {
                fos.write(bytes);
                // The rotation is read back from the file just written, since raw bytes keep their
                // own EXIF data; the recompressed bitmap path stores 0.
                return_orientation[0] = getExifRotation(path);
            }
        } catch (FileNotFoundException ex) {
            Log.w("ImageManager", ex);
            return null;
        } catch (IOException ex) {
            Log.w("ImageManager", ex);
            return null;
        } finally {
            StreamUtils.closeSilently(fos);
        }
        
        // The size is read from the file on disk after the finally block has closed the stream.
        long sizeInBytes = new File(folderPath, filename).length();

        // Capacity 11 covers the nine fixed columns plus the two optional coordinates.
        ContentValues values = new ContentValues(11);

        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        // DATE_MODIFIED reuses dateTaken, while DATE_ADDED gets date.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, return_orientation[0]);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, sizeInBytes);

        // Coordinates are stored only when both are present, narrowed to float.
        if (latitude != null && longitude != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, latitude.floatValue());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude.floatValue());
        }

        return resolver.insert(externalImageUri, values);
    }
    
    /**
     * Creates DCIM under the external storage root if it is absent; returns false when creation
     * fails, otherwise whether the folder is writable.
     */
    private static boolean ensureDcimDirectory() {
        boolean ret = true;
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM");
        if (!dir.isDirectory()) {
            ret = dir.mkdirs();
            if (!ret)
                return false;
        }
        return dir.canWrite();
    }
    
    /**
     * An unreadable file, a missing tag or any orientation other than the three rotations yields
     * 0.
     */
    public static int getExifRotation(String path) {
		ExifInterface exif = null;
	    try {
		    exif = new ExifInterface(path);
        }
        catch (IOException e) {
        	Log.e("ImageManager", "cannot read exif", e);
        }
        if (exif != null) {
        	// get orientation
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
	            switch (orientation) {
	            	case ExifInterface.ORIENTATION_ROTATE_90:
	            		return 90;
	            	case ExifInterface.ORIENTATION_ROTATE_180:
	            		return 180;
	            	case ExifInterface.ORIENTATION_ROTATE_270:
	            		return 270;
	            }
            }
        }
        return 0;
    }   
    
    public static boolean isStorageWritable() {
        return checkStorageState(true);
    }
    
    /**
     * A mounted volume passes the read check, while the write check also needs a writable DCIM
     * folder. Read-only media passes only when checkWritable is false, and any other state gives
     * false.
     */
    public static boolean checkStorageState(boolean checkWritable) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (checkWritable) {
                return MediaStoreHelper.ensureDcimDirectory();
            } else {
                return true;
            }
        } else if (!checkWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }

        return false;
    }
    
    /**
     * The caller owns a non-null cursor and must close it.
     */
    private static final Cursor queryQuietly(ContentResolver resolver, Uri uri,
    		String[] projection, String where, String[] selectArgs, String orderBy) {
    	if (resolver == null) return null;
    	Cursor cursor = null;
    	try {
    		cursor = resolver.query(uri, projection, where, selectArgs, orderBy);
    	} catch (UnsupportedOperationException e) {
    		// unsupported provider: treated as no result
    	}
    	return cursor;
    }

	public static final boolean isMediaScannerExternal(ContentResolver resolver) {
		boolean scanAreaType = false;
		Cursor volumes = queryQuietly(resolver, MediaStore.getMediaScannerUri(), 
				new String[] { "volume" }, null, null, null );
		if ( volumes != null ) {
			// True only for exactly one row whose volume is "external"; zero or several rows give
			// false. Any non-null cursor is closed.
			if ( volumes.getCount() == 1 ) {
				volumes.moveToFirst();
				scanAreaType = "external".equals(volumes.getString(0));
			}
			volumes.close();
		}
		return scanAreaType;
	}

    
}
