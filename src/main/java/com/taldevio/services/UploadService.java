/*
 * Runs queued uploads of recorded files as a foreground service, one item at a time.
 * onStartCommand turns each upload intent from buildUploadIntent into an UploadItem and queues it,
 * and the first queued item starts the foreground progress notification. initiateUpload either
 * sends a photo whole or has a video split into parts, and uploadFile hands each part to an upload
 * task that reports back through onFinished, onStatus or onFailed. Those callbacks advance
 * partIndex, retry the part, or end the item through finalizeSuccess or finalizeError, which start
 * the next queued item or stop the service. currentUpload, partIndex, totalParts, paused,
 * pendingPath and aborted are shared by all these steps, while the static uploadDelay and
 * retryCount hold the throttling state that adjustUploadDelay changes.
 */
package com.taldevio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.camera.CameraProfileSelector;
import app.http.UrlRequests;
import app.upload.CleanFolderTask;
import app.upload.FileSplitTask;
import app.upload.RetryUploadTask;
import app.upload.UploadTask;
import app.upload2.CloudManager;
import app.upload2.UploadListener;
import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.LogFileWriter;
import app.util.StorageManager;
import app.util.UploadHelper;
import com.taldevio.activities.Voyager;
import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SystemAlert;
import com.taldevio.work.UploadScheduler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UploadService
        extends Service
        implements UploadListener {

    private FileDatabase database;
    /**
     * Queue for this run; currentUpload stays in it until finalizeSuccess removes it, so its size
     * includes the item being sent.
     */
    private List<UploadItem> uploads;
    /**
     * Bytes of items already finished in this run; buildProgressNotification adds it to both the
     * total and the uploaded amount so progress spans the whole queue.
     */
    private long completedBytes;
    NotificationManager notificationManager;

    // store current uploaded item separately for simplicity
    UploadItem currentUpload;

    // manage parts of current item
    int partIndex = 0;
    /**
     * Part count of the current item; uploadFile compares it with partIndex to find the last part,
     * and it is 1 for photos.
     */
    int totalParts;

    // status flags
    private boolean paused;
    /**
     * Part name held back by uploadFile while paused; ACTION_RESUME sends it, and ACTION_PAUSE
     * clears it so only a part requested during the pause is replayed.
     */
    private String pendingPath;
    /**
     * Once set, onFinished takes the error path instead of moving on to the next part.
     */
    private boolean aborted;
    /**
     * Lets finalizeError do its work only once per service instance, since several task callbacks
     * can report errors during the same run.
     */
    private boolean errorHandled = false;

    // Upload throttling
    public static long uploadDelay = 1000; // in ms
    /**
     * Counts successes while the delay is raised; when it has reached 5, the next success halves
     * uploadDelay and resets it.
     */
    public static int retryCount = 0;

    private SharedPreferences preferences;
    private DRApp app;
    /**
     * Stays null when the storage root has no Upload folder; uploadFile and deleteVideoPart check
     * for that before looking up part files.
     */
    private DocumentFile uploadFolder;
    /**
     * Set for each item by initiateUpload; it is null for the destinations custom and taldevio,
     * and finalizeUpload then skips the cloud status code.
     */
    private CloudManager cloudClient;

    // Notification info
    private String notificationTitle = "";

    /**
     * Schedules an upload check before stopSelf, unlike the end of finalizeSuccess, which cancels
     * the check when no uploads are pending.
     */
    final void stopService() {

        AppUtil.log("stopWithRestartLater");
        UploadScheduler.scheduleUploadCheck();

        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.logPlain("UploadService onCreate");
        // Backs isRunning; onDestroy sets it back to null.
        instance = this;
        app = (DRApp) this.getApplication();
        // the destination labels of the notification title; the worker may start this service in a fresh process
        app.configureForPackage();
        // camera profiles are detected here if not available yet (the device info names the video quality)
        if (Voyager.videoQualityValue.equals(""))
            new CameraProfileSelector(app);
        database = FileDatabase.getInstance(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Copies the logging level and card path preferences into Voyager's static fields, falling
        // back to Voyager's defaults.
        Voyager.loggingLevel = preferences.getString("logging", Voyager.loggingDefault);
        Voyager.cardPath = preferences.getString("card_path", Voyager.cardPathDefault);

        LogFileWriter.getInstance().open(this);

        StorageManager sm = StorageManager.getInstance();
        // findFile returns null when there is no Upload folder; that null is kept and checked at
        // each use.
        uploadFolder = sm.getRootOrDefault().findFile("Upload");

        uploads = new ArrayList<>();
        completedBytes = 0;

        // Registered here and unregistered in onDestroy, so stop broadcasts reach only a live
        // instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("localbroadcast.stop_app"));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears notifications left from an earlier run before a new progress notification is
        // posted.
        notificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent ends here without queuing anything.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();

        // Pausing only sets the flag. The running part finishes, and the next uploadFile call
        // parks its part name in pendingPath.
        if (ACTION_PAUSE.equals(action)) {
            AppUtil.log("upload action=pause");
            paused = true;
            pendingPath = null;
            // Id 102 is the progress notification, so this replaces it in place with the paused
            // text and a resume button.
            notificationManager.notify(102, buildProgressNotification(true));
            return START_NOT_STICKY;
        } else if (ACTION_RESUME.equals(action)) {
            AppUtil.log("upload action=resume");
            paused = false;
            notificationManager.notify(102, buildProgressNotification(true));
            // Replays the part held back during the pause; if none was held, the running task's
            // onFinished continues the chain.
            if (pendingPath != null) {
                uploadFile(pendingPath);
            }
            return START_NOT_STICKY;
        } else if (ACTION_STOP.equals(action)) {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // close the notification panel so the alert is visible
            SystemAlert sysAlert = new SystemAlert(this, false);
            // The user's choice is handled by UploadCallback, with this service as owner.
            sysAlert.setCallback(true, new UploadCallback(this));
            sysAlert.showAlert(StringResources.Upload_action_stop, StringResources.Upload_action_stop_expl, StringResources.Yes, StringResources.No, -1);
            return START_NOT_STICKY;
        }

        // Reads the extras written by buildUploadIntent; the key names in both methods must stay
        // the same.
        long fileId = intent.getLongExtra("id", 0);
        String filePath = intent.getStringExtra("file_path");
        String rescuePath = intent.getStringExtra("rescue_path");
        boolean overlay = intent.getBooleanExtra("overlays", false);
        String destination = intent.getStringExtra("destination");
        String initMethod = intent.getStringExtra("init_method");
        // partIndex is still 0 only before any item has run in this instance, so only the first
        // intent can resume partway through a file. For example, uploaded_parts 2 starts at part
        // 3.
        int uploadedParts = intent.getIntExtra("uploaded_parts", 0);
        if (partIndex == 0) { // continue after the parts already uploaded
            partIndex = uploadedParts + 1;
        }

        AppUtil.logPlain("UploadService: " + filePath + ", " + String.valueOf(partIndex));
        if (filePath == null) {
            return START_NOT_STICKY;
        }

        // The destination is stored on the file row before any check, so it is recorded even when
        // the upload is refused below.
        database.updateStringField("files", "fileId", fileId, "uploadDest", destination);

        if ((rescuePath != null) && (rescuePath.length() > 0)) { // rescued recording, save footage first
            // The rescued footage is saved first and filePath becomes the saved file's path; an
            // empty result stops at the empty-path check below.
            filePath = FileManager.saveVideoFile(fileId, rescuePath, true, this);
        }

        // skip allowed networks check for manually added photos and videos
        if (!initMethod.equals("manual")) {
            String fileType = FileManager.getExtension(filePath);
            // Photos are told apart here by the jpg extension, while uploadFile later uses the
            // stored fileType.
            String allowedNetworks = fileType.equals("jpg") ? preferences.getString("photo_upload_network", Voyager.uploadPhotoNetworkDefault) : preferences.getString("video_upload_network", Voyager.uploadVideoNetworkDefault);
            if (!UploadHelper.isNetworkAllowed(allowedNetworks)) {
                AppUtil.logPlain("upload failed because of network type: "+allowedNetworks);
                if (!overlay) {
                    // Overlays get no code in the database; other files record code 8 and a status
                    // broadcast through finalizeUpload.
                    finalizeUpload(fileId, filePath, 8, false);
                }
                notificationManager.notify(101, buildMessageNotification(StringResources.upldet_no_connection, DrawableIds.ic_upload_err));
                // An upload already running goes on.
                if (uploads.isEmpty()) {
                    // With nothing queued, the run is marked aborted and the service stops through
                    // showFatalErrorAndStop.
                    aborted = true;
                    showFatalErrorAndStop();
                }
                return START_NOT_STICKY;
            }
        }

        if (filePath.equals("")) {
            return START_NOT_STICKY;
        }

        // The constructor reads the file row and the file size, so it needs the database and
        // preferences set in onCreate.
        UploadItem item = new UploadItem(this, fileId, filePath, overlay, initMethod, destination);
        // An intent for an item already queued, with the same id, path, overlay flag and
        // destination, is ignored.
        if (!uploads.contains(item)) {

            trackUploadInit(item, rescuePath, initMethod);

            uploads.add(item);
            if (uploads.size() == 1) { // check for queue
                // The first item becomes current and starts the foreground run; later items only
                // raise the queue totals shown in the progress notification.
                currentUpload = item;
                startForegroundUpload();
            } else {
                notificationManager.notify(102, buildProgressNotification(false));
            }
        }

        return START_NOT_STICKY;
    }

    private static UploadService instance;

    /**
     * True from onCreate until onDestroy of an instance.
     */
    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Ends the current item after its last part: logs success, drops the item from the queue and
     * resets throttling, then starts the next queued item or closes the run.
     */
    private void finalizeSuccess() {

        AppUtil.log("finalizeUploadSuccess");

        trackUploadSuccess(currentUpload);
        uploads.remove(currentUpload);
        uploadDelay = 1000;
        retryCount = 0; // reset delay on success

        // check for other uploads queue, before notify upload success
        Iterator<UploadItem> iterator = uploads.iterator();
        if (iterator.hasNext()) {
            // The finished item's bytes move into completedBytes, because the item no longer
            // counts in the queue sum used for progress.
            completedBytes += currentUpload.size;
            currentUpload = iterator.next();
            partIndex = 1; // set first part for next queued upload
            initiateUpload();
            notificationManager.notify(102, buildProgressNotification(true));
        } else { // nothing more to upload
            // stop location tracking and report that the photo is ready to view
            if (DRApp.appVariant == 2 && app.getLocationActive()) {
                app.setLocationActive(false);

                sendBroadcast(new Intent("com.taldevio.background.STOP_PHOTO"));
                try {
                    // view_url and download_url carry the same encoded address built from the file
                    // name. UTF-8 is a charset every Java platform must support, so the catch is
                    // not expected to run.
                    String viewUrl = URLEncoder.encode("http://dev.uploads.example/tracking/uploads/"+currentUpload.fileName, "UTF-8");
                    String size = URLEncoder.encode(FormatUtils.formatFileSize(currentUpload.size),"UTF-8");
                    String url = "http://tracking.photos.example/in/photo?status=ready&device_id="+app.getTrackingId()+"&view_url="+viewUrl+"&download_url="+viewUrl+"&size="+size;
                    UrlRequests.fetchUrl(url);
                } catch (UnsupportedEncodingException ignored) {}
            }

            // The result replaces the progress notification, because buildMessageNotification
            // leaves the foreground state and cancels all notifications first.
            notificationManager.notify(101, buildMessageNotification(StringResources.Upload_success, DrawableIds.ic_upload_ok));
            // Marks the run as ended before stopSelf.
            aborted = true;
            // schedule another upload run if earlier attempts remain
            if (database.hasPendingUploads()) {
                AppUtil.log("found previous upload attempts");
                UploadScheduler.scheduleUploadCheck();
            } else {
                AppUtil.log("found no previous upload attempts");
                UploadScheduler.cancelUploadCheck();
            }
            stopSelf();
        }
    }

    /**
     * Joins the labels of the distinct destinations in queue order with " | " and stores the
     * result in notificationTitle for buildMessageNotification. For example, queued destinations
     * custom, taldevio and custom give two labels: the custom label, then the taldevio label.
     */
    private String buildNotificationTitle() {
        // collect the distinct destinations of the queued uploads
        List<String> notificationDestinations = new ArrayList<>();
        for (UploadItem upload : uploads) {
            if (!notificationDestinations.contains(upload.destination)) {
                notificationDestinations.add(upload.destination);
            }
        }
        String destinationText = "";
        for (String item : notificationDestinations) {
            // the destination's label: DRApp holds the labels and values as arrays, not as resources
            int destIndex = Arrays.asList(DRApp.uploadDestVals).indexOf(item);
            // The two DRApp arrays are read in parallel by index; an unknown value gives an empty
            // label, which still gets a separator when it is not first.
            String itemText = destIndex < 0 ? "" : DRApp.uploadDest[destIndex];
            if (destinationText.equals("")) {
                destinationText = itemText;
            } else {
                destinationText += " | " + itemText;
            }
        }
        notificationTitle = MessageFormat.format(getString(StringResources.Upload_notif), destinationText);

        return notificationTitle;
    }

    /**
     * Enters the foreground with the progress notification, then clears old temporary files from
     * the Upload folder; UploadCancelListener receives the clean task's result.
     */
    private void startForegroundUpload() {

        startForeground(102, buildProgressNotification(false));

        // clean folder from previous temp files, after notification is shown
        CleanFolderTask task = new CleanFolderTask();
        task.setListener(new UploadCancelListener(UploadService.this));
        task.execute(new String[] {"Upload"});
    }

    /**
     * Starts the current item: chooses the cloud client for its destination, then sends a photo as
     * a single part or starts splitting a video into parts named with namePrefix.
     */
    final void initiateUpload() {
        AppUtil.log("initiateUpload: " + currentUpload.filePath);
        // Only destinations other than "custom" and "taldevio" use a cloud client; those two go
        // through UploadTask.
        if (!currentUpload.destination.equals("custom") && !currentUpload.destination.equals("taldevio")) {
            cloudClient = new CloudManager(currentUpload.destination);
        } else {
            cloudClient = null;
        }

        if (currentUpload.fileType == 1) {

            partIndex = 1; // start anyway from part 1
            totalParts = 1;
            // A photo is sent under its file name; uploadFile takes its content from docFile, not
            // from the Upload folder.
            uploadFile(currentUpload.fileName);
        } else {
            FileSplitTask fileSplitTask = new FileSplitTask(currentUpload.docFile);
            // The split task reports to UploadProgressListener, with this service as owner.
            fileSplitTask.setListener(new UploadProgressListener(UploadService.this));
            fileSplitTask.execute(new String[] {currentUpload.namePrefix});
        }
    }

    /**
     * Posts a blank foreground notification on id 103, then stops through stopService, which
     * schedules a later check.
     */
    private void showFatalErrorAndStop() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(UploadService.this, "NOTIF_CHANNEL_UPLOAD");
        builder.setContentTitle("");
        builder.setContentText("");

        startForeground(103, builder.build());

        stopService();
    }

    /**
     * Sends one part. The part is parked while paused and checked against the allowed networks
     * unless it was added manually. It then goes to RetryUploadTask for cloud destinations or to
     * UploadTask for custom and taldevio, and the result comes back through onFinished, onStatus
     * or onFailed.
     */
    void uploadFile(String uploadedFileName) {

        if (paused) {
            pendingPath = uploadedFileName;
            return;
        }

        // skip for manually added uploads
        if (!currentUpload.initMethod.equals("manual")) {
            String allowedNetworks = currentUpload.fileType == 1 ? preferences.getString("photo_upload_network", Voyager.uploadPhotoNetworkDefault) : preferences.getString("video_upload_network", Voyager.uploadVideoNetworkDefault);
            if (!UploadHelper.isNetworkAllowed(allowedNetworks)) {
                AppUtil.log("network type doesn't allow upload of " + uploadedFileName);
                // A network refusal during the run ends the whole queue with code 8.
                finalizeError(8, true);
                return;
            }
        }

        if (!currentUpload.destination.equals("custom") && !currentUpload.destination.equals("taldevio")) {
            // The cloud task receives the part index and the total and works from filePath and
            // mediaUri; the split part name is not passed to it.
            RetryUploadTask uploadTask = new RetryUploadTask(cloudClient, currentUpload.fileId, currentUpload.fileType, currentUpload.mediaUri, currentUpload.filePath, totalParts);
            uploadTask.setListener(this);
            uploadTask.execute(partIndex);
        } else {
            // the last part is reached when the part index equals the number of parts
            boolean isLastPart = totalParts == partIndex;

            // For example, with totalParts 3 part 3 is the last one. A photo has both values at 1,
            // so it is sent as its own last part.
            DocumentFile file = null;
            // A photo uses the item's own file, while a video part is looked up by name in the
            // Upload folder. A missing folder or part ends the queue with code -1.
            if (currentUpload.fileType == 1) {
                file = currentUpload.docFile;
            } else if (uploadFolder != null) {
                file = uploadFolder.findFile(uploadedFileName);
            }
            if (file == null) {
                AppUtil.log("upload docFile not found: " + uploadedFileName);
                finalizeError(-1, true);
                return;
            }

            UploadTask uploadTask = new UploadTask(currentUpload.destination, file, currentUpload.fileId, currentUpload.fileType, currentUpload.previousUploadCode, currentUpload.overlay, isLastPart, totalParts);
            uploadTask.setListener(this);
            uploadTask.execute(uploadedFileName);
        }
    }

    /**
     * Ends the run after an error. It records the code for the current item with deletePart set
     * and for every other queued item, and logs the others as passengers. It then resets
     * throttling and either cleans the Upload folder or stops.
     */
    void finalizeError(int errorCode, boolean showAlert) {
        // Set before the once-only check, so every call makes later onFinished callbacks take the
        // error path.
        aborted = true;

        if (errorHandled) {
            return;
        }
        errorHandled = true;
        // With no current item there is nothing to record, but errorHandled stays set.
        if (currentUpload == null) {
            return;
        }

        AppUtil.log("finalizeUploadError: " + errorCode);
        if (!currentUpload.overlay) {
            finalizeUpload(currentUpload.fileId, currentUpload.filePath, errorCode, true);
        }
        trackUploadError(currentUpload, errorCode, false);

        // finalize queue as error
        for (UploadItem upload : uploads) {

            // The current item was finalized above and is skipped by id; overlays get no database
            // code.
            if (!upload.overlay && (upload.fileId != currentUpload.fileId)) {
                finalizeUpload(upload.fileId, upload.filePath, errorCode, false);
            }
            // Every queued item other than the current one is logged as a passenger of its error.
            if (upload != currentUpload)
                trackUploadError(upload, errorCode, true);
        }
        uploadDelay = 1000;
        retryCount = 0; // reset delay on fatal errors too

        // For a video with an alert wanted, leftover parts are cleaned first and
        // UploadStopListener takes over. Photos and errors without an alert stop at once with a
        // rescheduled check.
        if (showAlert && (currentUpload.fileType != 1)) {
            CleanFolderTask task = new CleanFolderTask();
            task.setListener(new UploadStopListener(UploadService.this));
            task.execute(new String[]{"Upload"});
        } else {
            stopService();
        }
    }

    /**
     * Builds the ongoing notification with a pause or resume button and a stop button.
     * uploadedBytes counts partIndex whole parts of uploadPartSize, and the last part can be
     * shorter. For example, a 1,000,000-byte file has 2 parts: at partIndex 2 the estimate is
     * 1,048,576 bytes, giving 104, which is clamped to 100.
     */
    private Notification buildProgressNotification(boolean silent) {

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

        long totalBytes = completedBytes;
        for (UploadItem upload : uploads) {
            totalBytes += upload.size;
        }

        long uploadedBytes = completedBytes + partIndex * uploadPartSize;
        int progress;
        // An empty queue with nothing completed shows 0% instead of dividing by zero.
        if (totalBytes == 0) {
            progress = 0;
        } else {
            progress = Math.round(((uploadedBytes * 100) / totalBytes));
        }

        if (progress > 100) {
            progress = 100;
        }

        // At 100% the queue count is shown as 0.
        int items = (progress == 100) ? 0 : uploads.size();
        String progressText = progress + "%";

        CharSequence text;
        CharSequence action;
        // small icon and action button icon
        int actionIcon;
        int actionIcon2;
        String intentAction;
        // intentAction is what the first button sends back to onStartCommand. Paused shows a
        // resume button; running shows percent and queue count with a pause button.
        if (paused) {
            text = getText(StringResources.Upload_paused);
            action = getText(StringResources.Upload_action_resume);
            actionIcon = DrawableIds.ic_notif_pause;
            actionIcon2 = DrawableIds.ic_uploading;
            intentAction = ACTION_RESUME;
        } else {
            text = MessageFormat.format(getString(StringResources.Upload_in_progress), progressText, items);
            action = getText(StringResources.Upload_action_pause);
            actionIcon = DrawableIds.ic_uploading;
            actionIcon2 = DrawableIds.ic_notif_pause;
            intentAction = ACTION_PAUSE;
        }

        Intent actionPauseIntent = new Intent(this, UploadService.class);
        actionPauseIntent.setAction(intentAction);
        // Both service PendingIntents use request code 0 but carry different actions, so Android
        // keeps them apart. FLAG_UPDATE_CURRENT lets each rebuild switch the button between pause
        // and resume.
        PendingIntent pauseIntent = PendingIntent.getService(this, 0, actionPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionCloseIntent = new Intent(this, UploadService.class);
        actionCloseIntent.setAction(ACTION_STOP);
        PendingIntent closeIntent = PendingIntent.getService(this, 0, actionCloseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Also refreshes notificationTitle, which buildMessageNotification reuses after the run.
        String destinationsText = buildNotificationTitle();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIF_CHANNEL_UPLOAD");
        if (!silent) { // don't add the ticker on pause and resume
            String tickerText = destinationsText+" - "+progressText;
            builder.setTicker(tickerText);
        }
        // At 100% the bar is removed by setting its maximum to 0.
        if (progress < 100) {
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, false);
        }
        builder.setContentTitle(destinationsText);
        builder.setContentText(text);
        builder.setSmallIcon(actionIcon);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(silent);
        builder.addAction(actionIcon2, action, pauseIntent);
        builder.addAction(DrawableIds.ic_notif_close, getText(StringResources.Upload_action_stop), closeIntent);
        // 2 is NotificationCompat.PRIORITY_MAX, which takes effect where notification channels are
        // not used.
        builder.setPriority(2);

        Notification notification = builder.build();

        // The channel's importance is fixed by whichever call creates it first. Recreating it with
        // IMPORTANCE_DEFAULT in buildMessageNotification does not lower it.
        // The service's own manager: the app's is set only while the camera screen runs.
        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager != null) {
                String channelName = getString(StringResources.Upload);
                NotificationChannel channel = new NotificationChannel("NOTIF_CHANNEL_UPLOAD", channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }

        return notification;
    }

    /**
     * Records errorCode on the file row and broadcasts it. When deletePart is set and a cloud
     * client exists, the code is also passed to the uploader: 0 stays 0, 2 or 3 become -2, and any
     * other code becomes -1, so 8, for example, maps to -1.
     */
    final void finalizeUpload(long fileId, String filePath, int errorCode, boolean deletePart) {
        AppUtil.log("finalizeUpload: " + fileId + ", " + errorCode + ", " + filePath);
        database.setUploadCode(fileId, errorCode);

        if (deletePart && cloudClient != null) {
            // map the upload result to a cloud status code
            int cloudCode;
            if (errorCode == 0) {
                cloudCode = 0;
            } else if (errorCode == 2 || errorCode == 3) {
                cloudCode = -2;
            } else {
                cloudCode = -1;
            }
            cloudClient.getUploader().setStatusCode(cloudCode);
        }
        broadcastStatus(filePath, errorCode);
    }

    /**
     * Deletes one split part by name from the Upload folder; a missing folder is logged and a
     * missing part is ignored.
     */
    private void deleteVideoPart(String filePath) {
        if (uploadFolder == null) {
            AppUtil.log("upload folder null for deleteVideoPart: " + filePath);
            return;
        }
        DocumentFile file = uploadFolder.findFile(filePath);
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Builds a dismissible result notification titled with the last destination title, or the
     * generic upload label when no title was built; callers post it on id 101.
     */
    Notification buildMessageNotification(int status, int statusIcon) {

        String title;
        if (!TextUtils.isEmpty(notificationTitle)) {
            title = notificationTitle;
        } else {
            title = getString(StringResources.Upload);
        }
        CharSequence text = getText(status);
        AppUtil.log("getNotification: " + text);

        // remove the progress notification before showing the result
        stopForeground(true);
        // cancelAll also removes an earlier result notification, so only the newest one remains.
        notificationManager.cancelAll();

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Voyager.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(UploadService.this, "NOTIF_CHANNEL_UPLOAD");
        builder.setContentTitle(title);
        builder.setTicker(title+" - "+getText(status));
        builder.setContentText(text);
        builder.setSmallIcon(statusIcon);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        // 0 is PRIORITY_DEFAULT, below the level of the progress notification.
        builder.setPriority(0);

        Notification notification = builder.build();

        if (Build.VERSION.SDK_INT >= 26) {
            if (notificationManager != null) {
                String channelName = getString(StringResources.Upload);
                NotificationChannel channel = new NotificationChannel("NOTIF_CHANNEL_UPLOAD", channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }

        return notification;
    }

    @Override
    public void onFinished() {

        if (currentUpload.fileType != 1) { // photos are uploaded whole, without split parts
            deleteVideoPart(currentUpload.namePrefix + partIndex);
        }

        if (!aborted) {

            notificationManager.notify(102, buildProgressNotification(true));

            // For example, with 3 parts, finishing part 2 sends namePrefix + 3, and finishing part
            // 3 finishes the item.
            if (partIndex < totalParts) { // upload next part
                partIndex++;
                uploadFile(currentUpload.namePrefix + partIndex);
            } else { // update db, end async object

                // An item deleted after upload gets no success code written; a file totals
                // broadcast goes out instead. Overlays are neither deleted nor recorded.
                if (currentUpload.deleteAfterUpload) {
                    FileManager.deleteRecording(currentUpload.fileId, this);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("localbroadcast.file_totals"));
                } else if (!currentUpload.overlay) {
                    finalizeUpload(currentUpload.fileId, currentUpload.filePath, 0, true);
                }

                finalizeSuccess();
            }
        } else {
            // A part that finishes after the run was aborted ends it with code 3; finalizeError
            // returns early if an error was already handled.
            finalizeError(3, true);
        }
    }

    @Override
    public void onStatus(int statusCode) {
        AppUtil.log("onUploadError: " + statusCode + ", " + currentUpload.namePrefix + partIndex);

        if ((statusCode > 0) && (statusCode < 10)) { // retry uploads rejected because of connection error
            uploadFile(currentUpload.namePrefix + partIndex); // retry the same part
        } else {
            // show error and finalize queue
            if (statusCode >= 10) { // for unknown errors
                statusCode = -1;
            }
            int statusMessage;
            switch (statusCode) {
                case -3:
                    statusMessage = StringResources.upldet_unauthorized;
                    break;
                case -2:
                    statusMessage = StringResources.upldet_visib_limit;
                    break;
                default:
                    statusMessage = StringResources.upldet_generic_failure;
            }
            notificationManager.notify(101, buildMessageNotification(statusMessage, DrawableIds.ic_upload_err));
            finalizeError(statusCode, true);
        }
    }

    @Override
    public void onFailed(int statusCode) { // cloud api errors

         AppUtil.log("onUploadCloudError: " + statusCode + ", " + currentUpload.namePrefix + partIndex);
        // -3: retry from the first part
        // -1: stop and retry later
        // other errors: retry the same part
        boolean showErrorMessage = false;

        switch (statusCode) {
            case -3:
                partIndex = 1; // retry from part 1 for this error
                break;
            case -1:
                showErrorMessage = true;
                break;
        }

        if (showErrorMessage) {
            notificationManager.notify(101, buildMessageNotification(StringResources.upldet_generic_failure, DrawableIds.ic_upload_err));
            finalizeError(statusCode, true);
        } else {
            // Every code other than -1 ends up here; for example, -3 on part 4 restarts the item
            // at part 1.
            uploadFile(currentUpload.namePrefix + partIndex); // retry the same part
        }
    }

    // Adjust upload delay based on upload API response
    public static int adjustUploadDelay(boolean status) {

        if (status) {
            if (uploadDelay > 1000) {
                if (retryCount < 5) {
                    retryCount++;
                } else {
                    retryCount = 0;
                    uploadDelay /= 2;
                    AppUtil.log("reducing upload delay to " + uploadDelay);
                }
            }
            return 0;
        } else {
            retryCount = 0;
            if (uploadDelay < 128000) {
                uploadDelay *= 2; // if error persists, we hit 128 seconds in 7 attempts
                AppUtil.log("increasing upload delay to " + uploadDelay);
                return -2;
            }
            return -1;
        }
    }

    /**
     * The event name checks overlay first, then fileType 1 for a photo, and otherwise uses video;
     * rescued is 1 when a rescue path was given.
     */
    private void trackUploadInit(UploadItem item, String rescuePath, String initMethod) {
        String eventName;
        if (item.overlay) {
            eventName = "upload_overlay_init";
        } else if (item.fileType == 1) {
            eventName = "upload_photo_init";
        } else {
            eventName = "upload_video_init";
        }
        int rescued = ((rescuePath != null) && (rescuePath.length() > 0)) ? 1 : 0;
        AnalyticsEvents.logEventDetailed(eventName, initMethod, item.destination, item.size, item.gps, rescued);
    }

    /**
     * Uses the same naming as trackUploadInit with a success suffix, logging destination, size and
     * the gps value.
     */
    private void trackUploadSuccess(UploadItem item) {
        String eventName;
        if (item.overlay) {
            eventName = "upload_overlay_success";
        } else if (item.fileType == 1) {
            eventName = "upload_photo_success";
        } else {
            eventName = "upload_video_success";
        }
        AnalyticsEvents.logEventWithContent(eventName, item.destination, item.size, item.gps);
    }

    /**
     * isPassenger marks queued items ended by another item's error and is logged as 1 or 0.
     */
    private void trackUploadError(UploadItem item, int errorCode, boolean isPassenger) {
        String eventName;
        if (item.overlay) {
            eventName = "upload_overlay_error";
        } else if (item.fileType == 1) {
            eventName = "upload_photo_error";
        } else {
            eventName = "upload_video_error";
        }
        int passenger = isPassenger ? 1 : 0;
        AnalyticsEvents.logEventWithPassengers(eventName, item.destination, item.size, errorCode, passenger);
    }

    /**
     * One queued upload, built from the start intent's extras plus the file's database row. As an
     * inner class it reads the service's database and preferences, so it must be built after
     * onCreate.
     */
    class UploadItem {
        /**
         * Part names are namePrefix followed by the part number; for example, clip.mp4 gives
         * clip.mp4_1, clip.mp4_2.
         */
        public UploadItem(Context context, long fileId, String filePath, boolean overlay, String initMethod, String destination) {

            this.fileId = fileId;
            this.filePath = filePath;
            this.fileName = FileManager.getFileName(this.filePath);
            this.overlay = overlay;
            this.initMethod = initMethod;
            this.destination = destination;

            // query files table for saved fileType and previousUploadCode
            Cursor fileCursor = database.queryFile(this.fileId);
            // Without a matching row, fileType, previousUploadCode and gps stay 0 (so the item is
            // treated as a video), and mediaUri stays empty.
            if ((fileCursor != null) && (fileCursor.getCount() > 0)) {
                fileType = fileCursor.getInt(fileCursor.getColumnIndex("fileType"));
                previousUploadCode = fileCursor.getInt(fileCursor.getColumnIndex("previousUploadCode"));
                gps = fileCursor.getInt(fileCursor.getColumnIndex("gps"));
                mediaUri = fileCursor.getString(fileCursor.getColumnIndex("mediaUri"));
            }
            if(fileCursor != null) {
                fileCursor.close();
            }

            // Overlays are never deleted after upload; photos and videos each follow their own
            // preference.
            if (overlay) {
                deleteAfterUpload = false;
            } else if (fileType == 1) {
                deleteAfterUpload = preferences.getBoolean("photo_upload_delete", Voyager.deleteAfterUploadDefault);
            } else {
                deleteAfterUpload = preferences.getBoolean("video_upload_delete", Voyager.deleteAfterUploadDefault);
            }

            // mediaUri and useDocumentApi are field initializers, which Java runs before this
            // constructor body. With a storage root set, the file is reached through its media
            // URI; otherwise it is reached through filePath.
            if (useDocumentApi) {
                docFile = DocumentFile.fromSingleUri(context, Uri.parse(mediaUri));
            } else {
                docFile = DocumentFile.fromFile(new File(this.filePath));
            }
            if (docFile != null) {
                // Feeds the progress totals and analytics, and stays 0 when docFile is null.
                size = docFile.length();
            }

            // prefix for the names of the split parts
            namePrefix = fileName + "_";
        }

        String mediaUri = "";
        /**
         * Evaluated once, when the item is built.
         */
        boolean useDocumentApi = StorageManager.getInstance().isRootSet();

        DocumentFile docFile;
        long size = 0;

        long fileId;

        String filePath;
        String fileName;
        int fileType;

        boolean overlay;
        String initMethod;
        String destination;
        boolean deleteAfterUpload;
        int previousUploadCode;
        int gps;
        // manage multipart uploads
        String namePrefix;

        /**
         * Two items are equal when id, path, overlay flag and destination all match;
         * onStartCommand relies on this to drop duplicate intents.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof UploadItem) && ((UploadItem) o).fileId == fileId
                    && TextUtils.equals(((UploadItem) o).filePath, filePath)
                    && ((UploadItem) o).overlay == overlay
                    && TextUtils.equals(((UploadItem) o).destination, destination);
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int the way Long.hashCode does; equal items share
            // fileId, so they share the hash.
            return (int) (fileId ^ (fileId >>> 32));
        }
    }

    // manage upload notifications state
    private static final String ACTION_PAUSE = "com.taldevio.upload.action.pause";
    private static final String ACTION_RESUME = "com.taldevio.upload.action.resume";
    /**
     * These actions come back to onStartCommand from the notification buttons, not from
     * buildUploadIntent.
     */
    private static final String ACTION_STOP = "com.taldevio.upload.action.stop";

    /**
     * Created with the instance, before onCreate registers it for localbroadcast.stop_app.
     */
    private final BroadcastReceiver stopReceiver = new UploadStopReceiver(this);

    @Override
    public void onDestroy() {
        // Setting aborted makes late task callbacks take the error path. The stop receiver and
        // progress notification 102 are then removed.
        super.onDestroy();
        AppUtil.log("UploadService onDestroy");
        instance = null;
        aborted = true;
        paused = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        stopForeground(true);
        notificationManager.cancel(102);
    }

    // size of one uploaded part, used for progress
    private static final long uploadPartSize = 512 * 1024;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    /**
     * Builds the start intent that onStartCommand reads, or returns null when the destination is
     * custom and no server URL is saved, so callers must check for null. An empty destination is
     * filled from the photo or video preference, chosen by whether the extension is jpg.
     */
    public static Intent buildUploadIntent(Context context, long fileId, String fileName, String rescuePath, boolean overlay, int uploadedParts, String initMethod, String destination) {

        // Overlays always go to "taldevio", whatever destination was passed.
        if (overlay) {
            destination = "taldevio";
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (TextUtils.isEmpty(destination)) {
                String type = FileManager.getExtension(fileName);
                destination = type.equals("jpg") ? preferences.getString("photo_upload_dest", Voyager.uploadDestDefault) : preferences.getString("video_upload_dest", Voyager.uploadDestDefault);
            }
            if (destination.equals("custom") && TextUtils.isEmpty(preferences.getString("upload_server_url", ""))) {
                AppUtil.log("no custom server URL defined for uploading " + fileName);
                return null;
            }
        }

        // start upload service with intent params
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("id", fileId);
        intent.putExtra("file_path", fileName);
        intent.putExtra("rescue_path", rescuePath);
        intent.putExtra("overlays", overlay);
        intent.putExtra("uploaded_parts", uploadedParts);
        intent.putExtra("init_method", initMethod);
        intent.putExtra("destination", destination);
        return intent;
    }

    /**
     * Sends the folder name, bare file name and status as a local broadcast through the
     * application context, so it needs no service instance.
     */
    public static void broadcastStatus(String fileName, int status) {
        Intent intent = new Intent("localbroadcast.upload_status");
        intent.putExtra("folder", FileManager.getParentFolderName(fileName));
        intent.putExtra("file", FileManager.getFileName(fileName));
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(DRApp.getAppContext()).sendBroadcast(intent);
    }
}
