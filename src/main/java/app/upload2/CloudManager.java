/*
 * Front end for one cloud service, chosen by name as Google Drive or Dropbox. The constructor
 * builds the matching uploader and uses the CloudRail service object that uploader owns as
 * cloudStorage. Auth restored from shared preferences or gained by the login tasks is therefore
 * the same state the uploader sends its requests with. upload is called per part: the first call
 * on a fresh uploader checks remote free space and initializes it. Then either the whole file goes
 * out in one request, or the uploader sends the requested part. login, logout and initAuth each
 * start a task on a new thread.
 */
package app.upload2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.AppUtil;

import androidx.documentfile.provider.DocumentFile;

import com.cloudrail.si.CloudRail;
import com.cloudrail.si.exceptions.ParseException;
import com.cloudrail.si.interfaces.CloudStorage;
import com.cloudrail.si.services.Dropbox;
import com.cloudrail.si.services.GoogleDrive;
import com.cloudrail.si.types.SpaceAllocation;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public class CloudManager {

    String serviceName;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    CloudStorage cloudStorage;
    private FileDatabase database;
    private String authPrefKey;
    private BaseUploader uploader;
    /**
     * These hold the service object taken from the uploader; initService copies the one for the
     * chosen service into cloudStorage.
     */
    private final AtomicReference<CloudStorage> dropboxRef = new AtomicReference<>();
    private final AtomicReference<CloudStorage> driveRef = new AtomicReference<>();

    public CloudManager(String service) {
        serviceName = service;
        prefs = PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext());
        prefsEditor = prefs.edit();

        database = FileDatabase.getInstance(DRApp.getAppContext());
        // The CloudRail key is set before initService creates the service objects. loadPersistent
        // runs last because it reads authPrefKey and cloudStorage, which initService sets.
        CloudRail.setAppKey(DRApp.cloudrailProjectId);
        initService();
        loadPersistent();
    }

    private void initGoogleDrive() {
        uploader = new DriveUploader(serviceName);
        driveRef.set(((DriveUploader)uploader).getDrive());
        ((GoogleDrive)driveRef.get()).useAdvancedAuthentication();
    }

    private void initService() {
        if (serviceName.equals("google_drive")) {
            authPrefKey = "google_drive_auth";
            initGoogleDrive();
            cloudStorage = driveRef.get();
        } else if (serviceName.equals("dropbox")) {
            authPrefKey = "dropbox_auth";
            initDropbox();
            cloudStorage = dropboxRef.get();
        }
    }

    /**
     * Returns false for an absent or empty value, as written by logout, without touching the
     * service; a parse failure is logged and also returns false.
     */
    private boolean loadPersistent() {
        boolean res = false;
        try {
            String data = prefs.getString(authPrefKey, null);
            if (!TextUtils.isEmpty(data)) {
                cloudStorage.loadAsString(data);
                res = true;
            }
        } catch(ParseException e) {
            AppUtil.log(serviceName + " loadPersistent exception: " + e.getMessage());
        }
        return res;
    }

    /**
     * useEmpty writes an empty string, which loadPersistent later treats as no saved auth.
     */
    void saveAuth(boolean useEmpty) {
        String data = "";
        if (!useEmpty) {
           data = cloudStorage.saveAsString();
        }
        prefsEditor.putString(authPrefKey, data).apply();
    }

    private void initDropbox() {
        uploader = new DropboxUploader(serviceName);
        Dropbox dropbox = ((DropboxUploader)uploader).getDropbox();
        dropbox.useAdvancedAuthentication();
        dropboxRef.set(dropbox);
    }

    /**
     * Each call starts a new thread that nothing joins, so the method returns before the login
     * finishes.
     */
    public void login() {
        Thread thread = new Thread(new LoginTask(this));
        thread.start();
    }

    public void logout() {
        Thread thread = new Thread(new LogoutTask(this));
        thread.start();
    }

    public BaseUploader getUploader() {
        return uploader;
    }

    public void initAuth(String currentPrefKey, String currentPrefVal) {
        Thread thread = new Thread(new InitAuthTask(this, currentPrefKey, currentPrefVal));
        thread.start();
    }

    public boolean upload(long fileId, int uploadMode, String fileUri, String filePath, int totalParts, int partNumber) {

        // A record id of 0 marks the first call for this uploader; later parts go straight to
        // sending.
        boolean spaceCheckRequired = uploader.getRecordId() == 0;
        long fileSize = 0;
        if (spaceCheckRequired) {
            AppUtil.log(serviceName + " uploading " + filePath);

            uploader.setSource(fileUri, filePath);
            DocumentFile docFile = uploader.getDocFile();
            fileSize = docFile.length();

            try {
                SpaceAllocation allocation = cloudStorage.getAllocation();
                // The file's size is added to current usage before the comparison: 9.8 GB used
                // plus a 0.3 GB file against 10 GB total gives 10.1 >= 10 and fails.
                long used = allocation.getUsed() + fileSize;
                long total = allocation.getTotal();
                if (used >= total) {
                    showDialog(StringResources.Error, StringResources.Upload_space_no);
                    AppUtil.log(serviceName + " space is full: " + used + " >= " + total);
                    uploader.setResultCode(-1);
                    return false;
                }
                // At 90 percent or more after this upload, a warning is shown but the upload still
                // goes ahead.
                int usedPercent = FormatUtils.percentOfLong(used, total);
                if (usedPercent >= 90) {
                    showDialog(StringResources.Warning, StringResources.Upload_space_low);
                    AppUtil.log(serviceName + " " + usedPercent + "% space is used from " + total);
                }

                // initialize runs only after the space check passes, so a rejected upload keeps
                // recordId at 0 and is checked again on the next call.
                uploader.initialize(fileId, fileUri, filePath, totalParts);
            } catch(Exception e) {
                AppUtil.log(serviceName + " upload exception: " + e.getMessage());
                e.printStackTrace();
                uploader.setResultCode(-1);
                return false;
            }
        }

        // Mode 1 sends the whole file in one CloudRail upload call; any other mode hands the part
        // number to the service uploader.
        if (uploadMode == 1) {
            return uploadDirect(filePath);
        } else {
            return uploader.uploadPart(partNumber);
        }
    }

    private boolean uploadDirect(String filePath) {
        boolean res = false;
        DocumentFile docFile = uploader.getDocFile();
        if (docFile == null) {
            AppUtil.log(serviceName + " upload failed: no docFile");
            res = false;
            uploader.setResultCode(-1);
            return res;
        }
        InputStream inputStream = null;
        try {
            inputStream = DRApp.getAppContext().getContentResolver().openInputStream(docFile.getUri());
            // The remote path is the uploader's folder plus the local file name; the final true
            // lets an existing remote file be overwritten.
            cloudStorage.upload(uploader.getRemoteDir() + FileManager.getFileName(filePath), inputStream, docFile.length(), true);
            AppUtil.log(serviceName + " upload finished");
            res = true;
        } catch(Exception e) {
            AppUtil.log(serviceName + " upload exception: " + e.getMessage());
            e.printStackTrace();
            uploader.setResultCode(-1);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // intentionally empty
                }
            }
        }

        return res;
    }

    private void showDialog(final int messageRes, final int titleRes) {
        // The alert is shown on the main thread; the calling upload task goes on.
        new Handler(Looper.getMainLooper()).post(new ShowDialogTask(this, messageRes, titleRes));
    }

}
