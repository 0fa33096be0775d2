/*
 * Moves, deletes, measures and names recording files, switching between plain java.io.File paths
 * and a document-tree root whenever StorageManager reports a root set. Recordings are looked up by
 * ID in FileDatabase; saveVideoFile and handleLastFile call rescueFile, which calls renameFile for
 * the subtitle sibling and then the media file, and afterwards writes back the new URI or
 * refreshes MediaStore. renameFile tries a direct File rename first and falls back to document
 * moves or copies through the tree root only when that fails. deleteRecording mirrors this by
 * removing the media file, its .srt and .jpg siblings, the database rows and, without a root, the
 * MediaStore entries. Helpers for free space, path parsing and timestamped file names support
 * these flows.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.system.Os;
import android.system.StructStatVfs;
import android.text.TextUtils;

import app.tasks.LocationLookupThread;

import androidx.documentfile.provider.DocumentFile;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.services.UploadService;
import com.taldevio.util.ui.SystemAlert;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static helpers and a single constant, so each method works on the StorageManager,
 * FileDatabase and file-system state it looks up at call time.
 */
public class FileManager {

    /**
     * A null folder logs and returns false; otherwise this is a plain suffix check against
     * DRApp.getStorageFolderName, so any path whose last characters match counts, even when the
     * match starts partway through a folder name.
     */
    public static boolean endsWithDefaultFolder(String folder) {
        if (folder==null) {
            AppUtil.log("endsWithDefaultFolder null");
            return false;
        }
        return folder.endsWith(DRApp.getStorageFolderName());
    }

    /**
     * Probes writability by creating a directory named dummy under the folder and removing it
     * again; the result is true only when something exists at that path after mkdirs, and false
     * when nothing does or a SecurityException is thrown.
     */
    public static boolean isWritableFolder(String folder) {
        File file = new File(folder, "dummy");
        try {
            file.mkdirs();
            if (file.exists()) {
                file.delete();
                return true;
            }
        } catch(SecurityException se){
            se.printStackTrace();
        }
        return false;
    }

    /**
     * With a document-tree root set, StorageManager creates the folders itself; otherwise Videos,
     * Photos, Tempvideos and Upload are created under path in that order, and the method stops at
     * the first one that does not exist afterwards.
     */
    public static boolean ensureFolders(String path) {

        StorageManager sm = StorageManager.getInstance();
        if (sm.isRootSet()) {
            return sm.ensureFolders();
        }

        File videosFile = new File(path, "Videos");
        videosFile.mkdirs();
        if (!videosFile.exists()) {
            // Each failure branch clears Voyager.isShuttingDown before returning false, and only
            // reaching the end sets it to true.
            Voyager.isShuttingDown = false;
            return false;
        }

        File photosFile = new File(path, "Photos");
        photosFile.mkdirs();
        if (!photosFile.exists()) {
            Voyager.isShuttingDown = false;
            return false;
        }

        File tempVideosFile = new File(path, "Tempvideos");
        tempVideosFile.mkdirs();
        if (!tempVideosFile.exists()) {
            Voyager.isShuttingDown = false;
            return false;
        }

        File uploadFile = new File(path, "Upload");
        uploadFile.mkdirs();
        if (!uploadFile.exists()) {
            Voyager.isShuttingDown = false;
            return false;
        }

        Voyager.isShuttingDown = true;

        return true;
    }

