/*
 * Shared state and helpers for part-based cloud uploads, extended once per service. CloudManager
 * sets the source document and then calls initialize. initialize finds or inserts the file's row
 * in the filesCloud table, measures the file and locates the local Upload folder that holds the
 * numbered part files. Subclasses then upload parts by number and write progress, status and the
 * session id back to that row through recordId, which stays 0 until initialize runs.
 */
package app.upload2;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.util.FileDatabase;
import app.util.FileManager;
import app.util.AppUtil;
import app.util.StorageManager;

import androidx.documentfile.provider.DocumentFile;

import com.taldevio.lib.DRApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseUploader {

    protected String serviceName;
    protected long fileId;
    protected String path;
    protected String uri;
    /**
     * 0 means initialize has not run yet; CloudManager.upload checks this to decide whether to do
     * the space check and initialize.
     */
    protected long recordId = 0;
    protected String fileName;
    protected int totalParts;
    protected FileDatabase database;
    protected DocumentFile docFile;
    protected DocumentFile uploadFolder;
    protected int resultCode;
    protected long fileSize = 0;

    public BaseUploader(String serviceName) {
        this.serviceName = serviceName;
        database = FileDatabase.getInstance(DRApp.getAppContext());
    }

    public long getRecordId() {
        return recordId;
    }

    /**
     * The record is looked up by fileId, so an existing row with its stored session id and
     * progress is reused rather than duplicated.
     */
    public void initialize(long fileId, String uri, String path, int totalParts) {
        this.fileId = fileId;
        this.uri = uri;
        this.path = path;
        fileName = FileManager.getFileName(path);
        this.totalParts = totalParts;

        ContentValues row = loadRecord(true);
        if (row == null) {
            recordId = database.insertCloudFile(this.fileId);
        } else {
            recordId = row.getAsLong("id");
        }

        // docFile is normally already set by CloudManager.upload calling setSource, so it is only
        // resolved here when it is still null.
        if (docFile == null) {
            setSource(uri, path);
        }
        if (docFile != null) {
            // fileSize stays 0 when no document could be resolved, and checkPreconditions rejects
            // that.
            fileSize = docFile.length();
        }
        StorageManager storageManager = StorageManager.getInstance();
        // Subclasses look up part files in this folder by name, such as video.mp4_2 for part 2.
        uploadFolder = storageManager.getRootOrDefault().findFile("Upload");
    }

    /**
     * Subclasses call this before part 1 only; a missing Upload folder or a zero size stops the
     * upload.
     */
    protected boolean checkPreconditions() {
        if (uploadFolder == null) {
            AppUtil.log("upload folder not found");
            return false;
        }
        if (fileSize == 0) {
            AppUtil.log("upload file size 0");
            return false;
        }
        return true;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public DocumentFile getDocFile() {
        return docFile;
    }

    public void setStatusCode(int code) {
        database.updateLongField("filesCloud", "id", recordId, "statusCode", code);
    }

    abstract String getRemoteDir();

    /**
     * With a storage root set, source is read as a content URI; otherwise pathSource is used as a
     * plain file path. An empty argument leaves docFile as it was.
     */
    public void setSource(String source, String pathSource) {
        StorageManager storageManager = StorageManager.getInstance();
        if (storageManager.isRootSet()) {
            if (!TextUtils.isEmpty(source)) {
                docFile = DocumentFile.fromSingleUri(DRApp.getAppContext(), Uri.parse(source));
            }
        } else {
            if (!TextUtils.isEmpty(pathSource)) {
                docFile = DocumentFile.fromFile(new File(pathSource));
            }
        }
    }

    protected void saveProgress(long bytesUploaded, int partsUploaded) {
        database.updateCloudProgress(recordId, bytesUploaded, partsUploaded);
    }

    abstract boolean uploadPart(int partNumber);

    protected void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // nothing
            }
        }
    }

    /**
     * byFileId picks the key: fileId when finding the row for a new upload, recordId when a later
     * part must reload the stored uploadId. Returns null when the query yields no cursor or no
     * rows, and closes the cursor before returning.
     */
    protected ContentValues loadRecord(boolean byFileId) {
        Cursor cur = null;
        if (byFileId) {
            cur = database.queryCloudFileByFileId(fileId);
        } else {
            cur = database.queryCloudFileById(recordId);
        }
        ContentValues row = null;
        if (cur != null && cur.getCount() > 0) {

            row = new ContentValues();
            row.put("id", cur.getLong(cur.getColumnIndex("id")));
            row.put("fileId", cur.getLong(cur.getColumnIndex("fileId")));
            row.put("uploadId", cur.getString(cur.getColumnIndex("uploadId")));
            row.put("uploadedBytes", cur.getLong(cur.getColumnIndex("uploadedBytes")));
            row.put("uploadedParts", cur.getInt(cur.getColumnIndex("uploadedParts")));
            row.put("statusCode", cur.getInt(cur.getColumnIndex("statusCode")));
            row.put("statusExtra", cur.getString(cur.getColumnIndex("statusExtra")));
            row.put("nextUploadTime", cur.getLong(cur.getColumnIndex("nextUploadTime")));
            row.put("lastActivityTime", cur.getLong(cur.getColumnIndex("lastActivityTime")));
        }
        if (cur != null) {
            cur.close();
        }
        return row;
    }

    /**
     * Hook that subclasses run when a part continues a session whose id was reloaded from the
     * database; it does nothing here.
     */
    protected void onNewSession() {
        // empty
    }
}
