/*
 * Singleton that holds the storage root, chosen as a document tree URI, and wraps
 * DocumentsContract calls. init() must run first: it keeps the application context and resolver,
 * then passes the saved "storage_uri" preference to setRootUri. That resolves the tree and
 * descends into the app's own subfolder. getRootOrDefault falls back to Voyager.cardPath when no
 * usable root exists, ensureFolders creates the working folders, and each wrapper returns null or
 * false on old API levels or any exception.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

import java.io.File;

import androidx.documentfile.provider.DocumentFile;

public class StorageManager {
     private ContentResolver resolver;
     private Context appContext;
     private DocumentFile rootFolder;
     private Uri rootUri;
     private boolean rootSet = false;
     
     private static StorageManager instance = null;
     
     private StorageManager() { }
     
     public static StorageManager getInstance() {
    	 if (instance == null) {
    		 instance = new StorageManager();
    	 }
    	 return instance;
     }
     
     /**
      * Must be called before setRootUri and the wrappers, since they use appContext and resolver.
      */
     public void init(Context context) {
    	 appContext = context.getApplicationContext();
    	 resolver = appContext.getContentResolver();
    	 // A missing preference yields "", which setRootUri treats as no root chosen.
    	 String rootDocumentUri = PreferenceManager.getDefaultSharedPreferences(appContext).getString("storage_uri", "");
    	 setRootUri(rootDocumentUri);
     }
     
     /**
      * If a root is set but resolved to null, this logs and then falls back; with no root it goes
      * straight to the Voyager.cardPath file.
      */
     public DocumentFile getRootOrDefault() {
    	 if (rootSet) {
    		 if (getRootFolder() != null) {
    			 return getRootFolder();
    		 } else {
    			 AppUtil.log("getRoot returned null");
    		 }
    	 }
    	 
    	 return DocumentFile.fromFile(new File(Voyager.cardPath));
     }
     
     public DocumentFile getRootFolder() {
     		return rootFolder;
     }
     
     public Uri getRootUri() {
     		return rootUri;
     }
     
	public boolean isRootSet() {
		return rootSet;
	}
	
	public void setRootUri(String rootDocumentUri) {
		// The empty string clears all three fields; any other value is parsed as a tree URI.
		if (rootDocumentUri.equals("")) {
			rootSet = false;
			rootUri = null;
			rootFolder = null;
		} else {
			rootSet = true;
			rootUri = Uri.parse(rootDocumentUri);
			rootFolder = DocumentFile.fromTreeUri(appContext, rootUri);
			// use the app's own subfolder unless the chosen root already is it
			if (rootFolder != null && !FileManager.endsWithDefaultFolder(rootFolder.getName())) {
				DocumentFile subFolder = getAppDefaultFolder(rootFolder);
					rootFolder = subFolder;
			}
			AppUtil.log("rootDocumentUri: " + rootDocumentUri);
		}
	}
	
	
	@TargetApi(21)
	public Bitmap getThumbnail(Uri uri) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
		
		// Asks the provider for a 96 by 96 thumbnail; it returns null below API 21 or when the
		// provider throws.
		int thumbnailSize = 96;
		Point thumbnailPoint = new Point(thumbnailSize, thumbnailSize);
		try {
			return DocumentsContract.getDocumentThumbnail(resolver, uri, thumbnailPoint, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
     
     /**
      * Checks Videos, Photos, Tempvideos and Upload in that order, creating any that are missing.
      * It returns false at the first folder that cannot be made, leaving later ones unchecked.
      * Voyager.isShuttingDown is set false on every failure path and true only after all four
      * exist.
      */
     public boolean ensureFolders() {
    	 if (rootFolder == null) {
    		 Voyager.isShuttingDown = false;
    		 return false;
    	 }
    	 
    	 if (rootFolder.findFile("Videos") == null) {
	    	 //create folders
	    	 DocumentFile videos;
			// Only the Videos creation is wrapped in a try, so an exception here is logged and
			// counted as failure.
			try {
				videos = rootFolder.createDirectory("Videos");
			} catch (Exception e) {
				AppUtil.log("createDirectory failed: " + e.getMessage());
				e.printStackTrace();
				Voyager.isShuttingDown = false;
	    		return false;
			}
	    	 if (videos == null || !videos.exists()) {
	    		 Voyager.isShuttingDown = false;
	    		 return false;
	    		 
	    	 }
    	 }
    	 
    	 if (rootFolder.findFile("Photos") == null) {
	    	 DocumentFile photos = rootFolder.createDirectory("Photos");
	    	 if (photos == null || !photos.exists()) {
	    		 Voyager.isShuttingDown = false;
	    		 return false;
	    	 }
    	 }
    	 
    	 if (rootFolder.findFile("Tempvideos") == null) {
	    	 DocumentFile tempVideos = rootFolder.createDirectory("Tempvideos");
	    	 if (tempVideos == null || !tempVideos.exists()) {
	    		 Voyager.isShuttingDown = false;
	    		 return false;
	    	 }
    	 }
    	 
    	 if (rootFolder.findFile("Upload") == null) {
	    	 DocumentFile tempVideos = rootFolder.createDirectory("Upload");
	    	 if (tempVideos == null || !tempVideos.exists()) {
	    		 Voyager.isShuttingDown = false;
	    		 return false;
	    	 }
    	 }
    	 
    	 Voyager.isShuttingDown = true;
    	 
    	 return true;
     }
     
     /**
      * Looks up DRApp.getStorageFolderName() under the given folder and creates it if absent. It
      * returns null for a null input, when creation returns null, or on any exception.
      */
     public DocumentFile getAppDefaultFolder(DocumentFile rootFolder) {
    	 if (rootFolder == null) {
    		 return null;
    	 }
    	 
    	 String folderName = DRApp.getStorageFolderName();
    	 DocumentFile directoryFile;
    	 try {
    		 directoryFile = rootFolder.findFile(folderName);
    		 if (directoryFile == null) {
    			 directoryFile = rootFolder.createDirectory(folderName);
    		 }
    	
    		 return directoryFile;
    	 } catch (Exception e) {
    		 AppUtil.log("getAppDefaultFolder exception: " + e.getMessage());
    		 return null;
    	 }
     }
     
     
     @TargetApi(21)
     public Uri createDocument(Uri parentUri, String mime, String displayName) {
    	 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}
    	 
    	 Uri result;
		try {
			result = DocumentsContract.createDocument(resolver, parentUri, mime, displayName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
    	 return result;
     }
     
     @TargetApi(21)
     public boolean deleteDocument(Uri documentUri) {
    	 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
 			return false;
 		}
    	 
    	 boolean result;
 		try {
 			result = DocumentsContract.deleteDocument(resolver, documentUri);
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		} 
    	 return result;
     }
     
     @TargetApi(24)
     public Uri moveDocument(Uri sourceDocumentUri, Uri sourceParentDocumentUri, Uri targetParentDocumentUri) {
    	 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
 			return null;
 		}
    	 
    	 Uri result;
 		try {
 			result = DocumentsContract.moveDocument(resolver, sourceDocumentUri, sourceParentDocumentUri, targetParentDocumentUri);
 		} catch (Exception e) {
 			e.printStackTrace();
 			return null;
 		} 
    	 return result;
     }
}