    /**
     * Reports free space in whole megabytes. With a tree root it runs fstatvfs on a read
     * descriptor of the root URI and ignores path; otherwise it uses StatFs on path. A null
     * descriptor or any exception gives -1. Example: 1,000,000 available blocks of 4096 bytes give
     * 4,096,000,000 / 1024 / 1024 = 3906 after truncation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAvailableMegabytes(final String path) {

        ParcelFileDescriptor fileDescriptor = null;

        try {
            final long blockCount;
            final long blockSize;

            final Uri rootUri = StorageManager.getInstance().getRootUri();
            if (rootUri!=null) {

                fileDescriptor = DRApp.getAppContext().getContentResolver().openFileDescriptor(rootUri, "r");
                if (fileDescriptor==null) { return -1; }
                final FileDescriptor fd = fileDescriptor.getFileDescriptor();
                if (fd==null) { return -1; }

                final StructStatVfs vfsStats = Os.fstatvfs(fd);
                // f_bavail counts the blocks available to unprivileged callers, which matches
                // StatFs.getAvailableBlocks in the other branch.
                blockCount = vfsStats.f_bavail;
                blockSize = vfsStats.f_bsize;

            } else {
                final StatFs stats = new StatFs(path);
                blockCount = stats.getAvailableBlocks();
                blockSize = stats.getBlockSize();
            }

            return (int) (blockCount * blockSize / 1024 / 1024);
        } catch(Exception e) {
            return -1;
        } finally {
            // The descriptor for the root URI is closed here on every exit once it was opened,
            // including the early returns; close errors are ignored.
            if (fileDescriptor!=null) {
                try {
                    fileDescriptor.close();
                } catch(IOException e) {
                    // suppressed
                }
            }
        }
    }

    /**
     * Value getTotalMegabytes returns whenever the size cannot be read.
     */
    private static final int LOOKUP_SIZE = 1022976;

    /**
     * Same measurement as getAvailableMegabytes, but over all blocks (f_blocks or getBlockCount),
     * so it reports capacity rather than free space; failures return LOOKUP_SIZE instead of -1.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getTotalMegabytes(String path) {

        ParcelFileDescriptor fileDescriptor = null;

        try {
            final long blockCount;
            final long blockSize;

            final Uri rootUri = StorageManager.getInstance().getRootUri();
            if (rootUri!=null) {

                fileDescriptor = DRApp.getAppContext().getContentResolver().openFileDescriptor(rootUri, "r");
                if (fileDescriptor==null) {return LOOKUP_SIZE;}
                final FileDescriptor fd = fileDescriptor.getFileDescriptor();
                if (fd==null) {return LOOKUP_SIZE;}

                final StructStatVfs vfsStats = Os.fstatvfs(fd);
                blockCount = vfsStats.f_blocks;
                blockSize = vfsStats.f_bsize;

            } else {
                final StatFs stats = new StatFs(path);
                blockCount = stats.getBlockCount();
                blockSize = stats.getBlockSize();
            }

            return (int) (blockCount * blockSize / 1024 / 1024);
        } catch(Exception e) {
            return LOOKUP_SIZE;
        } finally {
            if (fileDescriptor!=null) {
                try {
                    fileDescriptor.close();
                } catch(IOException e) {
                    // suppressed
                }
            }
        }
    }

    /**
     * Takes everything after the last dot, so "clip.mp4" gives "mp4". With no dot, lastIndexOf is
     * -1, beginIndex becomes 0 and the whole path comes back; a dot only in a folder name, as in
     * "a.b/c", yields "b/c".
     */
    public static String getExtension(String path) {
        int end = path.length();
        int beginIndex = path.lastIndexOf(".") + 1;
        return path.substring(beginIndex, end);
    }

    /**
     * Returns the text after the last slash: "/sd/Videos/clip.mp4" gives "clip.mp4", a path
     * without slashes comes back whole, and a trailing slash gives an empty string.
     */
    public static String getFileName(String path) {
        int end = path.length();
        int beginIndex = path.lastIndexOf("/") + 1;
        return path.substring(beginIndex, end);
    }

