/*
 * Runs one Android Camera and MediaRecorder to take timed photo series and video recorded as a
 * chain of segments, turning each capture into a file, a database row, an optional subtitle file
 * and an optional upload request. initializeCamera opens the camera with photo parameters and
 * starts the preview. startPhotoCapture goes through snapFocusedPicture and snapPicture to
 * pictCallback, which saves the JPEG and then either resumes video or rebuilds the preview.
 * startVideoCapture calls initializeVideo, which on a new recorder first runs
 * initializeVideoQuality to apply video parameters and unlock the camera, and then starts
 * recording. stopVideoRecording renames the temporary file, registers the segment and locks the
 * camera again through releaseMediaRecorder. Most of this state is shared in fields: the in-video
 * flag, the one-shot retry flags, set numbers and counters, and the GPS and sensor sequence
 * strings.
 */
package com.taldevio.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.widget.Toast;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.services.UploadService;
import com.taldevio.threads.LocationThread;
import com.taldevio.tracking.TrackingHandler;
import com.taldevio.util.FileHelper;
import com.taldevio.util.FormatHelper;
import com.taldevio.util.GpsHelper;
import com.taldevio.util.Helper;
import com.taldevio.util.NetworkHelper;
import com.taldevio.util.UiHelper;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CameraRecorder {
    /**
     * File-type codes handed to the database and to NetworkHelper.uploadOK; photos use PHOTO_FILE,
     * new video rows are stored as TEMPVIDEO_FILE, and VIDEO_FILE is used for video set numbering
     * and upload checks.
     */
    public static final int ANYVIDEO_FILE = 4;
    public static final int ANY_FILE = 5;
    /**
     * CAPTURE_MODE_MANUAL opens a new set (new set number, folders, analytics event, start toast
     * and notification); CAPTURE_MODE_AUTO records the next segment of the current set and skips
     * all of that.
     */
    public static final int CAPTURE_MODE_AUTO = 2;
    public static final int CAPTURE_MODE_MANUAL = 1;
    /**
     * Sentinel given to the set sequence counters when a capture series stops; once a counter
     * holds it, the increments in pictCallback and stopVideoRecording leave it as is, so the last
     * file of a series is passed to uploadOK with this value.
     */
    public static final int LAST_SEQ = 101010;
    public static final int PHOTO_FILE = 1;
    /**
     * Reasons passed to stopVideoRecording. RESCUE and ACCEL count as a rescue, so even short
     * clips are kept and handed to the rescue or upload path; MAXDURATION takes the configured
     * length instead of the measured one; the reason ends up in previousRecordingStop.
     */
    public static final int RECORDING_STOPPEDBY_ACCEL = 5;
    public static final int RECORDING_STOPPEDBY_BATTERY = 9;
    public static final int RECORDING_STOPPEDBY_CALL = 8;
    public static final int RECORDING_STOPPEDBY_MAXDURATION = 3;
    public static final int RECORDING_STOPPEDBY_MIC = 7;
    public static final int RECORDING_STOPPEDBY_NEUTRAL = 0;
    public static final int RECORDING_STOPPEDBY_PHOTO = 2;
    public static final int RECORDING_STOPPEDBY_REINIT = 6;
    public static final int RECORDING_STOPPEDBY_RESCUE = 4;
    public static final int RECORDING_STOPPEDBY_STORAGE_LIMIT = 10;
    public static final int RECORDING_STOPPEDBY_VIDEO = 1;
    public static final int TEMPVIDEO_FILE = 3;
    public static final int VIDEO_FILE = 2;
    /**
     * Static names that can be read without an instance; the folder names are set when a series
     * starts and set back to "" when it stops, and sCurrentVideoTempFilename is the ".tmp" file
     * the recorder writes until stopVideoRecording renames it.
     */
    public static String sCurrentTempVideoFolder = "";
    public static String sCurrentPhotoFolder = "";
    public static String sCurrentVideoTempFilename = "";
    private final Handler mHandler;
    private final DRApp app;
    private final SharedPreferences settings;
    private final Context mContext;
    public String mDefaultVideoTitle = "";
    /**
     * Per-sample sequences for the current segment, read as entries each followed by ';' because
     * stopVideoRecording drops each string's last character; they are cleared when recording
     * starts, stored with the video row, and createSrtFile splits speed, elevation, latitude and
     * longitude to index them by second.
     */
    public String latSeq = "";
    public String lonSeq = "";
    public String speedSeq = "";
    public String elevSeq = "";
    public String accelxSeq = "";
    public String accelySeq = "";
    public String accelzSeq = "";
    public String degreeSeq = "";
    /**
     * Both are set to zero each time a recording segment starts.
     */
    public long mLastUpdateVideoGps = 0;
    public long mTotalDiffUpdateVideoGps = 0;
    /**
     * Cleared every time stopVideoRecording runs, whether or not a recorder exists.
     */
    public boolean accelEventDetected = false;
    /**
     * True from the autoFocus request in snapFocusedPicture until snapPicture runs; focusCallback
     * takes a picture only while it is set, so a late focus callback cannot shoot twice.
     */
    public boolean mPhotoFocusStarted = false;
    /**
     * Preview size; zero means the surface size is not known yet and makes initializeCamera return
     * with no camera. determinePreviewSize swaps the values for the closest supported size once,
     * guarded by previewSizeComputed.
     */
    public int mSuppPreviewWidth = 0;
    public int mSuppPreviewHeight = 0;
    public boolean previewSizeComputed = false;
    /**
     * mVideoOn tells pictCallback and rescueVideo whether video should continue; mInVideo is true
     * only between a successful MediaRecorder.start and the next stopVideoRecording and blocks a
     * second start; mCapturePhoto makes restartVideoCapture take a photo instead of recording and
     * is cleared after each photo.
     */
    public boolean mVideoOn = false;
    public boolean mPhotoOn = false;
    public boolean mInVideo = false;
    public boolean mCapturePhoto = false;
    /**
     * One-shot retry flag for video failures: true allows one more attempt, it is set false just
     * before that attempt and back to true when the second failure gives up. While false,
     * initializeVideo skips CamcorderProfile and setVideoCameraParams follows the
     * "camera_mode_fallback" preference.
     */
    public boolean retryVideoOnError = true;
    public Camera mCamera;
    public MediaRecorder mMediaRecorder;
    /**
     * Stays -1 until a segment has been stopped and renamed; after that it holds the last stop
     * reason, or RECORDING_STOPPEDBY_CALL when a call was active.
     */
    public int previousRecordingStop = -1;
    private String mQuality;
    private int mQualityFps;
    private int mQualityBps;
    private int mVideoLength;
    private int mQualityFormat;
    private int mQualityEncoder;
    private String mVideoRes;
    private String mPhotoRes;
    /**
     * mCameraParams is the parameter object that the photo and video setup methods edit and then
     * push with setParameters; the retry paths assign mCameraParamsPrevious back to it before
     * building a reduced set.
     */
    private Camera.Parameters mCameraParams;
    private Camera.Parameters mCameraParamsPrevious;
    /**
     * Made once from the first parameters read in initializeCamera; it chooses the optimal preview
     * size and builds the preference lists.
     */
    private CameraDefaults mCameraDefaults;
    /**
     * Filled by initializeVideoQuality from either the custom preferences or a CamcorderProfile;
     * initializeVideo uses them when it configures the recorder by hand, and mVideoRes feeds the
     * resolution stored with each video.
     */
    private int mQualityWidth;
    private int mQualityHeight;
    private String mQualityExt;
    /**
     * Names for the current segment, set in initializeVideo before each start: one generated base
     * name gets the container extension, ".srt" and ".tmp", and mVideoFileWithPath is the final
     * name inside the temp video folder.
     */
    private String mVideoFilename;
    private String mVideoSrtname;
    private long mVideoStartTime;
    /**
     * True from takePicture until pictCallback runs; releaseCamera waits one second when it finds
     * it set.
     */
    private boolean mCapturingPhoto = false;
    /**
     * Set only when the "cont_auto" focus preference was applied, so startVideoCapture issues an
     * autoFocus call after the recorder starts.
     */
    private boolean mIsContAutoFocus = false;
    private String mVideoFileWithPath;
    /**
     * Set numbers come from dbHelper.getNextSetNr when a photo series or manual video starts; the
     * sequence counters start at 0 and count files within the set.
     */
    private int mVideoSetNr;
    private int mPhotoSetNr;
    private int mVideoSetSeq = 0;
    private int mPhotoSetSeq = 0;
    /**
     * Folder paths under Voyager.cardPathPref chosen when a series starts; videos are written and
     * registered in the temp folder, and mCurrentVideoPath is only handed to the rescue and upload
     * calls.
     */
    private String mCurrentTempVideoPath;
    private String mCurrentVideoPath;
    private String mCurrentPhotoPath;
    /**
     * First takePicture failure only clears this flag; a second failure in a row resets the camera
     * and turns photo mode off; each delivered picture sets it back to true.
     */
    private boolean mRetryPhotoOnError = true;
    /**
     * Receives the JPEG bytes, writes them to a generated name in the photo folder, adds a
     * database row, may start an upload and a location lookup, notifies listeners and the media
     * scanner, and then resumes video or rebuilds the photo preview, since takePicture leaves the
     * preview stopped.
     */
    private final Camera.PictureCallback pictCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Helper.writeDebug("onPictureTaken");
            // Cleared first so a releaseCamera running from here on does not wait for this
            // capture.
            mCapturingPhoto = false;
            try {
                String photoName = FileHelper.generateFileName(mPhotoSetNr, app.lat, app.lon) + ".jpg";
                int isGps = 0;
                // A fix counts only when either coordinate is non-zero; lat 0.0 and lon 12.5 give
                // isGps 1, while exactly 0,0 is treated as no fix.
                if (app.lat != 0.0 || app.lon != 0.0) isGps = 1;
                final String photoPathFile = mCurrentPhotoPath + "/" + photoName;
                FileOutputStream outStream = new FileOutputStream(photoPathFile);
                if (outStream != null) {
                    try {
                        outStream.write(data);
                        outStream.close();
                        Helper.writeDebug("photo taken: " + photoPathFile);
                        // Only the code 2 starts UploadService below; the set sequence lets the
                        // upload check treat the final photo (LAST_SEQ) differently.
                        int uploadOK = NetworkHelper.uploadOK(PHOTO_FILE, photoPathFile, mPhotoSetSeq, false, mContext);
                        // Photos are stored with length 0 and the resolution swapped to match
                        // device orientation, plus the current elevation, formatted accelerometer
                        // axes and heading; the returned row id ties the upload, location lookup
                        // and media URI to this photo.
                        final long photoFileId = app.dbHelper.add(mPhotoSetNr, getRealRes(mPhotoRes), 0, PHOTO_FILE, mCurrentPhotoPath, photoName, "", isGps, uploadOK, "", "", "", app.elev, FormatHelper.formatAccel(app.accelxyz[0]), FormatHelper.formatAccel(app.accelxyz[1]), FormatHelper.formatAccel(app.accelxyz[2]), app.degree + "", "");
                        // For DRApp.sAppType 2 with photo initialized the upload is forced to code
                        // 2 and TrackingHandler.callUrl reports the capture with the device id.
                        if (DRApp.sAppType == 2 && app.isPhotoInitialized()) {
                            uploadOK = 2;
                            TrackingHandler.callUrl("http://tracking.example/in/photo?status=capture&device_id=" + app.getDeviceId_2());
                        }
                        if (uploadOK == 2) {
                            mContext.startService(UploadService.getUploadIntent(mContext, photoFileId, photoPathFile, "", settings.getBoolean("photo_upload_delete", Voyager.photoUploadDeletePrefDef), false, false));
                        }
                        // The location lookup needs both the "location" preference and a network
                        // connection at this moment.
                        if (settings.getBoolean("location", Voyager.locationPrefDef) && NetworkHelper.isOnline(mContext, true)) {
                            new LocationThread(mContext, photoFileId, mCurrentPhotoPath, photoName);
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("localbroadcast.file_totals"));
                        // Message 11 reaches the handler one second after the photo is saved.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(11), 1000);
                        // Scanning is asynchronous; the completion stores the media URI in the
                        // row's "mediaUri" field, and with "photo_thumbs" on also sends
                        // ACTION_MEDIA_SCANNER_SCAN_FILE for that URI. A null URI leaves the row
                        // unchanged.
                        MediaScannerConnection.scanFile(mContext, new String[]{photoPathFile}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (uri == null) return;
                                app.dbHelper.updateTextField(photoFileId, "mediaUri", uri.toString());
                                if (settings.getBoolean("photo_thumbs", Voyager.photoThumbsPrefDef)) {
                                    final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    scanIntent.setData(uri);
                                    mContext.sendBroadcast(scanIntent);
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        Helper.writeDebug("photo exception: " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        outStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                Helper.writeDebug("photo file exception: " + e.getMessage());
            } catch (IOException e) {
                Helper.writeDebug("photo IO exception: " + e.getMessage());
            }
            // Runs even when writing the file failed, so sequence numbers advance per shot taken;
            // after stopPhotoCapture the value stays at LAST_SEQ.
            if (mPhotoSetSeq != LAST_SEQ) mPhotoSetSeq++;
            // Video resumes in manual mode only for the first photo after app start (opening a new
            // set); otherwise it continues the current set.
            if (mVideoOn) {
                if (app.newAppStart) {
                    startVideoCapture(CAPTURE_MODE_MANUAL);
                } else {
                    startVideoCapture(CAPTURE_MODE_AUTO);
                }
            } else {
                initializeCamera(false);
            }
            // Cleared after the first photo so later photos resume video in AUTO mode.
            app.newAppStart = false;
            mCapturePhoto = false;
            mRetryPhotoOnError = true;
        }
    };
    /**
     * The success flag is ignored, so a failed focus still takes the picture as long as
     * snapFocusedPicture started the request.
     */
    public Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Helper.writeDebug("onAutoFocus");
            if (mPhotoFocusStarted) {
                Helper.writeDebug("focused photo");
                snapPicture();
            }
        }
    };
    /**
     * Only logs; recording continues whatever the focus result.
     */
    public Camera.AutoFocusCallback videoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Helper.writeDebug("onVideoAutoFocus: " + success);
        }
    };
    /**
     * Unknown and server-died errors show a toast and rebuild the camera from scratch; every other
     * error code is only logged.
     */
    private final Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Helper.writeDebug("camera onError: " + error);
            if (error == Camera.CAMERA_ERROR_UNKNOWN || error == Camera.CAMERA_ERROR_SERVER_DIED) {
                Toast.makeText(mContext, R.string.Camera_err, Toast.LENGTH_LONG).show();
                initializeCamera(true);
            }
        }
    };
    private final MediaRecorder.OnInfoListener videoInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };
    /**
     * Recorder errors first stop the segment, which keeps what was recorded. With low memory or
     * with the retry already used, the flag is reset, recorder released, camera rebuilt, the video
     * notification turned off and a FlurryAgent error logged; otherwise it waits one second, marks
     * the retry as used and restarts with a fresh recorder.
     */
    private final MediaRecorder.OnErrorListener videoErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Helper.writeDebug("mediaRecorder onError: " + what + ", " + extra);
            stopVideoRecording(RECORDING_STOPPEDBY_NEUTRAL);
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            boolean isLowMemory = mi.lowMemory;
            if (isLowMemory || !retryVideoOnError) {
                retryVideoOnError = true;
                releaseMediaRecorder();
                initializeCamera(true);
                showVideoNotif(false, true);
                String bckgrString = "";
                if (DRApp.bckgrMode) bckgrString = "_backgr";
                // The error id joins user name, quality, codec, oriented resolution, a background
                // suffix, segment length, free memory, low-memory flag and both recorder codes
                // with "_", with the device model as the message.
                FlurryAgent.onError("videoErrorListener", settings.getString("taldevio_username", "") + "_" + settings.getString("video_quality", Voyager.videoQualityPrefDef) + "_" + settings.getString("video_codec", Voyager.videoCodecPrefDef) + "_" + getRealRes(mVideoRes) + bckgrString + "_" + mVideoLength + "_" + mi.availMem + "_" + isLowMemory + "_" + what + "_" + extra, Build.MODEL);
            } else {
                Helper.writeDebug("2nd chance");
                try {
                    // Blocks the thread delivering the callback for one second before the second
                    // attempt.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                retryVideoOnError = false;
                restartVideoCapture(true);
            }
        }
    };

    /**
     * Keeps app, context, handler and default shared preferences; the camera is not opened here,
     * so initializeCamera must run once the preview size is known.
     */
    public CameraRecorder(DRApp a, Context c, Handler h) {
        app = a;
        mContext = c;
        mHandler = h;
        settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        app.buildCamModeParamsList();
    }

    /**
     * Writes one SubRip entry per whole recorded second into the temp folder under mVideoSrtname.
     * The clock starts from a Calendar parsed from the file name and advances one second before
     * formatting, so the first entry shows start plus 1 s. Entries carry speed, time, elevation
     * and lat/lon when GPS data exists, otherwise time only, each with an optional signature.
     * Rescued clips skip the media scan.
     */
    private void createSrtFile(long videoFileId, boolean isRescue) {
        String time1, time2;
        String ret = "";
        String unit = settings.getString("unit", Voyager.unitPrefDef);
        // "".split(";") gives one empty element, so the check seqs.length > 1 below requires at
        // least two speed samples before the GPS layout is used.
        String seqs[] = speedSeq.split(";");
        String elevs[] = elevSeq.split(";");
        String lats[] = latSeq.split(";");
        String lons[] = lonSeq.split(";");
        String srtPath = mCurrentTempVideoPath + "/" + mVideoSrtname;
        Calendar cal = Helper.getCalendarFromFile(mVideoSrtname);
        String dateFormat = settings.getString("date_format", Voyager.dateFormatPrefDef);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat + " HH:mm:ss", Locale.US);
        FileWriter sFileWriter = null;
        try {
            sFileWriter = new FileWriter(srtPath, false);
            int videoLength = mVideoLength;
            // one subtitle entry per recorded second
            for (int i = 0; i < videoLength; i++) {
                // Entry i is numbered i + 1 and spans seconds i to i + 1; with mVideoLength 0 the
                // loop writes nothing.
                time1 = FormatHelper.getFormattedSrtTime(i);
                time2 = FormatHelper.getFormattedSrtTime(i + 1);
                sFileWriter.write("\n" + (i + 1) + "\n" + time1 + " --> " + time2);
                cal.add(Calendar.SECOND, 1);
                String time = sdf.format(cal.getTime());
                if (seqs.length > 1 && !"off".equals(settings.getString("gps_method", Voyager.gpsPrefDef))) {
                    String realSpeed = "";
                    if (seqs.length > i && !seqs[i].equals("-")) {
                        // Speeds are read as integer km/h and converted for any unit other than
                        // "m": "100" gives round(62.14) = 62 mph; a non-integer sample shows
                        // "---".
                        if (!unit.equals("m")) {
                            try {
                                realSpeed = "" + Math.round(0.621371192 * Integer.parseInt(seqs[i]));
                            } catch (NumberFormatException n) {
                                realSpeed = "---";
                            }
                        } else {
                            realSpeed = seqs[i];
                        }
                    } else realSpeed = "---";
                    String speedText;
                    if (unit.equals("m")) speedText = realSpeed + " km/h";
                    else speedText = realSpeed + " mph";
                    String realElev = "";
                    if (elevs.length > i && !elevs[i].equals("-")) {
                        try {
                            // Elevations are read as integer metres: "100" becomes 328 for "ft"
                            // and 109 for "yd"; any other unit shows the raw value with that unit.
                            if (unit.equals("ft")) realElev = "" + Math.round(3.28 * Integer.parseInt(elevs[i]));
                            else if (unit.equals("yd")) realElev = "" + Math.round(1.0936 * Integer.parseInt(elevs[i]));
                            else realElev = elevs[i];
                        } catch (NumberFormatException n) {
                            realElev = "---";
                        }
                    } else realElev = "---";
                    String elevText = realElev + " " + unit;
                    String latText, lonText;
                    // A coordinate of "0" or a missing one prints as "-".
                    if (lats.length > i && !lats[i].equals("0")) latText = lats[i];
                    else latText = "-";
                    if (lons.length > i && !lons[i].equals("0")) lonText = lons[i];
                    else lonText = "-";
                    latText = "lat: " + latText;
                    lonText = "lon: " + lonText;
                    String tmpText = speedText + "   " + time + "   " + elevText;
                    int latLonLength = tmpText.length() - latText.length();
                    lonText = String.format(Locale.US, "%1$-" + latLonLength + "s", latText) + lonText;
                    String signature = settings.getString("ovrl_subtitles_signature", Voyager.ovrlSubtitlesSignaturePrefDef);
                    if (signature.trim().length() > 0) {
                        // Right-aligns the signature on its own line to the width of the
                        // speed/time/elevation line.
                        signature = "\n" + String.format(Locale.US, "%" + tmpText.length() + "s", signature);
                    }
                    ret = "\n" + speedText + "   " + time + "   " + elevText + "\n" + lonText + signature + "\n";
                } else {
                    String signature = settings.getString("ovrl_subtitles_signature", Voyager.ovrlSubtitlesSignaturePrefDef);
                    if (signature.trim().length() > 0) {
                        signature = "\n" + signature;
                    }
                    ret = "\n" + time + signature + "\n";
                }
                sFileWriter.write(ret);
            }
            // Rescued clips stop after writing, so no media scan or "srtUri" update happens for
            // them.
            sFileWriter.flush();
            sFileWriter.close();
            if (isRescue) return;
        } catch (IOException e) {
            Helper.writeDebug("file exception - could not create srt file: " + srtPath);
            if (sFileWriter != null) {
                try {
                    sFileWriter.close();
                } catch (IOException ignored) {
                }
            }
            return;
        }
        // On completion the subtitle's media URI is stored in the video row's "srtUri" field.
        MediaScannerConnection.scanFile(mContext, new String[]{srtPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (uri == null) return;
                app.dbHelper.updateTextField(videoFileId, "srtUri", uri.toString());
            }
        });
    }

    /**
     * Picks a supported preview size close to the current mSupp values via CameraDefaults, falling
     * back to 640x480 when there is no match or the size query fails, and logs the list and choice
     * to FlurryAgent under the device model.
     */
    private void determinePreviewSize() {
        Helper.writeDebug("determinePreviewSize");
        String mapModeParam = "", mapModeText = "";
        try {
            List<Camera.Size> previewSizeList = mCameraParams.getSupportedPreviewSizes();
            mapModeParam = "supportedPreviewSize";
            for (int x = 0; x < previewSizeList.size(); x++) {
                Camera.Size size = previewSizeList.get(x);
                mapModeText += size.width + "x" + size.height + ", ";
            }
            // Cuts the trailing ", "; with an empty list this substring throws and the catch sets
            // 640x480.
            Helper.writeDebug("supported preview sizes: " + mapModeText.substring(0, mapModeText.length() - 2));
            Camera.Size previewSize = mCameraDefaults.getOptimalPreviewSize(previewSizeList, mSuppPreviewWidth, mSuppPreviewHeight);
            if (previewSize != null) {
                mSuppPreviewWidth = previewSize.width;
                mSuppPreviewHeight = previewSize.height;
            } else {
                Helper.writeDebug("optimal preview size not found, using default");
                mSuppPreviewWidth = 640;
                mSuppPreviewHeight = 480;
            }
            mapModeText += "optimal: " + mSuppPreviewWidth + "x" + mSuppPreviewHeight;
        } catch (Exception e) {
            Helper.writeDebug("getSupportedPreviewSizes failed: " + e.getMessage());
            mSuppPreviewWidth = 640;
            mSuppPreviewHeight = 480;
        }
        // The event name is still empty only when getSupportedPreviewSizes threw before it was
        // set.
        if (mapModeParam.length() == 0) {
            mapModeParam = "defaultPreviewSize";
            mapModeText = 640 + "x" + 480;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(Build.MODEL, mapModeText);
        FlurryAgent.logEvent(mapModeParam, parameters);
    }

    /**
     * Returns the rotation applied to preview, recording hint and JPEG: "ext_rev" is a fixed 180,
     * otherwise (camera-0 sensor orientation − device degree + 360) % 360. Example: sensor 90 and
     * device 270 give (90 − 270 + 360) % 360 = 180.
     */
    private int getOrientationDegrees() {
        int degree = 0, cameraDegree = 0;
        String screenLimitedDebug = "";
        String orientationPref = settings.getString("orientation", Voyager.orientationPrefDef);
        if (orientationPref.equals("ext_rev")) {
            Helper.writeDebug("getOrientationDegrees reverse external camera");
            cameraDegree = 180;
        } else {
            // In background mode there is no screen rotation, so "auto" reads gravity: the larger
            // of |x| and |y| picks the axis and its sign the direction; accel (2, −9) gives 180,
            // (9, 1) gives 90.
            if (DRApp.bckgrMode) {
                // Fixed preferences map to different degrees depending on the natural orientation:
                // "land" is 90 on a portrait-natural device and 0 on a landscape-natural one.
                boolean natPort = settings.getBoolean("natural_orientation_port", true);
                screenLimitedDebug = ", " + natPort;
                if (orientationPref.equals("auto")) {
                    if (Math.abs(app.accelxyz[0]) < Math.abs(app.accelxyz[1])) {
                        if (app.accelxyz[1] > 0) {
                            degree = 0;
                        } else {
                            degree = 180;
                        }
                    } else {
                        if (app.accelxyz[0] > 0) {
                            degree = 90;
                        } else {
                            degree = 270;
                        }
                    }
                } else if (orientationPref.equals("port")) {
                    if (natPort) {
                        degree = 0;
                    } else {
                        degree = 270;
                    }
                } else if (orientationPref.equals("port_rev")) {
                    if (natPort) {
                        degree = 180;
                    } else {
                        degree = 90;
                    }
                } else if (orientationPref.equals("land")) {
                    if (natPort) {
                        degree = 90;
                    } else {
                        degree = 0;
                    }
                } else if (orientationPref.equals("land_rev")) {
                    if (natPort) {
                        degree = 270;
                    } else {
                        degree = 180;
                    }
                }
            } else {
                // Foreground uses the display rotation directly; an unknown value leaves degree 0.
                switch (app.screenRotation) {
                    case Surface.ROTATION_0:
                        degree = 0;
                        break;
                    case Surface.ROTATION_90:
                        degree = 90;
                        break;
                    case Surface.ROTATION_180:
                        degree = 180;
                        break;
                    case Surface.ROTATION_270:
                        degree = 270;
                        break;
                }
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, cameraInfo);
            // Adding 360 keeps the value non-negative before the modulo.
            cameraDegree = (cameraInfo.orientation - degree + 360) % 360;
            Helper.writeDebug("getOrientationDegrees: " + cameraInfo.orientation + ", " + degree + ", " + cameraDegree + screenLimitedDebug);
        }
        return cameraDegree;
    }

    /**
     * Returns "WxH" turned into "HxW" when the stored frame is portrait. Foreground swaps at
     * rotations 0/180 on portrait-natural devices and 90/270 on landscape-natural ones; background
     * follows the orientation preference or, for "auto", the accelerometer. Example: "1280x720" at
     * rotation 0 on a portrait-natural device gives "720x1280". The input must contain 'x'.
     */
    private String getRealRes(String videoRes) {
        boolean isSwapped = false;
        boolean natPort = settings.getBoolean("natural_orientation_port", true);
        if (DRApp.bckgrMode) {
            String orientationPref = settings.getString("orientation", Voyager.orientationPrefDef);
            if (orientationPref.equals("auto")) {
                float accelOne, accelTwo = 0;
                if (natPort) {
                    accelOne = Math.abs(app.accelxyz[0]);
                    accelTwo = Math.abs(app.accelxyz[1]);
                } else {
                    accelOne = Math.abs(app.accelxyz[1]);
                    accelTwo = Math.abs(app.accelxyz[0]);
                }
                // Swaps when gravity lies more along the device's natural long axis, so a
                // portrait-natural phone held upright (|x| < |y|) counts as portrait.
                if (accelOne < accelTwo) {
                    isSwapped = true;
                }
                Helper.writeDebug("getRealRes " + accelOne + ", " + accelTwo + ", " + natPort + "|" + isSwapped);
            } else if (orientationPref.equals("port") || orientationPref.equals("port_rev")) {
                isSwapped = true;
                Helper.writeDebug("getRealRes pref orientation portrait");
            } else if (orientationPref.equals("land") || orientationPref.equals("land_rev")) {
                Helper.writeDebug("getRealRes pref orientation landscape");
            } else if (orientationPref.equals("ext") || orientationPref.equals("ext_rev")) {
                Helper.writeDebug("getRealRes pref orientation external landscape");
            }
        } else {
            switch (app.screenRotation) {
                case Surface.ROTATION_0:
                    if (natPort) isSwapped = true;
                    break;
                case Surface.ROTATION_90:
                    if (!natPort) isSwapped = true;
                    break;
                case Surface.ROTATION_180:
                    if (natPort) isSwapped = true;
                    break;
                case Surface.ROTATION_270:
                    if (!natPort) isSwapped = true;
                    break;
            }
            Helper.writeDebug("getRealRes " + app.screenRotation + ", " + natPort + "|" + isSwapped);
        }
        if (isSwapped == true) {
            int xPos = videoRes.indexOf('x');
            String xWidth = videoRes.substring(0, xPos);
            String yHeight = videoRes.substring(xPos + 1);
            videoRes = yHeight + "x" + xWidth;
        }
        return videoRes;
    }

    /**
     * Configures the recorder for one segment and returns true only if prepare succeeds; any false
     * return expects the caller to release the recorder and rebuild the camera. A new recorder
     * first gets quality, camera parameters and camera unlock; then come audio and video sources,
     * a profile or manual settings, output file, preview surface, listeners and orientation hint,
     * following MediaRecorder's required setter order.
     */
    private boolean initializeVideo() {
        Helper.writeDebug("initializeVideo");
        try {
            if (mMediaRecorder == null) {
                Helper.writeDebug("initialize MediaRecorder");
                try {
                    mMediaRecorder = new MediaRecorder();
                } catch (RuntimeException re) {
                    Helper.writeDebug("mediaRecorder initialization failed: " + re.getMessage());
                    return false;
                }
                // Runs only for a newly created recorder; one kept after reset() reuses the
                // earlier quality values and camera setup.
                if (!initializeVideoQuality()) {
                    Helper.writeDebug("initializeVideoQuality failed");
                    return false;
                }
            }
            // setCamera needs the camera unlocked, which initializeVideoQuality did.
            mMediaRecorder.setCamera(mCamera);
            String videoSound = settings.getString("video_sound2", Voyager.videoSoundPrefDef);
            // Background mode uses app.micOn once the mic has been used, else the "video_sound2"
            // value "bg"; foreground always takes app.micOn. Audio is never added during a call.
            boolean isMicOn = false;
            if (app.micUsed) {
                isMicOn = app.micOn;
            } else {
                isMicOn = videoSound.equals("bg");
            }
            if (!DRApp.bckgrMode) {
                isMicOn = app.micOn;
            }
            Helper.writeDebug("initializeVideo microphone: " + videoSound + ", " + app.micUsed + ", " + app.micOn);
            if (!DRApp.onCall && isMicOn) {
                Helper.writeDebug("initializeVideo setAudioSource");
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                if (DRApp.bckgrMode && app.bckgrService != null) app.bckgrService.showMic(true);
            } else {
                if (DRApp.bckgrMode && app.bckgrService != null) app.bckgrService.showMic(false);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // -1 means the recorder is configured manually instead of by a profile
            int profile = -1;
            // During the retry attempt profiles are skipped and the manual settings below are used
            // instead.
            if (!retryVideoOnError) {
                Helper.writeDebug("setProfile could not be used ");
            } else {
                if (app.overheatQualityMode) {
                    profile = Integer.parseInt(settings.getString("overheat_quality", Voyager.overheatQualityPrefDef));
                } else {
                    profile = Integer.parseInt(settings.getString("video_quality", Voyager.videoQualityPrefDef));
                }
                // LOW and HIGH need audio, so without a mic they fall back to the manual path; the
                // sized qualities without a mic switch to the time-lapse profile of the same size,
                // which sets no audio.
                switch (profile) {
                    case CamcorderProfile.QUALITY_LOW:
                        if (!DRApp.onCall && isMicOn) mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
                        else profile = -1;
                        break;
                    case CamcorderProfile.QUALITY_HIGH:
                        if (!DRApp.onCall && isMicOn) mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
                        else profile = -1;
                        break;
                    case CamcorderProfile.QUALITY_QCIF:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_QCIF));
                        }
                        break;
                    case CamcorderProfile.QUALITY_CIF:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_CIF));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_CIF));
                        }
                        break;
                    case CamcorderProfile.QUALITY_480P:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_480P));
                        }
                        break;
                    case CamcorderProfile.QUALITY_720P:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_720P));
                        }
                        break;
                    case CamcorderProfile.QUALITY_1080P:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_1080P));
                        }
                        break;
                    case CamcorderProfile.QUALITY_QVGA:
                        if (!DRApp.onCall && isMicOn) {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA));
                        } else {
                            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_QVGA));
                        }
                        break;
                    // Unknown ids, including -1 for custom quality, select the manual
                    // configuration.
                    default:
                        profile = -1;
                        break;
                }
            }
            // Manual path: the container decides the extension (3GP or otherwise MP4), then frame
            // rate, size, bitrate and encoder come from the mQuality values, and audio settings
            // are copied from app.camProfileHQ only when audio is recorded.
            if (profile == -1) {
                if (mQualityFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mQualityExt = ".3gp";
                } else {
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mQualityExt = ".mp4";
                }
                mMediaRecorder.setVideoFrameRate(mQualityFps);
                mMediaRecorder.setVideoSize(mQualityWidth, mQualityHeight);
                mMediaRecorder.setVideoEncodingBitRate(mQualityBps);
                mMediaRecorder.setVideoEncoder(mQualityEncoder);
                if (!DRApp.onCall && isMicOn) {
                    Helper.writeDebug("initializeVideo audio params: " + app.camProfileHQ.audioBitRate + ", " + app.camProfileHQ.audioChannels + ", " + app.camProfileHQ.audioSampleRate + ", " + app.camProfileHQ.audioCodec);
                    mMediaRecorder.setAudioEncodingBitRate(app.camProfileHQ.audioBitRate);
                    mMediaRecorder.setAudioChannels(app.camProfileHQ.audioChannels);
                    mMediaRecorder.setAudioSamplingRate(app.camProfileHQ.audioSampleRate);
                    mMediaRecorder.setAudioEncoder(app.camProfileHQ.audioCodec);
                }
            }
        } catch (Exception e) {
            Helper.writeDebug("initializeVideo error: " + e.toString() + " " + e.getMessage());
            return false;
        }
        // All three names share one base built from the set number and position; the recorder
        // writes ".tmp" and stopVideoRecording later renames it to mVideoFilename, so a partial
        // file never carries the final name.
        String filename = FileHelper.generateFileName(mVideoSetNr, app.lat, app.lon);
        sCurrentVideoTempFilename = filename + ".tmp";
        mVideoFilename = filename + mQualityExt;
        mVideoSrtname = filename + ".srt";
        mVideoFileWithPath = mCurrentTempVideoPath + "/" + mVideoFilename;
        mMediaRecorder.setOutputFile(mCurrentTempVideoPath + "/" + sCurrentVideoTempFilename);
        // Up to three attempts, 700 ms apart on the calling thread, to attach the preview surface
        // before giving up.
        try {
            mMediaRecorder.setPreviewDisplay(app.surfHolder.getSurface());
        } catch (Exception e) {
            Helper.writeDebug("waiting for setPreviewDisplay...");
            try {
                Thread.sleep(700);
            } catch (InterruptedException s) {
            }
            try {
                mMediaRecorder.setPreviewDisplay(app.surfHolder.getSurface());
            } catch (Exception e1) {
                Helper.writeDebug("still waiting...");
                try {
                    Thread.sleep(700);
                } catch (InterruptedException s) {
                }
                try {
                    mMediaRecorder.setPreviewDisplay(app.surfHolder.getSurface());
                } catch (Exception e2) {
                    Helper.writeDebug("setPreviewDisplay error: " + e2.getMessage());
                    return false;
                }
            }
        }
        String videoLength = settings.getString("video_length", Voyager.videoLengthPrefDef);
        String realEncoder = Helper.getArrValName(mContext, mQualityEncoder + "", R.array.video_codec, R.array.video_codec_vals);
        Helper.writeDebug(mQuality + " video file (" + getRealRes(mVideoRes) + ", " + realEncoder + ", " + mQualityFps + ", " + mQualityBps + ", " + videoLength + "): " + mVideoFileWithPath);
        mMediaRecorder.setOnErrorListener(videoErrorListener);
        mMediaRecorder.setOnInfoListener(videoInfoListener);
        try {
            // Skipped for the "ext" orientation; a rejected hint is only logged and recording
            // proceeds unrotated.
            if (!"ext".equals(settings.getString("orientation", Voyager.orientationPrefDef))) {
                mMediaRecorder.setOrientationHint(getOrientationDegrees());
            }
        } catch (RuntimeException re) {
            Helper.writeDebug("setOrientationHint exception: " + re.getMessage());
        }
        boolean isPrepared = true;
        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {
            isPrepared = false;
            Helper.writeDebug("prepare failed: " + e.getMessage());
        }
        return isPrepared;
    }

    /**
     * Reads the quality id (the overheat preference wins in overheat mode): -1 builds custom
     * values from the video preferences, any other id copies a CamcorderProfile. It then opens the
     * camera if needed, stops the preview, applies video parameters and unlocks the camera for the
     * recorder. Returns false only when the camera cannot open or a checked exception (the "stop"
     * fallback) arises.
     */
    private boolean initializeVideoQuality() throws Exception {
        Helper.writeDebug("initializeVideoQuality");
        int profile = Integer.parseInt(settings.getString("video_quality", Voyager.videoQualityPrefDef));
        if (app.overheatQualityMode) profile = Integer.parseInt(settings.getString("overheat_quality", Voyager.overheatQualityPrefDef));
        // -1 stands for the custom quality built from the individual video settings
        if (profile == -1) {
            mQuality = Helper.getQualityName(profile);
            mQualityFormat = Integer.parseInt(settings.getString("video_format", Voyager.videoFormatPrefDef));
            mQualityEncoder = Integer.parseInt(settings.getString("video_codec", Voyager.videoCodecPrefDef));
            mVideoRes = settings.getString("video_res", Voyager.videoResPrefDef);
            // "video_res" is parsed as width x height: "1280x720" gives 1280 and 720.
            int x = mVideoRes.indexOf('x');
            mQualityWidth = Integer.parseInt(mVideoRes.substring(0, x));
            mQualityHeight = Integer.parseInt(mVideoRes.substring(x + 1));
            String videoBitrate = settings.getString("video_bitrate", Voyager.videoBitratePrefDef);
            mQualityBps = CameraDefaults.getBpsFromRes(mVideoRes, videoBitrate);
            mQualityFps = CameraDefaults.getFpsFromPref(settings.getString("video_framerate", Voyager.videoFrameratePrefDef));
        } else {
            CamcorderProfile oProfile = CamcorderProfile.get(profile);
            mQuality = Helper.getQualityName(profile);
            mQualityFps = oProfile.videoFrameRate;
            mQualityBps = oProfile.videoBitRate;
            mQualityFormat = oProfile.fileFormat;
            mQualityEncoder = oProfile.videoCodec;
            mQualityWidth = oProfile.videoFrameWidth;
            mQualityHeight = oProfile.videoFrameHeight;
            mVideoRes = mQualityWidth + "x" + mQualityHeight;
            // The extension comes from the format-id to name arrays; the custom path leaves it for
            // initializeVideo to set.
            mQualityExt = "." + Helper.getArrValName(mContext, mQualityFormat + "", R.array.video_format, R.array.video_format_vals);
        }
        if (mCamera == null) {
            if (!openCamera()) return false;
        }
        try {
            Helper.writeDebug("initializeVideo stopPreview");
            mCamera.stopPreview();
            if (!"ext".equals(settings.getString("orientation", Voyager.orientationPrefDef))) {
                mCamera.setDisplayOrientation(getOrientationDegrees());
            }
            mCameraParams = mCamera.getParameters();
            mCameraParamsPrevious = mCameraParams;
            setVideoCameraParams(true, false);
            // fall back to less demanding parameter sets if the camera rejects them
            try {
                Helper.writeDebug("initializeVideo setParameters");
                mCamera.setParameters(mCameraParams);
            } catch (RuntimeException re) {
                mCameraParams = mCameraParamsPrevious;
                setVideoCameraParams(false, false);
                try {
                    mCamera.setParameters(mCameraParams);
                } catch (RuntimeException re2) {
                    mCameraParams = mCameraParamsPrevious;
                    setVideoCameraParams(true, true);
                    try {
                        mCamera.setParameters(mCameraParams);
                    } catch (RuntimeException re3) {
                        mCameraParams = mCameraParamsPrevious;
                        setVideoCameraParams(false, true);
                        mCamera.setParameters(mCameraParams);
                    }
                }
            }
        } catch (RuntimeException re) {
            Helper.writeDebug("initializeVideo camera setParameters failed: " + re.getMessage());
        } catch (Exception e) {
            Helper.writeDebug("initializeVideo exception: " + e.getMessage());
            return false;
        }
        try {
            Helper.writeDebug("camera unlock");
            // Unlocking hands the camera to MediaRecorder; releaseMediaRecorder calls lock() to
            // take it back.
            mCamera.unlock();
        } catch (RuntimeException re) {
            Helper.writeDebug("initializeVideo unlock failed: " + re.getMessage());
        }
        return true;
    }

    /**
     * Opens the default camera with up to three tries 700 ms apart on the calling thread, then
     * optionally disables the shutter sound; returns false only when every try fails.
     */
    private boolean openCamera() {
        Helper.writeDebug("openCamera");
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Helper.writeDebug("waiting for camera open... ");
            try {
                Thread.sleep(700);
            } catch (InterruptedException s) {
            }
            try {
                mCamera = Camera.open();
            } catch (RuntimeException re2) {
                Helper.writeDebug("still waiting... ");
                try {
                    Thread.sleep(700);
                } catch (InterruptedException s) {
                }
                try {
                    mCamera = Camera.open();
                } catch (RuntimeException re3) {
                    Helper.writeDebug("camera open failed: " + re3.getMessage());
                    return false;
                }
            }
        }
        if (settings.getBoolean("capture_sound_off", Voyager.captureSoundOffPrefDef)) {
            if (!refEnableShutterSound(false)) Helper.writeDebug("camera can't disable shutter sound");
        }
        return true;
    }

    /**
     * Calls the reflected method in DRApp.enableShutterSound on mCamera. Returns false when no
     * method is set, on access errors or when invoke itself throws a RuntimeException; exceptions
     * thrown inside the method are rethrown unwrapped if runtime or Error, otherwise wrapped.
     */
    private boolean refEnableShutterSound(boolean enabled) {
        if (DRApp.enableShutterSound == null) return false;
        else {
            Helper.writeDebug("refEnableShutterSound: " + enabled);
            boolean bEnabled = false;
            try {
                bEnabled = (Boolean) DRApp.enableShutterSound.invoke(mCamera, enabled);
                return bEnabled;
            } catch (RuntimeException e) {
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(ex);
            } catch (IllegalAccessException iae) {
                Helper.writeDebug("enableShutterSound error: " + iae.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Invokes the reflected static method in DRApp.hasProfile with the quality id; false when it
     * is not set or not accessible, with the same rethrow rules for exceptions from inside the
     * call.
     */
    public static boolean refHasProfile(int quality) {
        if (DRApp.hasProfile == null) return false;
        boolean available = false;
        try {
            available = (Boolean) DRApp.hasProfile.invoke(null, quality);
            return available;
        } catch (RuntimeException e) {
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(ex);
        } catch (IllegalAccessException iae) {
            return false;
        }
        return false;
    }

    /**
     * Edits only mCameraParams, so it must run before setParameters to take effect; nothing
     * happens when the reflected method is not set.
     */
    private void refSetRecordingHint(boolean hint) {
        if (DRApp.setRecordingHint != null) {
            try {
                DRApp.setRecordingHint.invoke(mCameraParams, hint);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(ex);
            } catch (IllegalAccessException iae) {
                Helper.writeDebug("setRecordingHint error: " + iae.getMessage());
            }
        }
    }

    /**
     * Same pattern as the recording hint, applied to stabilization on mCameraParams.
     */
    private void refSetVideoStabilization(boolean toggle) {
        if (DRApp.setVideoStabilization != null) {
            Helper.writeDebug("refSetVideoStabilization: " + toggle);
            try {
                DRApp.setVideoStabilization.invoke(mCameraParams, toggle);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(ex);
            } catch (IllegalAccessException iae) {
                Helper.writeDebug("refSetVideoStabilization error: " + iae.getMessage());
            }
        }
    }

    /**
     * For any camera mode other than "auto", applies that mode's stored scene, white balance,
     * exposure compensation and antibanding values from app.cameraModeParams, skipping each value
     * equal to "no"; withSceneMode false leaves the scene untouched for the reduced fallback.
     */
    private void setCommonCameraParams(boolean withSceneMode) {
        Helper.writeDebug("setCommonCameraParams: " + withSceneMode);
        String cameraMode = settings.getString("camera_mode", Voyager.cameraModePrefDef);
        String commonParams = "setCommonCameraParams " + cameraMode + ": ";
        if (!cameraMode.equals("auto")) {
            if (withSceneMode) {
                String scenePref = app.cameraModeParams.get(cameraMode).get("scene_mode");
                if (!scenePref.equals("no")) mCameraParams.setSceneMode(scenePref);
                commonParams += "scene=" + scenePref + ", ";
            }
            String whiteBalPref = app.cameraModeParams.get(cameraMode).get("white_balance");
            if (!whiteBalPref.equals("no")) mCameraParams.setWhiteBalance(whiteBalPref);
            commonParams += "white_balance=" + whiteBalPref + ", ";
            String exposurePref = app.cameraModeParams.get(cameraMode).get("exposure");
            if (!exposurePref.equals("no")) mCameraParams.setExposureCompensation(Integer.parseInt(exposurePref));
            commonParams += "exposure_compensation=" + exposurePref + ", ";
            String antibandingPref = app.cameraModeParams.get(cameraMode).get("antibanding");
            if (!antibandingPref.equals("no")) mCameraParams.setAntibanding(antibandingPref);
            commonParams += "antibanding=" + antibandingPref;
            Helper.writeDebug(commonParams);
        }
    }

    /**
     * Adds GPS EXIF only with a non-zero fix; an elevation of "-" or unparsable text becomes
     * altitude 0.
     */
    private void setGpsExifParams() {
        if (app.lat != 0.0 || app.lon != 0.0) {
            double alt = 0;
            if (!app.elev.equals("-")) {
                try {
                    alt = Double.parseDouble(app.elev);
                } catch (NumberFormatException n) {
                }
            }
            Helper.writeDebug("setGpsExifParams: " + app.gpsProvider + ", " + app.gpsTimestamp + ", " + app.lat + ", " + app.lon + ", " + alt);
            mCameraParams.setGpsProcessingMethod(app.gpsProvider);
            mCameraParams.setGpsTimestamp(app.gpsTimestamp);
            mCameraParams.setGpsLatitude(app.lat);
            mCameraParams.setGpsLongitude(app.lon);
            mCameraParams.setGpsAltitude(alt);
        }
    }

    /**
     * Builds photo parameters without applying them: JPEG, recording hint off, picture size parsed
     * from mPhotoRes "WxH", JPEG quality 90 and common parameters with scene mode. When a preview
     * size is requested and setPreviewSize throws, the picture size is used as preview size.
     */
    private void setPhotoCameraParams(boolean withPreviewSize) {
        Helper.writeDebug("setPhotoCameraParams: " + withPreviewSize);
        mCameraParams.setPictureFormat(ImageFormat.JPEG);
        refSetRecordingHint(false);
        int x = mPhotoRes.indexOf('x');
        int w = Integer.parseInt(mPhotoRes.substring(0, x));
        int h = Integer.parseInt(mPhotoRes.substring(x + 1));
        if (withPreviewSize) {
            try {
                Helper.writeDebug("camera previewSize (" + mSuppPreviewWidth + "x" + mSuppPreviewHeight + ")");
                mCameraParams.setPreviewSize(mSuppPreviewWidth, mSuppPreviewHeight);
            } catch (Exception e) {
                Helper.writeDebug("camera previewSize as pictureSize: " + w + "x" + h);
                mCameraParams.setPreviewSize(w, h);
            }
        }
        Helper.writeDebug("camera pictureSize (" + w + "x" + h + ")");
        mCameraParams.setPictureSize(w, h);
        mCameraParams.set("jpeg-quality", 90);
        setCommonCameraParams(true);
    }

    /**
     * Builds video parameters without applying them: recording hint on, optional "cam_mode" 1
     * above 480 lines, preview equal to the video size when requested, the last preview fps range
     * in the supported list, the preferred focus mode, common parameters per the retry state,
     * stabilization and flash off. checkSupported applies a focus mode only if the camera lists
     * it.
     */
    private void setVideoCameraParams(boolean withPreviewSize, boolean checkSupported) throws Exception {
        Helper.writeDebug("setVideoCameraParams: " + withPreviewSize + ", " + checkSupported);
        refSetRecordingHint(true);
        // The "cam_mode" key is set only for heights above 480 when "video_samsung_highres" is on.
        if ((mQualityHeight > 480) && settings.getBoolean("video_samsung_highres", Voyager.videoSamsungHighresPrefDef)) {
            Helper.writeDebug("initializeVideo Samsung HD mode");
            mCameraParams.set("cam_mode", 1);
        }
        if (withPreviewSize) {
            try {
                Helper.writeDebug("initializeVideo setPreviewSize res: " + mQualityWidth + "x" + mQualityHeight);
                mCameraParams.setPreviewSize(mQualityWidth, mQualityHeight);
            } catch (Exception e) {
                Helper.writeDebug("initializeVideo setPreviewSize sup: " + mSuppPreviewWidth + "x" + mSuppPreviewHeight);
                mCameraParams.setPreviewSize(mSuppPreviewWidth, mSuppPreviewHeight);
            }
        }
        List<int[]> previewFpsRanges = mCameraParams.getSupportedPreviewFpsRange();
        // Uses the last range of the supported list as both the minimum and maximum preview frame
        // rate.
        int[] previewFps = previewFpsRanges.get(previewFpsRanges.size() - 1);
        mCameraParams.setPreviewFpsRange(previewFps[0], previewFps[1]);
        Helper.writeDebug("initializeVideo setPreviewFpsRange: " + previewFps[0] + ", " + previewFps[1]);
        String videoFocus = settings.getString("video_focus", Voyager.videoFocusPrefDef);
        mIsContAutoFocus = false;
        // "cont" and "cont_auto" both request "continuous-video", but only "cont_auto" sets
        // mIsContAutoFocus; an unknown preference keeps the focus mode the camera reported.
        if (videoFocus.equals("edof")) {
            if (!checkSupported || CameraDefaults.isSupported("edof", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("edof");
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        } else if (videoFocus.equals("fixed")) {
            if (!checkSupported || CameraDefaults.isSupported("fixed", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("fixed");
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        } else if (videoFocus.equals("auto")) {
            if (!checkSupported || CameraDefaults.isSupported("auto", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("auto");
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        } else if (videoFocus.equals("infinity")) {
            if (!checkSupported || CameraDefaults.isSupported("infinity", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("infinity");
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        } else if (videoFocus.equals("cont")) {
            if (!checkSupported || CameraDefaults.isSupported("continuous-video", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("continuous-video");
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        } else if (videoFocus.equals("cont_auto")) {
            if (!checkSupported || CameraDefaults.isSupported("continuous-video", mCameraParams.getSupportedFocusModes())) {
                mCameraParams.setFocusMode("continuous-video");
                mIsContAutoFocus = true;
                Helper.writeDebug("initializeVideo setFocusMode: " + videoFocus);
            }
        }
        // Normal attempts apply the full camera mode; during a retry "camera_mode_fallback"
        // chooses: "continue" skips it, "noscene" omits the scene, "stop" throws to abort video,
        // any other value does nothing.
        if (retryVideoOnError) {
            setCommonCameraParams(true);
        } else {
            String fallbackOption = settings.getString("camera_mode_fallback", Voyager.cameraModeFallbackPrefDef);
            if (fallbackOption.equals("continue")) {
                Helper.writeDebug("setCommonCameraParams skipped");
            } else if (fallbackOption.equals("noscene")) {
                setCommonCameraParams(false);
            } else if (fallbackOption.equals("stop")) {
                throw new Exception("camera params stopped by user option");
            }
        }
        // Stabilization is attempted only on API 15 and newer and only if the preference is on;
        // failure is logged and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (settings.getBoolean("video_stabilization", Voyager.videoStabilizationPrefDef)) {
                try {
                    refSetVideoStabilization(true);
                } catch (Exception e) {
                    Helper.writeDebug("video stabilization failed");
                }
            }
        }
        Helper.writeDebug("initializeVideo flash off");
        mCameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Brings the camera to a running photo preview, optionally releasing it first. Without a
     * camera it defers while the preview size is 0, opens and configures one, and builds
     * preference lists on first use; an existing camera is only reattached to the surface. Preview
     * start is tried three times (500 ms, then 700 ms waits), and without a surface holder the
     * camera is released.
     */
    public void initializeCamera(boolean releaseFirst) {
        Helper.writeDebug("initializeCamera " + releaseFirst);
        if (app.surfHolder == null) Helper.writeDebug("surfHolder null");
        else Helper.writeDebug("surfHolder OK");
        if (releaseFirst) releaseCamera();
        if (mCamera == null) {
            if (mSuppPreviewWidth == 0 || mSuppPreviewHeight == 0) {
                Helper.writeDebug("waiting for surfaceChanged...");
                return;
            }
            try {
                if (!openCamera()) {
                    // The recursive call passes true, so it happens at most once; its own failure
                    // shows dialog 101.
                    if (!releaseFirst) {
                        Helper.writeDebug("camera open failed, try to release first");
                        initializeCamera(true);
                    } else UiHelper.showDialogBckgr(mHandler, 101, null);
                    return;
                }
                mCameraParams = mCamera.getParameters();
                mCameraParamsPrevious = mCameraParams;
                if (mCameraDefaults == null) {
                    Helper.writeDebug("camera parameters: " + mCameraParams.flatten());
                    mCameraDefaults = new CameraDefaults(app, mContext, mCameraParams);
                }
                // An empty "antibanding_vals" preference is taken to mean the camera-mode lists
                // were never built.
                if (settings.getString("antibanding_vals", "").equals("")) {
                    mCameraDefaults.buildSceneModeList();
                    mCameraDefaults.buildWhiteBalList();
                    mCameraDefaults.buildExposureList();
                    mCameraDefaults.buildAntibandingList();
                    app.buildCamModeParamsList();
                }
                // An empty "photo_res" triggers building the photo resolution list and sends
                // message 2.
                if (settings.getString("photo_res", Voyager.photoResPrefDef).equals("")) {
                    mCameraDefaults.buildPhotoResList();
                    mHandler.sendMessage(mHandler.obtainMessage(2));
                }
                // On the first run of a new version the current focus preferences become the
                // Voyager defaults and the scene list is rebuilt.
                if (app.firstRunOfNewVersion) {
                    Voyager.photoFocusPrefDef = settings.getString("photo_focus", Voyager.photoFocusPrefDef);
                    Voyager.videoFocusPrefDef = settings.getString("video_focus", Voyager.videoFocusPrefDef);
                    mCameraDefaults.buildSceneModeList();
                }
                if (app.firstRunOfNewVersion || settings.getString("photo_focus", Voyager.photoFocusPrefDef).equals("")) {
                    mCameraDefaults.buildPhotoFocusList();
                }
                if (!previewSizeComputed) {
                    determinePreviewSize();
                    previewSizeComputed = true;
                }
                mPhotoRes = settings.getString("photo_res", Voyager.photoResPrefDef);
                mCamera.setErrorCallback(errorCallback);
                if (!"ext".equals(settings.getString("orientation", Voyager.orientationPrefDef))) {
                    mCamera.setDisplayOrientation(getOrientationDegrees());
                }
                // Full photo parameters first; if the camera rejects them, retries without a
                // preview size and only logs a second failure.
                setPhotoCameraParams(true);
                try {
                    Helper.writeDebug("initializeCamera setParameters");
                    mCamera.setParameters(mCameraParams);
                } catch (RuntimeException re) {
                    mCameraParams = mCameraParamsPrevious;
                    setPhotoCameraParams(false);
                    try {
                        mCamera.setParameters(mCameraParams);
                    } catch (RuntimeException re2) {
                        Helper.writeDebug("camera setParameters error: " + re2.getMessage());
                    }
                }
            } catch (Exception e) {
                Helper.writeDebug("camera initialization error: " + e.getMessage());
                UiHelper.showDialogBckgr(mHandler, 101, null);
                releaseCamera();
                return;
            }
        }
        if (app.surfHolder != null) {
            try {
                Helper.writeDebug("starting preview");
                mCamera.setPreviewDisplay(app.surfHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Helper.writeDebug("waiting for preview...");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException s) {
                }
                try {
                    if (app.surfHolder != null) mCamera.setPreviewDisplay(app.surfHolder);
                    mCamera.startPreview();
                } catch (Exception e2) {
                    Helper.writeDebug("still waiting...");
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException s) {
                    }
                    try {
                        if (app.surfHolder != null) mCamera.setPreviewDisplay(app.surfHolder);
                        mCamera.startPreview();
                    } catch (Exception e3) {
                        Helper.writeDebug("camera preview error: " + e3.getMessage());
                        UiHelper.showDialogBckgr(mHandler, 101, null);
                        releaseCamera();
                    }
                }
            }
        } else releaseCamera();
    }

    /**
     * Waits one second once if a photo is being captured, then clears callbacks, stops the preview
     * and releases; runtime errors are ignored and the field always ends up null when a camera
     * existed.
     */
    public void releaseCamera() {
        Helper.writeDebug("releaseCamera");
        if (mCapturingPhoto) {
            Helper.writeDebug("waiting for releaseCamera...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException s) {
            }
        }
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setErrorCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
            }
            Helper.writeDebug("stopPreview");
            mCamera = null;
        }
    }

    /**
     * Resets and releases the recorder if any, then locks the camera back so the camera API can
     * change parameters and take pictures again; with no recorder only the lock step runs.
     */
    public void releaseMediaRecorder() {
        Helper.writeDebug("releaseMediaRecorder");
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (RuntimeException e) {
                Helper.writeDebug("mediaRecorder already reset.");
            }
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                Helper.writeDebug("camera lock");
                mCamera.lock();
            } catch (RuntimeException re) {
                Helper.writeDebug("initializeVideo lock failed: " + re.getMessage());
            }
        }
    }

    /**
     * Only while video is on: stops the current segment with the given reason so the clip is kept
     * as a rescue, then records the next segment on a fresh recorder.
     */
    public void rescueVideo(int rescueType) {
        Helper.writeDebug("rescueVideo: " + rescueType);
        if (mVideoOn) {
            UiHelper.showCenterToast(mContext, R.string.Notif_video_retain);
            stopVideoRecording(rescueType);
            restartVideoCapture(true);
        }
    }

    /**
     * true releases the recorder so the next start creates a new one, with quality setup and
     * camera unlock; false only resets it and keeps the earlier setup. A pending photo is taken
     * first, and pictCallback resumes video afterwards.
     */
    public void restartVideoCapture(boolean resetCamRecSound) {
        Helper.writeDebug("restartVideoCapture: " + resetCamRecSound);
        if (resetCamRecSound) {
            releaseMediaRecorder();
        } else if (mMediaRecorder != null) mMediaRecorder.reset();
        if (mCapturePhoto) {
            initializeCamera(true);
            snapFocusedPicture();
        } else startVideoCapture(CAPTURE_MODE_AUTO);
    }

    /**
     * Switches the app's video state and, in background mode, notification 5 (on) or 6 (off) plus
     * the service light; a manual switch-off also sends message 8.
     */
    public void showVideoNotif(boolean show, boolean manual) {
        Helper.writeDebug("showVideoNotif: " + show);
        if (show) {
            app.videoTurnOn(true);
            if (DRApp.bckgrMode) {
                app.notifyUser(5);
                if (app.bckgrService != null) app.bckgrService.videoLightOn(true);
            }
        } else {
            app.videoTurnOn(false);
            if (DRApp.bckgrMode) {
                app.notifyUser(6);
                if (app.bckgrService != null) app.bckgrService.videoLightOn(false);
            }
            if (manual) mHandler.sendMessage(mHandler.obtainMessage(8));
        }
    }

    /**
     * Reads fresh parameters, applies the photo focus preference (flash off for all four known
     * values), common mode, GPS EXIF and JPEG rotation, then either starts autofocus or shoots at
     * once. Returns false only without a camera or when getParameters fails; true means a capture
     * was requested, not saved.
     */
    public boolean snapFocusedPicture() {
        Helper.writeDebug("snapFocusedPicture");
        if (mCamera == null) {
            Helper.writeDebug("camera not initialized yet");
            return false;
        }
        try {
            mCameraParams = mCamera.getParameters();
        } catch (RuntimeException re) {
            Helper.writeDebug("camera getParameters exception: " + re.getMessage());
            return false;
        }
        boolean doAutofocus = false;
        String photoFocus = settings.getString("photo_focus", Voyager.photoFocusPrefDef);
        if (photoFocus.equals("auto")) {
            mCameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if (photoFocus.equals("edof")) {
            mCameraParams.setFocusMode("edof");
            mCameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if (photoFocus.equals("fixed")) {
            mCameraParams.setFocusMode("fixed");
            mCameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else if (photoFocus.equals("infinity")) {
            mCameraParams.setFocusMode("infinity");
            mCameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        setCommonCameraParams(true);
        String focusMode = mCameraParams.getFocusMode();
        Helper.writeDebug("focus mode: " + focusMode);
        // Only auto and macro focus wait for autoFocus; other modes shoot immediately.
        if (focusMode != null && (focusMode.equals("auto") || focusMode.equals("macro"))) {
            doAutofocus = true;
        }
        setGpsExifParams();
        if (!"ext".equals(settings.getString("orientation", Voyager.orientationPrefDef))) {
            mCameraParams.setRotation(getOrientationDegrees());
        }
        try {
            mCamera.setParameters(mCameraParams);
        } catch (RuntimeException re) {
            Helper.writeDebug("camera setParameters failed: " + re.getMessage());
            // retry with only the rotation applied to fresh parameters
            if (!"ext".equals(settings.getString("orientation", Voyager.orientationPrefDef))) {
                try {
                    mCameraParams = mCamera.getParameters();
                    mCameraParams.setRotation(getOrientationDegrees());
                    mCamera.setParameters(mCameraParams);
                } catch (RuntimeException re2) {
                    Helper.writeDebug("camera setRotation failed: " + re2.getMessage());
                }
            }
        }
        if (doAutofocus) {
            try {
                mCamera.autoFocus(focusCallback);
                // Message 1 goes out two seconds after the focus request, and the flag is set
                // right after the call.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 2000);
                mPhotoFocusStarted = true;
            } catch (Exception e) {
                Helper.writeDebug("autofocus failed: " + e.getMessage());
                snapPicture();
            }
        } else
            snapPicture();
        return true;
    }

    /**
     * Requests only the JPEG callback; clears the focus flag first so a later focus callback
     * cannot repeat the shot. A first exception only uses up the retry flag without trying again;
     * a second in a row shows dialog 103, rebuilds the camera, turns photo mode off, removes
     * message 0 and switches off the service light.
     */
    public void snapPicture() {
        Helper.writeDebug("snapPicture");
        if (mCamera != null) {
            try {
                Helper.writeDebug("photo focus OK");
                mPhotoFocusStarted = false;
                mCapturingPhoto = true;
                mCamera.takePicture(null, null, pictCallback);
            } catch (Exception e) {
                if (mRetryPhotoOnError) {
                    Helper.writeDebug("snapPicture failed once, recovering... ");
                    mRetryPhotoOnError = false;
                } else {
                    Helper.writeDebug("snapPicture failed: " + e.getMessage());
                    UiHelper.showDialogBckgr(mHandler, 103, null);
                    initializeCamera(true);
                    app.photoTurnOn(false);
                    mHandler.removeMessages(0);
                    if (app.bckgrService != null) app.bckgrService.photoLightOn(false);
                    mRetryPhotoOnError = true;
                }
            }
        }
    }

    /**
     * Needs ready folders; logs the photo preferences to FlurryAgent, starts a new set with
     * sequence 0 and picks the folder, then stops any video, returns the camera from the recorder,
     * rebuilds the preview and shoots. On success message 0 repeats after "photo_freq" seconds:
     * "5" gives 5000 ms.
     */
    public boolean startPhotoCapture() {
        Helper.writeDebug("startPhotoCapture");
        if (!Voyager.readyFolders) {
            UiHelper.showDialogBckgr(mHandler, 104, null);
            return false;
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("photo_res", settings.getString("photo_res", Voyager.photoResPrefDef));
        parameters.put("photo_freq", settings.getString("photo_freq", Voyager.photoFreqPrefDef));
        parameters.put("photo_focus", settings.getString("photo_focus", Voyager.photoFocusPrefDef));
        parameters.put("photo_thumbs", "" + settings.getBoolean("photo_thumbs", Voyager.photoThumbsPrefDef));
        parameters.put("photo_file_upload", settings.getString("photo_file_upload", Voyager.photoFileUploadPrefDef));
        parameters.put("photo_upload_roaming", "" + settings.getBoolean("photo_upload_roaming", Voyager.photoUploadRoamingPrefDef));
        parameters.put("photo_upload_gps", "" + settings.getBoolean("photo_upload_gps", Voyager.photoUploadGpsPrefDef));
        parameters.put("photo_upload_delete", "" + settings.getBoolean("photo_upload_delete", Voyager.photoUploadDeletePrefDef));
        FlurryAgent.logEvent("startPhotoCapture", parameters);
        mPhotoSetNr = app.dbHelper.getNextSetNr(PHOTO_FILE);
        mPhotoSetSeq = 0;
        if (settings.getBoolean("create_subfolder", Voyager.createSubfolderPrefDef)) {
            CameraRecorder.sCurrentPhotoFolder = FileHelper.generateFolderName(mPhotoSetNr) + "_" + "Photos";
            mCurrentPhotoPath = Voyager.cardPathPref + "/" + CameraRecorder.sCurrentPhotoFolder;
            File photosFolder = new File(mCurrentPhotoPath);
            // The per-set folder must exist after mkdirs or the series aborts with dialog 104.
            photosFolder.mkdirs();
            if (!photosFolder.exists()) {
                UiHelper.showDialogBckgr(mHandler, 104, null);
                return false;
            }
        } else {
            // The shared "Photos" folder is used as is and not created here.
            CameraRecorder.sCurrentPhotoFolder = "Photos";
            mCurrentPhotoPath = Voyager.cardPathPref + "/" + "Photos";
        }
        // Video has to stop and the recorder release before the camera can take the picture.
        stopVideoRecording(RECORDING_STOPPEDBY_PHOTO);
        releaseMediaRecorder();
        initializeCamera(true);
        if (snapFocusedPicture()) {
            String photoFreq = settings.getString("photo_freq", Voyager.photoFreqPrefDef);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0), Integer.parseInt(photoFreq) * 1000);
            UiHelper.showCenterToast(mContext, R.string.Notif_photo_start);
            return true;
        }
        return false;
    }

    /**
     * Manual mode opens a new set: set number, sequence 0, temp folder and analytics. If not
     * already recording it prepares and starts the recorder with one retry through
     * restartVideoCapture; a second failure gives up with dialog 102. A started segment clears the
     * sequence strings, posts messages 5, 3 and 10 and may trigger autofocus.
     */
    public void startVideoCapture(int captureMode) {
        Helper.writeDebug("startVideoCapture: " + captureMode);
        if (!Voyager.readyFolders) {
            UiHelper.showDialogBckgr(mHandler, 104, null);
            showVideoNotif(false, true);
            return;
        } else {
            if (captureMode == CAPTURE_MODE_MANUAL) {
                mVideoSetNr = app.dbHelper.getNextSetNr(VIDEO_FILE);
                mVideoSetSeq = 0;
                if (settings.getBoolean("create_subfolder", Voyager.createSubfolderPrefDef)) {
                    String folder = FileHelper.generateFolderName(mVideoSetNr);
                    // Final videos always go to "Videos"; only the temp folder is per set, and
                    // mkdir creates just the last level, so the card path must already exist.
                    mCurrentVideoPath = Voyager.cardPathPref + "/" + "Videos";
                    CameraRecorder.sCurrentTempVideoFolder = folder + "_" + "Tempvideos";
                    mCurrentTempVideoPath = Voyager.cardPathPref + "/" + CameraRecorder.sCurrentTempVideoFolder;
                    File videoFolder = new File(mCurrentTempVideoPath);
                    videoFolder.mkdir();
                    if (!videoFolder.exists()) {
                        UiHelper.showDialogBckgr(mHandler, 104, null);
                        showVideoNotif(false, true);
                        return;
                    }
                } else {
                    CameraRecorder.sCurrentTempVideoFolder = "Tempvideos";
                    mCurrentVideoPath = Voyager.cardPathPref + "/" + "Videos";
                    mCurrentTempVideoPath = Voyager.cardPathPref + "/" + "Tempvideos";
                }
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("video_quality", settings.getString("video_quality", Voyager.videoQualityPrefDef));
                parameters.put("video_res", settings.getString("video_res", Voyager.videoResPrefDef));
                parameters.put("video_bitrate", settings.getString("video_bitrate", Voyager.videoBitratePrefDef));
                parameters.put("video_codec", settings.getString("video_codec", Voyager.videoCodecPrefDef));
                parameters.put("video_stability", settings.getString("video_stability", Voyager.videoStabilityPrefDef));
                parameters.put("video_length", settings.getString("video_length", Voyager.videoLengthPrefDef));
                parameters.put("video_sound2", "" + settings.getString("video_sound2", Voyager.videoSoundPrefDef));
                parameters.put("video_file_rescue", settings.getString("video_file_rescue", Voyager.videoFileRescuePrefDef));
                parameters.put("video_file_upload", settings.getString("video_file_upload", Voyager.videoFileUploadPrefDef));
                parameters.put("video_file_size", settings.getString("video_file_size", Voyager.videoFileSizePrefDef));
                FlurryAgent.logEvent("startVideoCapture", parameters);
            }
            Helper.writeDebug("startVideoCapture inVideo: " + mInVideo);
            if (!mInVideo) {
                boolean isPrepared = initializeVideo();
                if (!isPrepared) {
                    Helper.writeDebug("video initialization failed");
                    releaseMediaRecorder();
                    initializeCamera(true);
                    // The retry re-enters this method in AUTO mode with the flag false; if that
                    // also fails, the else branch resets the flag and gives up, so there are at
                    // most two attempts.
                    if (retryVideoOnError) {
                        Helper.writeDebug("2nd chance");
                        retryVideoOnError = false;
                        restartVideoCapture(false);
                    } else {
                        Helper.writeDebug("could not initialize video");
                        retryVideoOnError = true;
                        showVideoNotif(false, true);
                        UiHelper.showDialogBckgr(mHandler, 102, null);
                    }
                    return;
                }
                try {
                    mMediaRecorder.start();
                } catch (RuntimeException e) {
                    releaseMediaRecorder();
                    initializeCamera(true);
                    if (retryVideoOnError) {
                        Helper.writeDebug("2nd chance");
                        retryVideoOnError = false;
                        restartVideoCapture(false);
                    } else {
                        Helper.writeDebug("could not start media recorder: " + e.getMessage());
                        retryVideoOnError = true;
                        showVideoNotif(false, true);
                        UiHelper.showDialogBckgr(mHandler, 102, null);
                    }
                    return;
                }
                // Uptime start of the segment; stopVideoRecording subtracts it to get the measured
                // length.
                mVideoStartTime = SystemClock.uptimeMillis();
                degreeSeq = "";
                accelzSeq = "";
                accelySeq = "";
                accelxSeq = "";
                elevSeq = "";
                speedSeq = "";
                lonSeq = "";
                latSeq = "";
                mTotalDiffUpdateVideoGps = 0;
                mLastUpdateVideoGps = 0;
                mHandler.sendMessage(mHandler.obtainMessage(5));
                int videoLength = Integer.parseInt(settings.getString("video_length", Voyager.videoLengthPrefDef));
                // Sent one second past the configured length: "60" gives 61000 ms;
                // stopVideoRecording removes it so a stopped segment never receives it.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(3), (videoLength + 1) * 1000);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(10), 1000);
                mInVideo = true;
                try {
                    // Reads the focus mode from the last parameter object built, not from the
                    // camera; an exception here only skips autofocus.
                    String focusMode = mCameraParams.getFocusMode();
                    Helper.writeDebug("real video focus: " + focusMode);
                    if (focusMode.equals("auto") || mIsContAutoFocus) {
                        Helper.writeDebug("video autoFocus");
                        mCamera.autoFocus(videoFocusCallback);
                    }
                } catch (Exception e) {
                    Helper.writeDebug("video autoFocus exception: " + e.getMessage());
                }
            }
            // The start toast and notification appear for manual mode even when recording was
            // already running.
            if (captureMode == CAPTURE_MODE_MANUAL) {
                UiHelper.showCenterToast(mContext, R.string.Notif_video_start);
                showVideoNotif(true, false);
            }
        }
    }

    /**
     * Marks the series ended with LAST_SEQ first, so a closing photo taken on the motion path is
     * saved with that sequence; that path also stops video and rebuilds the camera before
     * shooting. Always clears the pending-photo flag, message 0 and the photo folder name.
     */
    public void stopPhotoCapture(boolean fromMotion) {
        Helper.writeDebug("stopPhotoCapture: " + fromMotion);
        mPhotoSetSeq = LAST_SEQ;
        if (fromMotion) {
            stopVideoRecording(RECORDING_STOPPEDBY_PHOTO);
            releaseMediaRecorder();
            initializeCamera(true);

            snapFocusedPicture();
            UiHelper.showCenterToast(mContext, R.string.Notif_photo_stop);
        }
        mCapturePhoto = false;
        mHandler.removeMessages(0);
        CameraRecorder.sCurrentPhotoFolder = "";
    }

    /**
     * Sets LAST_SEQ before stopping so the last segment is registered as the end of the set, then
     * returns the camera to photo preview.
     */
    public void stopVideoCapture(boolean stopNotif) {
        Helper.writeDebug("stopVideoCapture: " + stopNotif);
        mVideoSetSeq = LAST_SEQ;
        stopVideoRecording(RECORDING_STOPPEDBY_VIDEO);
        releaseMediaRecorder();
        CameraRecorder.sCurrentTempVideoFolder = "";
        initializeCamera(true);
        if (stopNotif) UiHelper.showCenterToast(mContext, R.string.Notif_video_stop);
    }

    /**
     * Stops recording and photos entirely, releasing recorder and camera without reopening;
     * removes messages 0 and 1, turns off both app states and, in background mode, notification 6
     * and both service lights.
     */
    public void stopVideoPhoto() {
        Helper.writeDebug("stopVideoPhoto");
        stopVideoRecording(0);
        releaseMediaRecorder();
        releaseCamera();
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        app.videoTurnOn(false);
        app.photoTurnOn(false);
        if (DRApp.bckgrMode) {
            app.notifyUser(6);
            if (app.bckgrService != null) {
                app.bckgrService.videoLightOn(false);
                app.bckgrService.photoLightOn(false);
            }
        }
    }

    /**
     * Always clears the recording flags and messages 3 and 5. With a recorder it detaches
     * listeners so stop errors do not reach videoErrorListener, stops, renames the ".tmp" file and
     * registers clips of at least two seconds or any rescue. A failing stop returns early, leaving
     * the temp file and skipping the counters; a failing rename registers nothing.
     */
    public void stopVideoRecording(int stoppedBy) {
        Helper.writeDebug("stopVideoRecording: " + stoppedBy + ", " + mInVideo + ", " + mMediaRecorder);
        mInVideo = false;
        accelEventDetected = false;
        mHandler.removeMessages(3);
        mHandler.removeMessages(5);
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                Helper.writeDebug("mediaRecorder already stopped.");
                return;
            }
            String fullSrcName = mCurrentTempVideoPath + "/" + sCurrentVideoTempFilename;
            File f = new File(fullSrcName);
            File f2 = new File(mVideoFileWithPath);
            if (!f.renameTo(f2)) {
                Helper.writeDebug("could not create " + mVideoFileWithPath);
            } else {
                long duration = 0;
                if (stoppedBy == RECORDING_STOPPEDBY_MAXDURATION) {
                    mVideoLength = Integer.parseInt(settings.getString("video_length", Voyager.videoLengthPrefDef));
                    Helper.writeDebug("max video duration reached: " + mVideoLength + " s");
                } else {
                    duration = SystemClock.uptimeMillis() - mVideoStartTime;
                    // Measured length in whole seconds: start 10000 ms and stop 13750 ms give 3750
                    // ms and 3 s.
                    mVideoLength = (int) Math.floor(duration / 1000);
                    Helper.writeDebug("video duration: " + duration + " ms, " + mVideoLength + " s");
                }
                boolean isRescue = (stoppedBy == RECORDING_STOPPEDBY_RESCUE) || (stoppedBy == RECORDING_STOPPEDBY_ACCEL);
                // videos shorter than 2 seconds are dropped unless rescued
                if (isRescue || mVideoLength >= 2) {
                    if (latSeq.length() > 0) {
                        try {
                            // Drops each sequence's trailing separator; the catch covers a
                            // sequence that is shorter than latSeq.
                            latSeq = latSeq.substring(0, latSeq.length() - 1);
                            lonSeq = lonSeq.substring(0, lonSeq.length() - 1);
                            speedSeq = speedSeq.substring(0, speedSeq.length() - 1);
                            elevSeq = elevSeq.substring(0, elevSeq.length() - 1);
                            accelxSeq = accelxSeq.substring(0, accelxSeq.length() - 1);
                            accelySeq = accelySeq.substring(0, accelySeq.length() - 1);
                            accelzSeq = accelzSeq.substring(0, accelzSeq.length() - 1);
                            degreeSeq = degreeSeq.substring(0, degreeSeq.length() - 1);
                        } catch (StringIndexOutOfBoundsException s) {
                        }
                    }
                    final int uploadOK = NetworkHelper.uploadOK(VIDEO_FILE, mVideoFileWithPath, mVideoSetSeq, isRescue, mContext);
                    // GpsHelper checks the split latitude and longitude lists for a usable
                    // position.
                    boolean isGps = GpsHelper.hasLatLon(latSeq.split(";"), lonSeq.split(";"));
                    // The row is stored as TEMPVIDEO_FILE in the temp folder with the oriented
                    // resolution, length, title and every sensor sequence; its id links subtitles,
                    // upload and media URI.
                    final long videoFileId = app.dbHelper.add(mVideoSetNr, getRealRes(mVideoRes), mVideoLength, TEMPVIDEO_FILE, mCurrentTempVideoPath, mVideoFilename, mDefaultVideoTitle, isGps ? 1 : 0, uploadOK, latSeq, lonSeq, speedSeq, elevSeq, accelxSeq, accelySeq, accelzSeq, degreeSeq, "");
                    if (settings.getBoolean("ovrl_subtitles", Voyager.ovrlSubtitlesPrefDef)) {
                        createSrtFile(videoFileId, isRescue);
                    }
                    // Code 2 starts UploadService, passing the final video folder for rescues; a
                    // rescue without upload goes to FileHelper.rescueLastFiles instead.
                    if (uploadOK == 2) {
                        mContext.startService(UploadService.getUploadIntent(mContext, videoFileId, mVideoFileWithPath, isRescue ? mCurrentVideoPath : "", settings.getBoolean("video_upload_delete", Voyager.videoUploadDeletePrefDef), false, false));
                    } else if (isRescue) {
                        FileHelper.rescueLastFiles(videoFileId, mCurrentVideoPath, mContext);
                    }
                    // Rescued clips are not media scanned; others get their media URI stored in
                    // "mediaUri".
                    if (!isRescue) MediaScannerConnection.scanFile(mContext, new String[]{mVideoFileWithPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri == null) return;
                            app.dbHelper.updateTextField(videoFileId, "mediaUri", uri.toString());
                        }
                    });
                    Helper.droNotifyVideo(mCurrentTempVideoPath, mVideoFilename, mContext);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("localbroadcast.file_totals"));
                }
                // Counts every renamed segment, even a dropped short one, and keeps LAST_SEQ
                // fixed.
                if (mVideoSetSeq != LAST_SEQ) mVideoSetSeq++;
                // An active call overrides the given reason.
                if (DRApp.onCall) previousRecordingStop = RECORDING_STOPPEDBY_CALL;
                else previousRecordingStop = stoppedBy;
            }
        }
    }
}