    /**
     * Cuts at the last slash and takes the last segment of what remains: "/sd/Tempvideos/clip.mp4"
     * becomes "/sd/Tempvideos" and then "Tempvideos". renameFile uses this to find the source
     * folder in the document tree. A path with no slash makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getParentFolderName(String path) {
        int end = path.lastIndexOf("/");
        String parentFolderPath = path.substring(0, end);
        return FileManager.getFileName(parentFolderPath);
    }

    /**
     * Exact names are checked before the substring tests, so "Photos" gives 1, "Videos" gives 2
     * and "Tempvideos" gives 3. Other names containing "_Photos" or "_Videos" give 1 or 2, and
     * anything else, such as "Upload", falls through to 3. saveVideoFile and handleLastFile store
     * type 2 when moving into Videos, the same value this returns for that folder.
     */
    public static int getFolderType(String folderName) {
        if (folderName.equals("Photos")) {
            return 1;
        } else if (folderName.equals("Videos")) {
            return 2;
        } else if (folderName.equals("Tempvideos")) {
            return 3;
        } else if (folderName.contains("_Photos")) {
            return 1;
        } else if (folderName.contains("_Videos")) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Only one argument is read, depending on storage mode: with a tree root, mediaUri through
     * DocumentFile.length; otherwise the path through File.length, which reports 0 for a missing
     * file. A null URI or a null or empty path also gives 0.
     */
    public static long getFileSize(String absoluteFilePath, Uri mediaUri) {
        StorageManager sm = StorageManager.getInstance();
        if (sm.isRootSet()) {
            if (mediaUri==null) {
                return 0;
            }
            DocumentFile file = DocumentFile.fromSingleUri(DRApp.getAppContext(), mediaUri);
            return (file!=null) ? file.length() : 0;
        } else {
            if ((absoluteFilePath==null) || absoluteFilePath.isEmpty()) {
                return 0;
            }
            return new File(absoluteFilePath).length();
        }
    }

    // generates file name from current time
    public static String buildFileName(int setNr) {
        // The name is a 14-digit local timestamp, an underscore and the set number, for example
        // "<yyyyMMddHHmmss>_3" for set 3; FormatUtils.formatDateString reads those first 14
        // characters back as a date. Because a new SimpleDateFormat is built per call, no instance
        // of that non-thread-safe class is shared between callers.
        DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String tempFileBaseName = timeFormat.format(date);
        return tempFileBaseName + "_" + setNr;
    }

    /**
     * Uses the same timestamp prefix as buildFileName, then appends the first two strings from
     * GeoUtil.formatCoords and the set number, joined by underscores as timestamp_lat_lon_setNr.
     * The timestamp still fills the first 14 characters, so formatDateString handles these names
     * too.
     */
    public static String buildGeoFileName(int setNr, double latitude, double longitude) {
        DateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date date = new Date();
        String result = timeFormat.format(date);
        String[] coords = GeoUtil.formatCoords(latitude, longitude);
        result += "_" + coords[0] + "_" + coords[1] + "_" + setNr;
        return result;
    }

    /**
     * Reads fileName, filePath, mediaUri and srtUri for the ID and deletes the media file through
     * deleteFile; for anything that is not a .jpg it also deletes the .srt and .jpg siblings. The
     * database rows are removed even when a deletion fails, and without a tree root the MediaStore
     * entries for both URIs are deleted as well. Returns whether the main file was deleted; a
     * missing record returns false and touches nothing.
     */
    public static boolean deleteRecording(long fileId, Context context) {

        FileDatabase db = FileDatabase.getInstance(context);
        Cursor dbCursor = db.queryFile(fileId);

        if ((dbCursor==null) || (dbCursor.getCount()==0)) {
            AppUtil.log("DB record not found for ID: " + fileId);
            if (dbCursor!=null) { dbCursor.close(); }
            return false;
        }

        String absoluteFilePathWithExtension;
        boolean deleted = false;
        String mediaUri;
        String srtUri;
        try {
            String fileName = dbCursor.getString(dbCursor.getColumnIndex("fileName"));
            String filePath = dbCursor.getString(dbCursor.getColumnIndex("filePath"));
            mediaUri = dbCursor.getString(dbCursor.getColumnIndex("mediaUri"));
            srtUri = dbCursor.getString(dbCursor.getColumnIndex("srtUri"));
            // The values are copied out first so the cursor can be closed before any deletion work
            // starts.
            dbCursor.close();
            absoluteFilePathWithExtension = filePath + "/" + fileName;
        } catch(IllegalStateException ise) {
            AppUtil.log("deleteFile IllegalStateException: " + ise.getMessage());
            return false;
        }

        try {
            deleted = deleteFile(absoluteFilePathWithExtension, mediaUri);

            if (deleted) {
                AppUtil.log("file deleted: " + fileId+", " + absoluteFilePathWithExtension);
            } else {
                AppUtil.log("file NOT deleted: " + fileId+", " + absoluteFilePathWithExtension);
            }

            // Example: "/sd/Videos/clip.mp4" gives extension "mp4" and sibling paths
            // "/sd/Videos/clip.srt" and "/sd/Videos/clip.jpg", while a .jpg record skips this
            // block. String.replace swaps every occurrence of ".mp4", not only the last one.
            String extension = getExtension(absoluteFilePathWithExtension);
            if (!extension.equals("jpg")) {
                String srtFilePath = absoluteFilePathWithExtension.replace("."+extension, ".srt");
                deleteFile(srtFilePath, srtUri);

                String videoProxyFilePath = absoluteFilePathWithExtension.replace("."+extension, ".jpg");
                String proxyUri;
                // Without a media URI the proxy URI is empty, and deleteFile treats an empty URI
                // as nothing to delete when a tree root is set.
                if (mediaUri != null) {
                    proxyUri = mediaUri.replace("."+extension, ".jpg");
                } else {
                    proxyUri = "";
                }
                deleteFile(videoProxyFilePath, proxyUri);
            }

        } catch (SecurityException se) {
            // Failures here are logged and swallowed so the database cleanup below always runs;
            // deleted keeps what the main deletion returned, or stays false if that call threw.
            AppUtil.log("deleteFile SecurityException: " + se.getMessage());
        } catch (Exception e) {
            AppUtil.log("deleteFile Exception: " + e.getMessage());
        }

        // even if file could not be deleted, remove record from DB
        db.deleteFile(fileId);
        db.deleteCloudFile(fileId);

        // remove from MediaStore when no document tree root is set
        if (!StorageManager.getInstance().isRootSet()) {
            try {
                // Null or empty URIs are skipped, and any resolver failure is printed and ignored;
                // the return value still reflects only the main file deletion.
                if ((mediaUri != null) && (!mediaUri.isEmpty())) {
                    context.getContentResolver().delete(Uri.parse(mediaUri), null, null);
                }
                if ((srtUri != null) && (!srtUri.isEmpty())) {
                    context.getContentResolver().delete(Uri.parse(srtUri), null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

    /**
     * Tree-root mode deletes by document URI through StorageManager and ignores the path, while
     * path mode uses File.delete and ignores the URI. In either mode, a null or empty value for
     * the argument that counts returns false without trying.
     */
    public static boolean deleteFile(String absoluteFilePath, String mediaUri) {
        StorageManager sm = StorageManager.getInstance();
        if (sm.isRootSet()) {
            if ((mediaUri==null) || mediaUri.isEmpty()) {
                return false;
            }
            return sm.deleteDocument(Uri.parse(mediaUri));
        } else {
            if ((absoluteFilePath==null) || absoluteFilePath.isEmpty()) {
                return false;
            }
            return new File(absoluteFilePath).delete();
        }
    }

    /**
     * Built from Voyager.cardPath with a trailing slash, so callers can append a bare file name.
     */
    public static String getVideoFolder() {
        return Voyager.cardPath + "/Videos/";
    }

    /**
     * Moves a recording from its current folder into newFolderPath via rescueFile, points the
     * record at the new folder with type 2, and may also rescue earlier files of the same set.
     * Returns the new path on success, the old path after showing an error alert on failure, and
     * an empty string when the record is missing.
     */
    public static String saveVideoFile(
            long dbFileId,
            String newFolderPath,
            boolean allowObd,
            Context context) {

        String rv = ""; // file path result

        FileDatabase db = FileDatabase.getInstance(context);
        Cursor dbCursor = db.queryFile(dbFileId);
        if ((dbCursor==null) || (dbCursor.getCount()==0)) {
            if (dbCursor!=null) { dbCursor.close(); }
            AppUtil.log("DB record not found for ID: " + dbFileId);
            return rv;
        }

        // All three values are read before the cursor closes; setNr is needed later to query the
        // other files of the same set.
        int setNr = dbCursor.getInt(dbCursor.getColumnIndex("setNr"));
        String fileName = dbCursor.getString(dbCursor.getColumnIndex("fileName"));
        String tempPathWithName = dbCursor.getString(dbCursor.getColumnIndex("filePath")) + "/" + fileName;

        if (dbCursor!=null) { dbCursor.close(); }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Passing "Videos" also makes rescueFile request a thumbnail and, when the preference
        // allows, create a location lookup for the moved file.
        boolean rescueSuccessful = rescueFile(
                dbFileId,
                tempPathWithName,
                newFolderPath+"/"+fileName,
                "Videos",
                fileName,
                context);

        if (!rescueSuccessful) {
            rv = tempPathWithName;
            SystemAlert errorNote = new SystemAlert(context, true);
            errorNote.showAlert(StringResources.Error, StringResources.Retain_problems, StringResources.OK, -1, -1);
        } else {
            rv = newFolderPath+"/"+fileName;
            db.updateFileTypeAndPath(dbFileId, 2, newFolderPath);
            AppUtil.notifyDro(newFolderPath, fileName, context);

            // Preferences decide the follow-up: rescueType "last_file_2" or "last_file_3" asks for
            // earlier files of the set to move as well, and uploadType "rescued" also enters the
            // block below.
            String rescueType = prefs.getString("video_file_rescue", Voyager.lastFileKey);
            String uploadType = prefs.getString("video_file_upload", Voyager.videoFileUploadDefault);
            boolean rescueLastFileExists = rescueType.equals("last_file_2") || rescueType.equals("last_file_3");

            // rescue the previous files of the same set as well
            if (rescueLastFileExists || uploadType.equals("rescued")) {
                // One cursor over the set is shared, and each handleLastFile call advances it with
                // moveToNext, so "last_file_2" handles the next row and "last_file_3" the next
                // two. When only uploadType matched, rescueLastFilePath stays empty and neither
                // call runs.
                Cursor setCursor = db.querySetFiles(setNr);
                String rescueLastFilePath = rescueLastFileExists?newFolderPath:"";

                if (!rescueLastFilePath.equals("")) {
                    handleLastFile(setCursor, rescueLastFilePath, allowObd, context);
                }

                rescueLastFilePath = rescueType.equals("last_file_3")?newFolderPath:"";

                if (!rescueLastFilePath.equals("")) {
                    handleLastFile(setCursor, rescueLastFilePath, allowObd, context);
                }
                if (setCursor!=null) { setCursor.close(); }
            }
        }
        return rv;
    }

    /**
     * Moves one recording and its subtitle file to newPathWithName and keeps the database and
     * MediaStore in step. The .srt sibling moves first, and only when srtUri is non-empty; then
     * the media file moves. With a tree root the new document URI is stored in the record; without
     * one the old MediaStore entry is deleted and the new path is scanned with a listener that
     * gets the file ID. Returns true only when the media move succeeded, so a failed .srt move
     * does not change the result.
     */
    public static boolean rescueFile(
            long fileId,
            String tempPathWithName,
            String newPathWithName,
            String newSubFolder,
            String fileName,
            Context context) {

        AppUtil.log("rescueFile: " + tempPathWithName + " -> " + newSubFolder);

        // Taken from the source path and used to derive both siblings: with "clip.mp4", ".mp4" is
        // swapped for ".srt" here and for ".jpg" further down.
        String extension = getExtension(tempPathWithName);
        String mediaUri;
        String srtUri;

        FileDatabase db = FileDatabase.getInstance(context);
        Cursor dbCursor = db.queryFile(fileId);
        if (dbCursor.getCount()==0) {
            dbCursor.close();
            return false;
        }

        try {
            mediaUri = dbCursor.getString(dbCursor.getColumnIndex("mediaUri"));
            srtUri = dbCursor.getString(dbCursor.getColumnIndex("srtUri"));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (dbCursor!=null) { dbCursor.close(); }
        }

        // srtFile rescue
        if (!srtUri.equals("")) {
            // Example: moving "/sd/Tempvideos/clip.mp4" to "/sd/Videos/clip.mp4" moves
            // "/sd/Tempvideos/clip.srt" to "/sd/Videos/clip.srt"; the .srt move never asks for a
            // thumbnail.
            String tempSrtPathWithName = tempPathWithName.replace("." + extension, ".srt");
            String newSrtPathWithName = newPathWithName.replace("." + extension, ".srt");
            String newUri = renameFile(tempSrtPathWithName, newSrtPathWithName, Uri.parse(srtUri), newSubFolder, false);
            if (!newUri.equals("")) {
                StorageManager sm = StorageManager.getInstance();
                if (sm.isRootSet()) {
                    db.updateStringField("files", "fileId", fileId, "srtUri", newUri);
                } else {
                    try {
                        // remove from MediaStore
                        if (srtUri.length() > 0) {
                            context.getContentResolver().delete(Uri.parse(srtUri), null, null);
                        }
                        // The old entry is deleted first, then the new path is scanned and the
                        // result goes to an SrtScanListener built with the database and file ID.
                        MediaScannerConnection.scanFile(context, new String[]{newUri}, null, new SrtScanListener(db, fileId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // mp4 & jpeg rescue
        boolean newFolderIsVideoFolder = newSubFolder.equals("Videos");
        // Only a move into "Videos" asks renameFile for a thumbnail, and the same flag selects
        // either the location lookup or the thumbnail deletion below.
        String newUri = renameFile(tempPathWithName, newPathWithName, Uri.parse(mediaUri), newSubFolder, newFolderIsVideoFolder);
        if (!newUri.equals("")) {
            AppUtil.log("rename successful");

            StorageManager sm = StorageManager.getInstance();
            if (sm.isRootSet()) {
                // In tree-root mode the record's mediaUri is replaced by the returned document
                // URI, so later deleteFile and getFileSize calls find the moved file.
                db.updateStringField("files", "fileId", fileId, "mediaUri", newUri);
            } else {
                try {
                    // remove from MediaStore
                    if (mediaUri.length() > 0) {
                        context.getContentResolver().delete(Uri.parse(mediaUri), null, null);
                    }
                    MediaScannerConnection.scanFile(context, new String[]{newUri}, null, new MediaScanListener(db, fileId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (newFolderIsVideoFolder) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A LocationLookupThread with the new path and file name is created only when the
                // location preference is on and UploadHelper.isOnline(true) returns true.
                boolean uploadWithLocation = preferences.getBoolean("location", Voyager.locationDefault);
                if (uploadWithLocation && UploadHelper.isOnline(true)) {
                    new LocationLookupThread(context, fileId, newPathWithName, fileName);
                }
            } else {
                // delete jpeg thumb if not on video folder
                String videoProxyFilePath = tempPathWithName.replace("." + extension, ".jpg");
                // The thumbnail is looked up at the old temp path, and its URI is derived by the
                // same extension swap, so a URI ending in clip.mp4 becomes one ending in clip.jpg;
                // deleteFile then uses whichever one fits the storage mode.
                String proxyUri = mediaUri.replace("." + extension, ".jpg");
                deleteFile(videoProxyFilePath, proxyUri);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the next row of a cursor over a set's files and does nothing when moveToNext fails.
     * Otherwise it moves that file into newFolderPath via rescueFile, updating the record on
     * success or showing an alert on failure. If the row's uploadCode was 1 and allowObd is true,
     * it asks UploadHelper.uploadStatus for a new code: 2 starts UploadService, and any other
     * value is stored on the row. Exceptions are logged and swallowed.
     */
    public static void handleLastFile(Cursor cursor, String newFolderPath, boolean allowObd, Context context) {

        boolean moveToNextSucceeded = cursor.moveToNext();
        if (!moveToNextSucceeded) { return; }

        FileDatabase db = FileDatabase.getInstance(context);

        long lastVideoId;
        long fileSize;
        String filePath;
        String fileName;
        int uploadCode;

        try {
            lastVideoId = cursor.getLong(cursor.getColumnIndex("fileId"));
            fileSize = cursor.getLong(cursor.getColumnIndex("size"));
            filePath = cursor.getString(cursor.getColumnIndex("filePath"));
            fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            uploadCode = cursor.getInt(cursor.getColumnIndex("uploadCode"));
            String lastRescuedNewPathWithName = newFolderPath+"/"+fileName;
            AppUtil.log("handleLastFile23: "+lastRescuedNewPathWithName+", "+allowObd);
            String tempPathWithName = filePath + "/" + fileName;

            boolean rescueSuccessful = rescueFile(
                    lastVideoId,
                    tempPathWithName,
                    lastRescuedNewPathWithName,
                    "Videos",
                    fileName,
                    context);
            if (!rescueSuccessful) {
                SystemAlert errorNote = new SystemAlert(context, true);
                errorNote.showAlert(StringResources.Error, StringResources.Retain_problems, StringResources.OK, -1, -1);
            } else {
                // The record is pointed at the new folder only after a successful move.
                db.updateFileTypeAndPath(lastVideoId, 2, newFolderPath);
                AppUtil.notifyDro(newFolderPath, fileName, context);
            }

            // if old file was marked for upload, queue new file for upload also
            if ((uploadCode==1) && allowObd) {
                // The upload decision runs whether or not rescueFile succeeded, and the intent
                // below sends the new path after a successful move and the original temp path
                // otherwise.
                int newUploadCode = UploadHelper.uploadStatus(
                        2,
                        fileName,
                        fileSize,
                        101010,
                        true,
                        context);

                if (newUploadCode == 2) {
                    context.startService(UploadService.buildUploadIntent(
                            context,
                            lastVideoId,
                            rescueSuccessful ? lastRescuedNewPathWithName : tempPathWithName,
                            "",
                            false,
                            0,
                            "auto",
                            ""));
                } else {
                    // Any status other than 2 is stored on the row instead of starting the
                    // service.
                    db.setUploadCode(lastVideoId, newUploadCode);
                }
            }

        } catch(Exception e) {
            AppUtil.log("handleLastFile23 exception: " + e.getMessage());
        }
    }

    // returns the new path or document uri on success, "" on failure
    public static String renameFile(String tempPathWithName,
                                    String newPathWithName,
                                    Uri uri,
                                    String newSubFolder,
                                    boolean generateThumb) {

        // A plain File.renameTo is tried first. Only when it fails and a tree root is set does the
        // method go through DocumentFile: StorageManager.moveDocument on Android N and later, or
        // create-then-copy on older versions.
        AppUtil.log("renameFile: "+tempPathWithName + " -> " + newPathWithName);

        // The thumbnail name comes from the destination name with the source extension swapped, so
        // temp "clip.mp4" and destination ".../Videos/clip.mp4" give "clip.jpg".
        String newFileNameJpg = getFileName(newPathWithName).replace("." + getExtension(tempPathWithName), ".jpg");

        File oldFile = new File(tempPathWithName);
        File newFile = new File(newPathWithName);

        boolean renameSuccess;
        try {
            // renameTo can return false without throwing, for example across file systems; both
            // outcomes lead to the document-tree fallback.
            renameSuccess = oldFile.renameTo(newFile);
        } catch(Exception e) {
            AppUtil.log("renameFile exception: "+e.getMessage());
            e.printStackTrace();
            renameSuccess = false;
        }

        // rename successful?
        if (renameSuccess) {
            if (generateThumb) {
                // Thumbnail work runs on its own thread, so the new path is returned without
                // waiting for it.
                VideoFolderNotifier remoteProcedureCall = new VideoFolderNotifier(newPathWithName, newFileNameJpg);
                Thread rpcThread = new Thread(remoteProcedureCall);
                rpcThread.start();
            }

            return newPathWithName;

        }

        // rename failed: move through the document tree
        StorageManager sm = StorageManager.getInstance();
        if (sm.isRootSet()) {
            AppUtil.log("documentFile move: "+uri.toString() + " -> " + newSubFolder);

            DocumentFile oldFileDocFile = DocumentFile.fromSingleUri(DRApp.getAppContext(), uri);
            DocumentFile newRootFile = sm.getRootFolder();
            // A missing root, destination subfolder or, on N and later, source folder ends in ""
            // rather than an exception.
            if (newRootFile==null) { return ""; }
            DocumentFile newFolderDocFile = newRootFile.findFile(newSubFolder);
            if (newFolderDocFile==null) { return ""; }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // findFile looks only at direct children of the root, so the source folder, such
                // as "Tempvideos" from "/sd/Tempvideos/clip.mp4", must sit one level below it.
                DocumentFile tempFolderDocFile = newRootFile.findFile(getParentFolderName(tempPathWithName));
                if (tempFolderDocFile==null) { return ""; }

                final Uri createdUri = sm.moveDocument(
                        uri,
                        tempFolderDocFile.getUri(),
                        newFolderDocFile.getUri());

                // A null result from moveDocument falls through to the final "" return.
                if (createdUri != null) {
                    if (generateThumb) {
                        VideoUriNotifier remoteProcedureCall = new VideoUriNotifier(createdUri, newFileNameJpg);
                        Thread rpcThread = new Thread(remoteProcedureCall);
                        rpcThread.start();
                    }

                    return createdUri.toString();
                }
            } else {

                // The new document takes the source's MIME type and name. Its URI is returned
                // right after the DocumentCheckTask thread starts, so the copy may still be
                // running when the caller stores that URI.
                String myType = oldFileDocFile.getType();
                String myFileName = oldFileDocFile.getName();
                final Uri createdUri = sm.createDocument(newFolderDocFile.getUri(), myType, myFileName);
                if (createdUri!=null) {
                    // copy into the new document in the background
                    Thread docFileThread = new Thread(new DocumentCheckTask(oldFileDocFile, createdUri, uri, generateThumb, newFileNameJpg));
                    docFileThread.start();
                    return createdUri.toString();
                }
            }

        }

        return "";
    }

    /**
     * Streams the source document into targetUri through the content resolver in 4096-byte chunks.
     * It returns true only after the data was flushed and both streams closed without error; any
     * exception is logged and gives false.
     */
    public static boolean copyDocumentFile(DocumentFile sourceFile, Uri targetUri) {

        boolean rv = false;
        ContentResolver resolver = DRApp.getAppContext().getContentResolver();

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(resolver.openInputStream(sourceFile.getUri()));
            out = new BufferedOutputStream(resolver.openOutputStream(targetUri));
            AppUtil.log("copyDocumentFile started from "+sourceFile.getUri().toString());


            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }

            out.flush();
            in.close();
            out.close();

            AppUtil.log("copyDocumentFile finished to: "+targetUri.toString());
            rv = true;
        } catch(Exception e) {
            AppUtil.log("copyDocumentFile exception: "+e.getMessage());
            e.printStackTrace();
        } finally {
            // closeQuietly skips nulls and ignores errors, so closing again here is harmless after
            // success and still releases both streams after a failure partway through the copy.
            closeQuietly(in);
            closeQuietly(out);
        }

        return rv;
    }

    /**
     * Does nothing for null and swallows any exception from close, so a close failure cannot
     * replace the caller's result.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) { return; }
        try {
            stream.close();
        } catch (Exception e) {
            // suppressed
        }
    }

    /**
     * Maps a content URI to a file-system path by opening a read descriptor and reading the
     * /proc/self/fd link for it. The result is kept only when it is non-empty, absolute and not
     * under /proc/ or /fd/, so "/sd/Videos/clip.mp4" is returned while a link into /proc gives
     * null. Any failure, including a null descriptor, returns null, and an opened descriptor is
     * closed in finally.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String resolveRealPath(Context context, Uri uri) {

        String rv = null;
        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor pfDescriptor = null;

        try {
            pfDescriptor = resolver.openFileDescriptor(uri, "r");
            final String p = Os.readlink(new File("/proc/self/fd/" + pfDescriptor.getFd()).getAbsolutePath());
            if (!TextUtils.isEmpty(p) && p.charAt(0) == '/' && !p.startsWith("/proc/") && !p.startsWith("/fd/")) {
                rv = p;
            }
        } catch (Exception e) {
            rv = null;
        } finally {
            try {
                if (pfDescriptor != null) {
                    pfDescriptor.close();
                }
            } catch (IOException e) {
                // suppressed
            }
        }
        return rv;
    }

    /**
     * Invokes the Method stored in DRApp.externalFilesDirsMethod on the context with the given
     * type and returns its File array; it gives null when no method is stored or when access or
     * security checks refuse the call. Exceptions from the invoked method are rethrown unwrapped
     * when they are runtime exceptions or errors, and wrapped in a RuntimeException otherwise.
     */
    public static File[] getExternalFilesDirs(Context context, String type) {
        if (DRApp.externalFilesDirsMethod == null) {
            return null;
        } else {
            AppUtil.log("refGetExternalFilesDirs: "+type);
            try {
                return (File[]) DRApp.externalFilesDirsMethod.invoke(context, type);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(e);
            } catch (IllegalAccessException ignored) {
            } catch (SecurityException ignored) {
            }
            return null;
        }
    }
}
