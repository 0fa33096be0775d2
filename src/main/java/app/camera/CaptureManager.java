/*
 * Drives the legacy android.hardware.Camera and a MediaRecorder to take periodic photos and to
 * record video as a chain of clips, saving each clip with its GPS and accelerometer tracks in the
 * app database. initializeCamera opens the camera with photo parameters and starts the preview.
 * startVideoCapture builds the recorder through initializeVideo and initializeVideoQuality, which
 * reconfigure and unlock the camera, and then starts it. stopVideoRecording finalises a clip, and
 * releaseMediaRecorder locks the camera again. Timing runs through numbered Handler messages for
 * the next photo, the autofocus timeout, the clip end and the track ticks, and several retries
 * sleep the calling thread. Fields such as inVideo, firstAttempt, camera and cameraParams are
 * shared by all these steps.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import app.tasks.SrtWriterThread;
import app.util.AppUtil;
import app.util.EventLogger;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.GeoUtil;
import app.util.MediaScanListener;
import app.util.StorageManager;
import app.util.UiHelper;
import app.util.UploadHelper;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.AnalyticsEvents;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.services.UploadService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptureManager {
	/**
	 * Folder name of the current temporary clips, relative to Voyager.cardPath; it is either a
	 * per-session "<set>_Tempvideos" subfolder or the shared "Tempvideos", and it is set when a
	 * mode-1 session starts.
	 */
	public static String tempVideoFolder = "";
	/**
	 * Folder name of the current photo session; startPhotoCapture sets it and stopPhotoCapture
	 * clears it to "".
	 */
	public static String photoFolder = "";
	/**
	 * Name of the clip being recorded: a geo-based base name plus the video extension. The
	 * subtitle file shares its base name.
	 */
	public static String videoFileName;

	/**
	 * Receives every numbered message this class posts, both the delayed photo, clip and tick
	 * schedules and the 101–104 failure reports.
	 */
	final Handler handler;
	final DRApp app;
	final Context context;
	final SharedPreferences prefs;

	/**
	 * Null while released; openCamera assigns it and releaseCamera nulls it, so every use must
	 * allow for null.
	 */
	public Camera camera;
	public MediaRecorder mediaRecorder;
	/**
	 * Created once, from the parameters of the first camera opened, and then reused to build the
	 * option lists and to pick the preview size.
	 */
	private CameraSettings cameraHelper;
	/**
	 * cameraParams is the Parameters object being edited before camera.setParameters; savedParams
	 * is assigned just after a read, and the fallback chains assign it back to cameraParams before
	 * they retry with fewer settings.
	 */
	private Camera.Parameters cameraParams, savedParams;
	/**
	 * Video settings that initializeVideoQuality fills from either the custom preferences or a
	 * CamcorderProfile; initializeVideo applies them when no profile was set, and
	 * stopVideoRecording reports them to analytics.
	 */
	private int videoWidth, videoHeight, videoFrameRate, videoBitRate, outputFormat, videoCodec;
	public String videoNote = "";
	/**
	 * GPS and accelerometer track strings collected while recording, one value a second (Voyager's
	 * message 5). Each value is followed by a separator, and they are reset on every start.
	 */
	public String latitudes="", altitudes="", speeds="", longitudes="",accelX="",accelY="",accelZ="",headings="";
	/** Time of the last track tick, and the delay the ticks have gathered beyond one a second. */
	public long startOffset = 0, stopOffset = 0;
	/** A g-force event is pending on this clip: its split waits, and the clip is protected (message 4). */
	public boolean recordingPaused = false;
	public boolean uploadAllowed = true;
	/**
	 * Timer that stops the rescue ringtone after the configured number of seconds; a new rescue
	 * sound cancels the previous one.
	 */
	private CountDownTimer rescueTimer = null;
	Ringtone rescueRingtone = null;
	/**
	 * Wall-clock time of the last accepted rescue; it drives the 5-second debounce in rescueVideo
	 * and the 2.5-second stop check in playRescueSound.
	 */
	private long lastRescueTime = 0l;

	/**
	 * Listeners built in the constructor around this instance; errorCallback is attached in
	 * initializeCamera, and the recorder listeners are attached in initializeVideo and removed
	 * before stop.
	 */
	private final Camera.ErrorCallback errorCallback;
	private final MediaRecorder.OnErrorListener errorListener;
	private final MediaRecorder.OnInfoListener infoListener;
	/**
	 * True from the start of a photo autofocus until snapPicture runs, whether the focus callback
	 * or the 2-second timeout message triggers it.
	 */
	public boolean focusPending = false;
	/**
	 * Set when takePicture is called; while it is true, releaseCamera waits one second before
	 * releasing, so that an ongoing capture is not cut off.
	 */
	boolean releasing = false;
	/**
	 * Set by setVideoCameraParams only for the "cont_auto" focus choice; it makes
	 * startVideoCapture run a single autoFocus on the continuous-video focus mode.
	 */
	private boolean continuousAutoFocus = false;

	/**
	 * Zero until the surface size is known, and initializeCamera waits while either is zero;
	 * determinePreviewSize then replaces them once with the optimal supported preview size.
	 */
	public int previewWidth = 0, previewHeight = 0;
	/**
	 * SystemClock.uptimeMillis at recorder start; stopVideoRecording subtracts it to get the clip
	 * length.
	 */
	public long recordStartTime;
	/**
	 * Both are "WIDTHxHEIGHT" strings; photoResolution comes from the photo_res preference, and
	 * videoResolution comes from the custom preference or is built from the profile.
	 */
	String photoResolution, videoResolution;
	/**
	 * firstAttempt is false only during the single retry after a failed video start.
	 * videoStarting: video to resume when the screen is back; photoInProgress: a photo fell due
	 * while recording, the next restart takes it; videoStopping: the clip is being split.
	 */
	public boolean cameraSetupDone = false, rescueEnabled = false, photoCapturing = false, inVideo = false, photoInProgress = false, videoStarting = false, videoStopping = false, firstAttempt = true;
	/** Periodic photos to resume once the screen's surface is back (set when background operation is off). */
	public boolean resumePhotos = false;
	/**
	 * Allows one takePicture failure to pass silently; snapPicture restores it only on the failure
	 * after that one.
	 */
	boolean recoverable = true;
    private String videoQualityName;
	/**
	 * Whole seconds stored with the clip; it is the configured length for code 3 and the measured
	 * uptime for other codes.
	 */
	int videoDurationSeconds;

	/**
	 * Number of clips stopped in this session, passed to UploadHelper; 101010 marks a stopped
	 * session so no further clip increments it.
	 */
	private int videoCounter = 0;
	Uri photosFolderUri;
	/**
	 * Write descriptor for the clip document when a storage root is set; it must stay open while
	 * the recorder writes, and closeVideoDescriptor closes it and sets it to null.
	 */
	private ParcelFileDescriptor videoPFDescriptor = null;
	private Uri videoUri;
	/**
	 * Set number from app.database.nextSetNr(2), used in the clip file names and the database rows
	 * of this session.
	 */
	private int videoIndex;
	/**
	 * videoFilePath is always tempVideosDir plus the file name, even when output goes to a
	 * document URI; size lookup, media scan and upload use it.
	 */
	private String videoFileExtension, videoFilePath, videosDir, tempVideosDir;
	private Uri tempFolderUri;
	private String subtitleFileName;

	/**
	 * photoIndex is the set number from nextSetNr(1); photoCounter is set to 101010 when photo
	 * capture stops.
	 */
	int photoIndex = 0, photoCounter = 0;
	String photosDir;
	private final Camera.PictureCallback pictureCallback = new PhotoCaptureCallback(this);
	/**
	 * photoFocusCallback takes the picture once focus completes; videoFocusCallback runs after the
	 * one-time autofocus at clip start.
	 */
	public Camera.AutoFocusCallback photoFocusCallback = new FocusedPhotoCallback(this), videoFocusCallback = new VideoAutoFocusCallback(this);
	/**
	 * Stop code of the last stop that reached the save stage; it stays -1 until then.
	 */
	public int lastStopReason = -1;

	public CaptureManager(DRApp app, Context context, Handler handler) {
		this.app = app; this.context = context; this.handler = handler;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		errorCallback = new CameraErrorCallback(this);
		infoListener = new RecorderInfoListener(this);
		errorListener = new RecorderErrorListener(this);
		// Fills app.cameraModeParams, which applyCommonParams looks up by the camera_mode
		// preference, before any camera setup runs.
		this.app.buildCameraModeParams();
	}

	/**
	 * Copies the chosen camera mode's scene, white balance, exposure and antibanding into
	 * cameraParams without applying them, so the caller must still call camera.setParameters. A
	 * value of "no" keeps the camera default, and the flag controls only the scene mode, so the
	 * "noscene" fallback passes false. For example, a mode whose map holds white_balance
	 * "daylight", exposure "-1" and "no" elsewhere sets just those two values.
	 */
	private void applyCommonParams(boolean message) {
		AppUtil.log("setCommonCameraParams: " + message);
		String message2 = "setCommonCameraParams ";

		String mode = prefs.getString("camera_mode", Voyager.cameraModeDefault);
		message2 += mode +": ";
		// The "auto" mode leaves every camera default untouched and logs nothing further.
		if (mode.equals("auto")) {
			return;
		}
		String scene, whiteBal, exposure, antiBand;

		if (message) {
			scene = app.cameraModeParams.get(mode).get("scene_mode");
			if (!scene.equals("no")) {
				cameraParams.setSceneMode(scene);
			}
			message2 += "scene=" + scene + ", ";
		}

		// Each lookup expects the mode and its key to be present in app.cameraModeParams.
		whiteBal = app.cameraModeParams.get(mode).get("white_balance");
		if (!whiteBal.equals("no")) {
			cameraParams.setWhiteBalance(whiteBal);
		}
		message2 += "white_balance=" + whiteBal + ", ";

		exposure = app.cameraModeParams.get(mode).get("exposure");
		if (!exposure.equals("no")) {
			// The exposure value must be an integer string; a NumberFormatException propagates to
			// the caller.
			cameraParams.setExposureCompensation(Integer.parseInt(exposure));
		}
		message2 += "exposure_compensation=" + exposure + ", ";

		antiBand = app.cameraModeParams.get(mode).get("antibanding");
		if (!antiBand.equals("no")) {
			cameraParams.setAntibanding(antiBand);
		}
		message2 += "antibanding=" + antiBand;
		AppUtil.log(message2);

	}

	// VIDEO CAMERA INITIALIZATION: configuring MediaRecorder, Parameters based on default options in preferences
	private boolean initializeVideo() {
		// Builds and prepares the recorder for one clip and returns false on any failure, leaving
		// cleanup to startVideoCapture. The steps follow the order MediaRecorder requires: camera,
		// then sources, then profile or format and encoders, then output, preview surface,
		// listeners, orientation, location and finally prepare. A new recorder is created, and
		// initializeVideoQuality is run, only when none exists, so a recorder kept across
		// restartVideoCapture(false) reuses the earlier video fields and camera state.
		AppUtil.log("initializeVideo");

		try {
			// Create MediaRecorder
			if (mediaRecorder == null) {
				AppUtil.log("initialize MediaRecorder");
				try {
					mediaRecorder = new MediaRecorder();
				} catch (RuntimeException e) {
					AppUtil.log("mediaRecorder initialization failed: " + e.getMessage());
					return false;
				}
				// Setting quality and format parameters
				if (!initializeVideoQuality()) {
					AppUtil.log("initializeVideoQuality failed");
					return false;
				}
			}

			// The camera must already be unlocked, which initializeVideoQuality does, or the
			// recorder cannot use it.
			mediaRecorder.setCamera(camera);

			// Microphone handling, depending on the pending stop state, the sound preference and the app's mic setting
			boolean mic;
			// Possible values shown here are "bg" and anything else; with a pending stop,
			// app.micOn decides instead, and in foreground mode the line below makes app.micOn the
			// only deciding value.
			String sound = prefs.getString("video_sound2", Voyager.videoSoundDefault);

            // Order of precedence: during a pending stop the app's mic state wins, otherwise the
            // "bg" sound option turns the mic on. The check below overrides both whenever
            // backgroundMode is false.
            if (app.pendingStop) {
                mic = app.micOn;
            } else if (sound.equals("bg")) {
                mic = true;
            } else {
                mic = false;
            }

			if (!DRApp.backgroundMode) mic = app.micOn;

			AppUtil.log("initializeVideo microphone: "+ sound +", "+ app.pendingStop + ", " + app.micOn);
			if (mic) {
				AppUtil.log("initializeVideo setAudioSource");
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				// The background service mic icon mirrors the choice only in background mode, and
				// only when the service exists.
				if (DRApp.backgroundMode && app.backgroundService != null) app.backgroundService.updateMicIcon(true);
			} else {
				if (DRApp.backgroundMode && app.backgroundService != null) app.backgroundService.updateMicIcon(false);
			}
			// The video source is set after the optional audio source and before any profile or
			// format, as MediaRecorder requires.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			// Records whether a CamcorderProfile has already set format, size, encoders and bit
			// rates; if not, the explicit fields are applied below.
			boolean profSet = false;
			// On the single retry the profiles are skipped, so the recorder falls back to the
			// explicit fields from initializeVideoQuality.
			if (firstAttempt) {
				int qual = 0;
				// Background mode video quality handling
				if (app.overheatLowQuality) {
					qual = Integer.parseInt(prefs.getString("overheat_quality", Voyager.overheatQualityDefault));
				} else {
					qual = Integer.parseInt(prefs.getString("video_quality", Voyager.videoQualityValue));
				}
				// Codes 0 to 8 equal the CamcorderProfile QUALITY_* constants. Without the mic,
				// codes 2 to 8 use the matching TIME_LAPSE profile, which setProfile applies
				// without audio settings, while codes 0 and 1 set no profile and fall through to
				// the explicit fields, as do -1 and unknown codes. Example: code 5 with the mic
				// off uses QUALITY_TIME_LAPSE_720P.
				switch (qual) {
				case -1:
					// custom quality is set through the parameters below
					break;
				case 0:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_LOW));
						profSet = true;
					}
					break;
				case 1:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_HIGH));
						profSet = true;
					}
					break;
				case 2:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_QCIF));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_QCIF));
						profSet = true;
					}
					break;
				case 3:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_CIF));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_CIF));
						profSet = true;
					}
					break;
				case 4:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_480P));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_480P));
						profSet = true;
					}
					break;
				case 5:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_720P));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P));
						profSet = true;
					}
					break;
				case 6:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_1080P));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_1080P));
						profSet = true;
					}
					break;
				case 7:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_QVGA));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_QVGA));
						profSet = true;
					}
					break;
				case 8:
					if (mic) {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_2160P));
						profSet = true;
					} else {
						mediaRecorder.setProfile(CamcorderProfile.get(app.cameraId, CamcorderProfile.QUALITY_TIME_LAPSE_2160P));
						profSet = true;
					}
					break;
				}
			} else {
				AppUtil.log("initializeVideo setProfile could not be used ");
			}

			if (!profSet) {
				// A value of 1 is OutputFormat.THREE_GPP; any other value records MPEG-4. For
				// profile qualities the value is the profile's fileFormat.
				if (outputFormat == 1) {
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					videoFileExtension = ".3gpp";
				} else {
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					videoFileExtension = ".mp4";
				}
				// Frame rate, size, bit rate and encoder must follow setOutputFormat, or the
				// recorder throws IllegalStateException, which the catch below turns into false.
				mediaRecorder.setVideoFrameRate(videoFrameRate);
				mediaRecorder.setVideoSize(videoWidth, videoHeight);
				mediaRecorder.setVideoEncodingBitRate(videoBitRate);
				mediaRecorder.setVideoEncoder(videoCodec);
				// Audio settings come from app.profileTimelapse and are set only when a mic source
				// exists, because audio encoder calls need one.
				if (mic) {
					AppUtil.log("initializeVideo audio params: " + app.profileTimelapse.audioBitRate + ", " + app.profileTimelapse.audioChannels+", "+app.profileTimelapse.audioSampleRate+", "+app.profileTimelapse.audioCodec);
					mediaRecorder.setAudioEncodingBitRate(app.profileTimelapse.audioBitRate);
					mediaRecorder.setAudioChannels(app.profileTimelapse.audioChannels);
					mediaRecorder.setAudioSamplingRate(app.profileTimelapse.audioSampleRate);
					mediaRecorder.setAudioEncoder(app.profileTimelapse.audioCodec);
				}
			}
		} catch (Exception e) {
			AppUtil.log("initializeVideo error: "+ e.toString() +" "+ e.getMessage());
			return false;
		}

		// Determine the video file extension and video filename
		String baseName = FileManager.buildGeoFileName(videoIndex, app.latitude, app.longitude);
		// Clip and subtitle share a base name from the set number and the current location, e.g.
		// base B with ".mp4" gives B.mp4 and B.srt.
		videoFileName = baseName + videoFileExtension;
		subtitleFileName = baseName + ".srt";
		videoFilePath = tempVideosDir + "/" + videoFileName;
		// Set the tempvideo output file
		if (!StorageManager.getInstance().isRootSet()) {
			// Without a storage root the recorder writes straight to the file path in
			// tempVideosDir.
			mediaRecorder.setOutputFile(videoFilePath);
		} else {
			try {
				String mime;
				if (videoFileExtension.equals(".3gpp")) {
					mime = "video/3gpp";
				} else {
					mime = "video/mp4";
				}
				// With a storage root a document is created in tempFolderUri with the MIME type
				// matching the extension, and the recorder writes through its descriptor, which
				// stays open in videoPFDescriptor until closeVideoDescriptor.
				videoUri = StorageManager.getInstance().createDocument(tempFolderUri, mime, baseName);
				videoPFDescriptor = context.getContentResolver().openFileDescriptor(videoUri, "w");
				if (videoPFDescriptor == null) {
					AppUtil.log("initializeVideo parcelFileDescriptor null");
					return false;
				}

				FileDescriptor fd = videoPFDescriptor.getFileDescriptor();
				if (fd == null) {
					AppUtil.log("initializeVideo fileDescriptor null");
					return false;
				}
				mediaRecorder.setOutputFile(fd);
			} catch (Exception e) {
				AppUtil.log("initializeVideo file descriptor error: " + e.getMessage());
				e.printStackTrace();
				return false;
			}
		}

		// Retry setting the preview display up to three times
		try {
			// The surface may not be ready yet, so setPreviewDisplay is tried up to three times
			// with 700 ms sleeps, blocking the calling thread for about 1.4 s at most.
			mediaRecorder.setPreviewDisplay(app.previewHolder.getSurface());
		} catch (Exception e) {
			AppUtil.log("waiting for setPreviewDisplay...");
			try {
				Thread.sleep(700);
			} catch (InterruptedException e2) { }

			try {
				mediaRecorder.setPreviewDisplay(app.previewHolder.getSurface());
			} catch (Exception e2) {
				AppUtil.log("still waiting...");
				try {
					Thread.sleep(700);
				} catch (InterruptedException e3) { }

				try {
					mediaRecorder.setPreviewDisplay(app.previewHolder.getSurface());
				} catch (Exception e4) {
					AppUtil.log("initializeVideo setPreviewDisplay error: "+ e4.getMessage());
					return false;
				}
			}
		}

		// Read only for the log line; the clip end itself is scheduled in startVideoCapture.
		String videoLength = prefs.getString("video_length", Voyager.videoLengthDefault);
		String codecText = AppUtil.lookupArrayValue(videoCodec +"", R.array.video_codec, R.array.video_codec_vals);
		AppUtil.log(videoQualityName +" video file ("+ getRealRes(videoResolution) +", "+ codecText +", "+ videoFrameRate +", "+ videoBitRate +", "+ videoLength +"): "+ videoFilePath);

		// stopVideoRecording removes these listeners before stop, so callbacks from a stopping
		// recorder are not delivered here.
		mediaRecorder.setOnErrorListener(errorListener);
		mediaRecorder.setOnInfoListener(infoListener);

		try {
			String orientation = prefs.getString("orientation", Voyager.orientationDefault);
			// The "ext" orientation records with no rotation hint; a failed hint is only logged
			// and recording goes on.
			if(!"ext".equals(orientation)) mediaRecorder.setOrientationHint(getOrientationDegrees(false));
		} catch (RuntimeException e) {
			AppUtil.log("initializeVideo setOrientationHint exception: " + e.getMessage());
		}

		// Add GPS location to video
		setGpsLocation();

		try {
			// prepare must be the last step; after it only start may follow, which
			// startVideoCapture calls.
			mediaRecorder.prepare();
			return true;
		} catch (Exception e) {
			AppUtil.log("initializeVideo prepare failed: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	// End video camera initialization


	private boolean initializeVideoQuality() {
		// Fills the video fields and then reconfigures and unlocks the camera for recording;
		// returns false only if the camera cannot be opened or a non-runtime exception occurs. The
		// overheat quality replaces the normal quality preference. Quality -1 reads every value
		// from the custom preferences, and any other code is passed to CamcorderProfile.get as a
		// quality constant.
		AppUtil.log("initializeVideoQuality");

		int qual = Integer.parseInt(prefs.getString("video_quality", Voyager.videoQualityValue));
		if (app.overheatLowQuality) {
			qual = Integer.parseInt(prefs.getString("overheat_quality", Voyager.overheatQualityDefault));
		}

		// custom
		if (qual == -1) {

			// In the custom branch videoFileExtension is not set here; initializeVideo sets it
			// when it applies the output format.
			videoQualityName = AppUtil.qualityName(qual);
			outputFormat = Integer.parseInt(prefs.getString("video_format", Voyager.photoFormatValue));
			videoCodec = Integer.parseInt(prefs.getString("video_codec", Voyager.videoCodecValue));

			videoResolution = prefs.getString("video_res", Voyager.videoResValue);
			// The resolution must be "WIDTHxHEIGHT": for "1280x720", split is 4, so the width is
			// 1280 and the height is 720.
			int split = videoResolution.indexOf('x');
			videoWidth = Integer.parseInt(videoResolution.substring(0, split));
			videoHeight = Integer.parseInt(videoResolution.substring(split + 1));

			// Bit rate and frame rate are mapped from their preference strings by CameraSettings.
			String videoBitrate = prefs.getString("video_bitrate", Voyager.videoBitrateDefault);
			videoBitRate = CameraSettings.getBitrateForQuality(videoResolution, videoBitrate);

			String videoFramerate = prefs.getString("video_framerate", Voyager.videoFramerateDefault);
			videoFrameRate = CameraSettings.getFpsForQuality(videoFramerate);

		} else {

			CamcorderProfile camcorderProfile = CamcorderProfile.get(app.cameraId, qual);
			videoQualityName = AppUtil.qualityName(qual);
			videoFrameRate = camcorderProfile.videoFrameRate;
			videoBitRate = camcorderProfile.videoBitRate;
			outputFormat = camcorderProfile.fileFormat;
			videoCodec = camcorderProfile.videoCodec;
			videoWidth = camcorderProfile.videoFrameWidth;
			videoHeight = camcorderProfile.videoFrameHeight;
			videoResolution = videoWidth +"x"+ videoHeight;
			// The extension comes from the format array lookup, e.g. a fileFormat found there as
			// "mp4" gives ".mp4"; it names the file when a profile sets the format.
			videoFileExtension = "." + AppUtil.lookupArrayValue(outputFormat +"", R.array.video_format, R.array.video_format_vals);

		}

		// Open the camera if needed
		if (camera == null) {
			// A released camera is reopened here, which may block for up to about 1.4 s of
			// retries.
			if (!openCamera()) return false;
		}
		try {
			AppUtil.log("initializeVideo stopPreview");
			// The preview is stopped before the orientation and parameters are changed for video.
			camera.stopPreview();

			String orientation = prefs.getString("orientation", Voyager.orientationDefault);
			if(!"ext".equals(orientation)) camera.setDisplayOrientation(getOrientationDegrees(true));

			// Video parameters are set on every start, with fallbacks if the camera rejects them
			cameraParams = camera.getParameters();
			savedParams = cameraParams;

			// Four attempts, each starting again from savedParams: preview size on and focus
			// unchecked; size off; size on and focus only if supported; both off. If the last
			// attempt still throws, the outer RuntimeException catch only logs it and the camera
			// is still unlocked.
			setVideoCameraParams(true, false);
			try {
				AppUtil.log("initializeVideo setParameters");
				camera.setParameters(cameraParams);
			} catch (RuntimeException e) {
				cameraParams = savedParams;
				setVideoCameraParams(false, false);
				try {
					camera.setParameters(cameraParams);
				} catch (RuntimeException e2) {
					cameraParams = savedParams;
					setVideoCameraParams(true, true);
					try {
						camera.setParameters(cameraParams);
					} catch (RuntimeException e3) {
						cameraParams = savedParams;
						setVideoCameraParams(false, true);
						camera.setParameters(cameraParams);
					}
				}
			}
		} catch (RuntimeException e) {
			// Runtime failures while configuring do not stop recording; other exceptions,
			// including the "stop" fallback thrown by setVideoCameraParams, make the method return
			// false.
			AppUtil.log("initializeVideo camera setParameters failed: " + e.getMessage());
		} catch (Exception e) {
			AppUtil.log("initializeVideo exception: " + e.getMessage());
			return false;
		}

		try {
			AppUtil.log("camera unlock");
			// Unlocking hands the camera to MediaRecorder; releaseMediaRecorder calls lock to take
			// it back.
			camera.unlock();
		} catch (RuntimeException e) {
			AppUtil.log("initializeVideo unlock failed: " + e.getMessage());
		}

		return true;
	}

	/**
	 * Returns true at once when a camera is already open. Camera.open throws RuntimeException when
	 * the camera is in use or unavailable, so it is tried three times with 700 ms sleeps between
	 * tries.
	 */
	private boolean openCamera() {
		if (camera != null) return true;
		AppUtil.log("openCamera "+ app.cameraId);

		try {
			camera = Camera.open(app.cameraId);
		} catch (RuntimeException e) {
			AppUtil.log("waiting for camera open... ");
			try {
				Thread.sleep(700);
			} catch (InterruptedException e2) { }

			try {
				camera = Camera.open(app.cameraId);
			} catch (RuntimeException e2) {
				AppUtil.log("still waiting... ");
				try {
					Thread.sleep(700);
				} catch (InterruptedException e3) { }

				try {
					camera = Camera.open(app.cameraId);
				} catch (RuntimeException e3) {
					AppUtil.log("camera open failed: " + e3.getMessage());
					return false;
				}
			}
		}

        // The shutter sound is turned off only when the preference asks for it; failing to do so
        // is logged and does not fail the open.
        if ((prefs.getBoolean("capture_sound_off", Voyager.captureSoundOffDefault)) && !enableShutterSound(false)) {
            AppUtil.log("camera can't disable shutter sound");
        }
		return true;
	}

	private void setGpsExifParams() {
		// Nothing is tagged when both app.latitude and app.longitude are exactly 0.
		if (app.latitude == 0f && app.longitude == 0f) {
			return;
		}

		// Add GPS Exif tags
		double altD = 0d;
		// Altitude "-" means unknown and, like an unparsable value, gives 0.
		if (!app.altitude.equals("-")) {
			try {
				altD = Double.parseDouble(app.altitude);
			} catch (NumberFormatException e) { }
		}
		AppUtil.log("setGpsExifParams: " + app.gpsProvider +", "+ app.lastFixTime +", "+ app.latitude +", "+ app.longitude +", "+ altD);

		// These values only go into cameraParams; they reach the JPEG once the caller applies them
		// with camera.setParameters.
		cameraParams.setGpsProcessingMethod(app.gpsProvider);
		cameraParams.setGpsTimestamp(app.lastFixTime);
		cameraParams.setGpsLatitude(app.latitude);
		cameraParams.setGpsLongitude(app.longitude);
		cameraParams.setGpsAltitude(altD);
	}

	private void setGpsLocation() {
		// As for photos, an exact 0,0 position adds no location to the clip.
		if (app.latitude == 0f && app.longitude == 0f) {
			return;
		}
		// Add GPS tags to video
		try {
			// MediaRecorder.setLocation must be called before prepare and rejects out-of-range
			// coordinates with IllegalArgumentException, which is logged and ignored.
			mediaRecorder.setLocation((float) app.latitude, (float) app.longitude);
		} catch (IllegalArgumentException e) {
			AppUtil.log("setGpsVideoLocation exception: "+ e.getMessage());
		}
	}

	public void stopPhotoCapture(boolean toast) {
		AppUtil.log("stopPhotoCapture: "+ toast);
		// The sentinel value marks the photo session as stopped.
		photoCounter = 101010;
		// With toast set, any recording is stopped with code 2, the camera restarts with photo
		// parameters and one last focused picture is taken before the toast.
		if (toast) {
			stopVideoRecording(2);
			releaseMediaRecorder();
			initializeCamera(true);
			snapFocusedPicture();
			UiHelper.showToast(context, StringResources.Notif_photo_stop);
		}
		photoInProgress = false;
		// Cancels the scheduled next photo, message 0, whichever branch ran.
		handler.removeMessages(0);
		photoFolder = "";
	}

	public void stopVideoCapture(boolean toast) {
		AppUtil.log("stopVideoCapture: "+ toast);
		// The sentinel stops stopVideoRecording from advancing the counter for the final clip.
		videoCounter = 101010;
		stopVideoRecording(1);
		releaseMediaRecorder();
		// The camera is reopened with photo parameters and the preview, so it is ready for photos
		// after recording.
		initializeCamera(true);
		if (toast) UiHelper.showToast(context, StringResources.Notif_video_stop);
	}

	// PHOTO CAPTURE INITIALIZATION: starting the periodic photo capture
	public boolean startPhotoCapture() {
		// Starts a photo session and returns false if its folder cannot be made or the first
		// picture cannot be started. It continues only while Voyager.isShuttingDown is true. The
		// folder is either a per-session "<set>_Photos" folder, which must be created, or the
		// shared "Photos" folder, which is looked up but not created. Any recording is then
		// stopped, the camera is reset to photo mode, the first picture is taken and message 0 is
		// scheduled after photo_freq seconds, so "30" gives 30000 ms.
		AppUtil.log("startPhotoCapture");

		// When the flag is false, message 104 is posted and nothing starts.
		if (!Voyager.isShuttingDown) {
			UiHelper.postMessage(handler, 104, null);
			return false;
		}

		// Only logs the photo settings as an event; none of these values is applied from this map.
		Map<String, String> params = new HashMap<>();
		params.put("photo_res", prefs.getString("photo_res", Voyager.photoResDefault));
		params.put("photo_freq", prefs.getString("photo_freq", Voyager.photoFreqDefault));
		params.put("photo_focus", prefs.getString("photo_focus", Voyager.photoFocusDefault));
		params.put("photo_thumbs", prefs.getBoolean("photo_thumbs", Voyager.photoThumbsDefault) + "");
		params.put("photo_file_upload", prefs.getString("photo_file_upload", Voyager.photoFileUploadDefault));

		params.put("photo_upload_gps", prefs.getBoolean("photo_upload_gps", Voyager.photoUploadGpsDefault) + "");
		params.put("photo_upload_delete", prefs.getBoolean("photo_upload_delete", Voyager.deleteAfterUploadDefault) + "");
		EventLogger.logEventWithParams("startPhotoCapture", params);

		// Photos and videos draw set numbers from separate sequences, 1 and 2.
		photoIndex = app.database.nextSetNr(1);
		photoCounter = 0;

        if (prefs.getBoolean("create_subfolder", Voyager.createSubfolderDefault)) {
            photoFolder = FileManager.buildFileName(photoIndex) + "_Photos";
            photosDir = Voyager.cardPath + "/" + photoFolder;

            boolean photoFolderAvailable = false;
            if (StorageManager.getInstance().isRootSet()) {
                DocumentFile photosFolderFile = null;
                try {
                    // With a storage root the folder is created through the document tree, and its
                    // URI is kept for writing photos.
                    photosFolderFile = StorageManager.getInstance().getRootFolder().createDirectory(photoFolder);
                } catch (Exception e) {
                    AppUtil.log("not allowed to create " + photoFolder);
                    e.printStackTrace();
                }
                if (photosFolderFile != null && photosFolderFile.exists()) {
                    photoFolderAvailable = true;
                    photosFolderUri = photosFolderFile.getUri();
                }
            } else {
                File photosFolder = new File(photosDir);
                // mkdirs also creates any missing parent folders; success is judged by exists, so
                // an existing folder counts.
                photosFolder.mkdirs();
                if (photosFolder.exists()) {
                    photoFolderAvailable = true;
                }
            }

            if (!photoFolderAvailable) {
                UiHelper.postMessage(handler, 104, null);
                return false;
            }
        } else {
            photoFolder = "Photos";
            photosDir = Voyager.cardPath + "/Photos";

            // photosFolderUri changes only when a "Photos" document is found; otherwise it keeps
            // its earlier value.
            if (StorageManager.getInstance().isRootSet()) {
                try {
                    DocumentFile photosFolderFile = StorageManager.getInstance().getRootFolder().findFile("Photos");
                    if (photosFolderFile != null) {
                        photosFolderUri = photosFolderFile.getUri();
                    }
                } catch (Exception e) {
                    AppUtil.log("can't create photosFolder: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

		// Code 2 is neither forced nor a length end, so a recording of at least 2 s is still saved
		// normally.
		stopVideoRecording(2);
		releaseMediaRecorder();
		initializeCamera(true);
		if (!snapFocusedPicture()) {
			return false;
		}

		// Schedule the next picture
		String freq = prefs.getString("photo_freq", Voyager.photoFreqDefault);
		// freq must be an integer string of seconds; a NumberFormatException propagates.
		handler.sendMessageDelayed(handler.obtainMessage(0), Integer.parseInt(freq) * 1000);
		
		UiHelper.showToast(context, StringResources.Notif_photo_start);

		return true;
	}

	public void stopVideoPhoto() {
		AppUtil.log("stopVideoPhoto");
		// Code 0 stops the recording like any non-forced stop. The recorder is released before the
		// camera so that its camera.lock call runs while the camera is still open.
		stopVideoRecording(0);
		releaseMediaRecorder();
		releaseCamera();
		
		// Cancels both the next photo, message 0, and any pending autofocus timeout, message 1.
		handler.removeMessages(0);
		handler.removeMessages(1);
		
		app.setVideoOn(false);
		app.setPhotoOn(false);

		if (DRApp.backgroundMode) {
			app.showStatusNotification(6);
			if (app.backgroundService != null) {
				app.backgroundService.updateVideoIcon(false);
				app.backgroundService.updatePhotoIcon(false);
			}
		}
	}

	// Starting video capture
	// mode 1: new capture session (folders, logging, notification); other values only restart the recording
	public void startVideoCapture(int mode) {
		// Starts or restarts recording. Mode 1 also sets up the session: set number, counter,
		// folders, settings event, start toast and notification. Other modes only restart the
		// recorder. On a failed start the recorder is cleaned up and one retry runs through
		// restartVideoCapture(false) with firstAttempt false; a second failure sets firstAttempt
		// back to true and posts 102. A successful start resets the tracks and schedules the tick,
		// clip-end and second-long messages.
		AppUtil.log("startVideoCapture: "+ mode);

		// Same gate as startPhotoCapture, but it also marks video off, silently, through
		// showVideoNotif.
		if (!Voyager.isShuttingDown) {
			UiHelper.postMessage(handler, 104, null);
			showVideoNotif(false, true);
			return;
		}

		if (mode == 1) {
			// A new set number and counter are taken only for mode 1; restarts within a session
			// keep both, so clips share the set number.
			videoIndex = app.database.nextSetNr(2);
			videoCounter = 0;
			videosDir = Voyager.cardPath + "/Videos";

            if (prefs.getBoolean("create_subfolder", Voyager.createSubfolderDefault)) {
                tempVideoFolder = FileManager.buildFileName(videoIndex) + "_Tempvideos";
                tempVideosDir = Voyager.cardPath + "/" + tempVideoFolder;

                boolean folderAvailable = false;
                // Check if Tempvideos folder exists, if not create it, if it fails turn off recording
                if (StorageManager.getInstance().isRootSet()) {
                    DocumentFile videoFile = null;
                    try {
                        videoFile = StorageManager.getInstance().getRootFolder().createDirectory(tempVideoFolder);
                    } catch (Exception e) {
                        AppUtil.log("not allowed to create " + tempVideoFolder);
                        e.printStackTrace();
                    }
                    if (videoFile != null && videoFile.exists()) {
                        folderAvailable = true;
                        tempFolderUri = videoFile.getUri();
                    }
                } else {
                    File videosDirectory = new File(tempVideosDir);
                    // mkdir creates only the last folder level, unlike the photo path, which uses
                    // mkdirs.
                    videosDirectory.mkdir();
                    if (videosDirectory.exists()) {
                        folderAvailable = true;
                    }
                }
                if (!folderAvailable) {
                    UiHelper.postMessage(handler, 104, null);
                    showVideoNotif(false, true);
                    return;
                }
            } else {
                // The shared folder is looked up, not created; tempFolderUri changes only when it
                // is found.
                tempVideoFolder = "Tempvideos";
                tempVideosDir = Voyager.cardPath + "/Tempvideos";

                if (StorageManager.getInstance().isRootSet()) {
                    try {
                        DocumentFile tempVideosFile = StorageManager.getInstance().getRootFolder().findFile("Tempvideos");
                        if (tempVideosFile != null) {
                            tempFolderUri = tempVideosFile.getUri();
                        }
                    } catch (Exception e) {
                        AppUtil.log("can't create tempVideosFolder: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

			Map<String, String> params = new HashMap<>();
			params.put("video_quality", prefs.getString("video_quality", Voyager.videoQualityValue));
			params.put("video_res", prefs.getString("video_res", Voyager.videoResValue));
			params.put("video_bitrate", prefs.getString("video_bitrate", Voyager.videoBitrateDefault));
			params.put("video_codec", prefs.getString("video_codec", Voyager.videoCodecValue));
			params.put("video_stability", prefs.getString("video_stability", Voyager.videoStabilityDefault));
			params.put("video_length", prefs.getString("video_length", Voyager.videoLengthDefault));
			params.put("video_sound2", prefs.getString("video_sound2", Voyager.videoSoundDefault)+"");
			params.put("video_file_rescue", prefs.getString("video_file_rescue", Voyager.lastFileKey));
			params.put("video_file_upload", prefs.getString("video_file_upload", Voyager.videoFileUploadDefault));
			params.put("video_file_size", prefs.getString("video_file_size", Voyager.videoFileSizeDefault));
			EventLogger.logEventWithParams("startVideoCapture", params);
		}

		AppUtil.log("startVideoCapture inVideo: "+ inVideo);
		// While a recording is running nothing restarts; a mode-1 call then only shows the toast
		// and notification, and every call allows upload again.
		if (!inVideo) {
			if (!initializeVideo()) {
				AppUtil.log("video initialization failed");
				releaseMediaRecorder();
				// The document descriptor from the failed setup is closed so the next attempt
				// opens a new one.
				closeVideoDescriptor();
				// The camera is released and reopened with photo parameters before the retry or
				// before giving up.
				initializeCamera(true);
				// The retry goes through restartVideoCapture(false), which takes a pending photo
				// instead when photoInProgress is set.
				if (firstAttempt) {
					AppUtil.log("2nd chance");
					firstAttempt = false;
					restartVideoCapture(false);
				} else {
					AppUtil.log("could not initialize video");
					firstAttempt = true;
					showVideoNotif(false, true);
					UiHelper.postMessage(handler, 102, null);
				}
				return;
			}

			try {
				// Recording begins here; a RuntimeException means the prepared recorder could not
				// start, and the same retry-once rule applies.
				mediaRecorder.start();
			} catch (RuntimeException e) {
				releaseMediaRecorder();
				initializeCamera(true);
				if (firstAttempt) {
					AppUtil.log("2nd chance");
					firstAttempt = false;
					restartVideoCapture(false);
				} else {
					AppUtil.log("could not start media recorder: " + e.getMessage());
					firstAttempt = true;
					showVideoNotif(false, true);
					UiHelper.postMessage(handler, 102, null);
				}
				return;
			}

			// Reset video sensor timings and timer
			recordStartTime = SystemClock.uptimeMillis();
			// The track strings are cleared before the first tick so each clip holds only its own
			// samples.
			latitudes=""; longitudes=""; speeds=""; altitudes=""; accelX=""; accelY=""; accelZ=""; headings="";
			startOffset=0; stopOffset=0;
			// Message 5 starts the once-a-second track sampling at once; stopVideoRecording
			// removes it.
			handler.sendMessage(handler.obtainMessage(5));
			int duration = Integer.parseInt(prefs.getString("video_length", Voyager.videoLengthDefault));
			// The clip end comes one second after the configured length, e.g. "300" gives 301000
			// ms.
			handler.sendMessageDelayed(handler.obtainMessage(3), (1+duration) * 1000);
			handler.sendMessageDelayed(handler.obtainMessage(10), 1000);
			
			// inVideo becomes true only after start succeeds, so a failed start leaves it false
			// for the retry.
			inVideo = true;
			try {
				// A single autofocus runs at clip start for AUTO focus or the "cont_auto" choice;
				// a failure is logged and recording goes on.
				String focus = cameraParams.getFocusMode();
				AppUtil.log("real video focus: "+ focus);
				if (focus.equals(Camera.Parameters.FOCUS_MODE_AUTO) || continuousAutoFocus) {
					AppUtil.log("video autoFocus");
					camera.autoFocus(videoFocusCallback);
				}
			} catch (Exception e) {
				AppUtil.log("video autoFocus exception: "+ e.getMessage());
			}
		}

		if (mode == 1) {
			UiHelper.showToast(context, StringResources.Notif_video_start);
			showVideoNotif(true, false);
		}

		// Every start allows the upload again.
		uploadAllowed = true;
	}

	// Rescue: keep the current video and start a new one
	public void rescueVideo(int rescueMessage) {
		AppUtil.log("rescueVideo: " + rescueMessage);

		// Nothing happens unless rescue is enabled.
		if (rescueEnabled) {
			// Ignore rescue events within 5 seconds of the previous one
			if (System.currentTimeMillis() - lastRescueTime < 5000) {
				AppUtil.log("rescue event too soon, ignoring");
				return;
			}

			// Only an accepted event moves the window: after an event at 0 s, one at 3 s is
			// ignored and one at 6 s is accepted.
			lastRescueTime = System.currentTimeMillis();
			
			UiHelper.showToast(context, StringResources.Notif_video_retain);

			// Any value but "no" is parsed as a ringtone URI.
			String uriString = prefs.getString("video_rescue_sound", Voyager.rescueSoundDefault);
			if (!uriString.equals("no")) {
				playRescueSound(uriString);
			}

			// The given code passes straight to stopVideoRecording, where codes 4 and 5 force the
			// clip to be saved.
			stopVideoRecording(rescueMessage);
			// A rescue releases the recorder, so the next clip gets a new recorder and a fully
			// reconfigured camera.
			restartVideoCapture(true);
		}
	}

	// Taking a picture
	public void snapPicture() {
		// Takes the picture without focusing; the JPEG arrives later through pictureCallback. A
		// missing camera does nothing.
		AppUtil.log("snapPicture");

		if (camera != null) {
			try {
				AppUtil.log("photo focus OK");
				focusPending = false;
				// releasing marks a capture in flight so that releaseCamera waits before tearing
				// the camera down.
				releasing = true;
				camera.takePicture(null, null, pictureCallback);
			} catch (Exception e) {
				// The first failure is ignored once
				if (recoverable) {
					// After the allowance is used, the next failure at any later time takes the
					// full failure path below.
					AppUtil.log("snapPicture failed once, recovering... ");
					recoverable = false;
					return;
				}
				AppUtil.log("snapPicture failed: " + e.getMessage());
				// Message 103 reports the failure, and then the camera is restarted, photo mode is
				// turned off and the next photo is cancelled.
				UiHelper.postMessage(handler, 103, null);

				initializeCamera(true);
				app.setPhotoOn(false);
				handler.removeMessages(0);

				if (app.backgroundService != null) app.backgroundService.updatePhotoIcon(false);
				// The allowance for one silent failure is restored only here.
				recoverable = true;
			}
		}
	}

	public void stopVideoRecording(int notificationMessage)  {
		// Ends the current clip and, if it qualifies, records it: a row in the database, optional
		// subtitles, upload or move, a media scan, broadcasts and analytics. Code 3 means the
		// configured length was reached, codes 4 and 5 force saving, and any other code uses the
		// measured time. Clips under 2 s that are not forced are not added to the database. The
		// descriptor is closed and the counter advances afterwards.
		AppUtil.log("stopVideoRecording: "+ notificationMessage +", "+ inVideo +", "+ mediaRecorder);
		// The flags and the clip-end and tick messages are cleared before the null check, so they
		// are reset even when no recorder exists.
		inVideo = false;
		recordingPaused = false;

		// Removing video handlers
		handler.removeMessages(3);
		handler.removeMessages(5);

		if (mediaRecorder == null) return;

		// Listeners are removed first so stop cannot trigger this class's error or info handling.
		mediaRecorder.setOnErrorListener(null);
		mediaRecorder.setOnInfoListener(null);
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			AppUtil.log("mediaRecorder already stopped.");
			// If stop throws, the method returns before saving anything. The descriptor is
			// closed, the counter does not advance, and lastStopReason is not updated.
			closeVideoDescriptor();
			return;
		}

		// Video duration handling
		if (notificationMessage == 3) {
			// For code 3 the stored length is the configured one and not the measured time, which
			// includes the extra second.
			videoDurationSeconds = Integer.parseInt(prefs.getString("video_length", Voyager.videoLengthDefault));
			AppUtil.log("max video duration reached: "+ videoDurationSeconds +" s");
		} else {
			long dur = SystemClock.uptimeMillis() - recordStartTime;
			// Integer division truncates, so 61999 ms gives 61 s and 1999 ms gives 1 s, which is
			// too short to save unless forced.
			videoDurationSeconds = (int) Math.floor(dur / 1000);
			AppUtil.log("video duration: "+ dur +" ms, "+ videoDurationSeconds +" s");
		}

		boolean forcedSave = false;
		if (notificationMessage == 4 || notificationMessage == 5) {
			forcedSave = true;
		}

		if (forcedSave || (videoDurationSeconds >= 2)) {
			// Each track value is followed by one separator, so the last character is dropped,
			// e.g. "1.5;2.0;" becomes "1.5;2.0". The catch covers any track left empty.
			if (latitudes.length() > 0) {
				try {
					latitudes = latitudes.substring(0, latitudes.length() - 1);
					longitudes = longitudes.substring(0, longitudes.length() - 1);
					speeds = speeds.substring(0, speeds.length() - 1);
					altitudes = altitudes.substring(0, altitudes.length() - 1);
					accelX = accelX.substring(0, accelX.length() - 1);
					accelY = accelY.substring(0, accelY.length() - 1);
					accelZ = accelZ.substring(0, accelZ.length() - 1);
					headings = headings.substring(0, headings.length() - 1);
				} catch (StringIndexOutOfBoundsException e) { }
			}

			String video_res = getRealRes(videoResolution);
			// The size comes from the file path or, when a storage root is used, from the document
			// URI.
			long fileSize = FileManager.getFileSize(videoFilePath, videoUri);
			// Video upload handling
			int uploadStatus;
			// uploadAllowed false forces upload status 1 without asking UploadHelper.
			// startVideoCapture sets it back to true on every start.
			if (!uploadAllowed) {
				uploadStatus = 1;
			} else {
				// Status 2 makes this method start UploadService below; any other status leaves
				// upload to later handling.
				uploadStatus = UploadHelper.uploadStatus(2, videoFileName, fileSize, videoCounter, forcedSave, context);
			}

			// Add video file to database
			int headingsValid = GeoUtil.hasNonZeroCoords(latitudes.split(";"), longitudes.split(";")) ? 1 : 0;

			String videoUriStr = "";
			if (videoUri != null) videoUriStr = videoUri.toString();

			// The latitude and longitude lists are split on ";" for GeoUtil.hasNonZeroCoords,
			// giving headingsValid; the row is inserted with type 3, and the returned id ties the
			// subtitles, upload, move and scan to it.
			long videoId = app.database.insertFile(videoIndex, video_res, videoDurationSeconds, 3, fileSize, tempVideosDir, videoFileName, videoNote, headingsValid, uploadStatus, latitudes, longitudes, speeds, altitudes, accelX, accelY, accelZ, headings, videoUriStr);
			AppUtil.log ("db add id: "+ videoId);

			// Subtitles are generated from the same speed, altitude and position tracks when the
			// overlay-subtitles preference is on.
			if (prefs.getBoolean("ovrl_subtitles", Voyager.subtitlesDefault)) new SrtWriterThread(context, subtitleFileName, videoId, videoDurationSeconds, speeds, altitudes, latitudes, longitudes, forcedSave);
			if (uploadStatus == 2) {
				// Forced clips pass videosDir so the upload has a destination folder; other clips
				// pass "".
				context.startService(UploadService.buildUploadIntent(context, videoId, videoFilePath, (forcedSave) ? videosDir : "", false, 0, "auto", ""));
			} else if (forcedSave) {
				// A forced clip that is not uploaded now is handed to FileManager.saveVideoFile
				// with the Videos folder.
				FileManager.saveVideoFile(videoId, videosDir, uploadAllowed, context);
			}

			// The media scanner is used only for plain files of clips that were not forced;
			// document-URI clips are not scanned here.
			if (!forcedSave && videoUri == null) {
				try {
					MediaScannerConnection.scanFile(context, new String[]{videoFilePath}, null, new MediaScanListener(app.database, videoId));
				} catch (Exception e) {
					AppUtil.log("scanFile exception: "+ e.getMessage());
				}
			}
			AppUtil.notifyDro(tempVideosDir, videoFileName, context);

			// Tells local listeners to refresh their file totals.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("localbroadcast.file_totals"));

			// Logging final video mode settings
			AnalyticsEvents.logVideoGpsDistance(GeoUtil.calculateDistanceKm(latitudes.split(";"), longitudes.split(";")));
			// Speed and altitude averages are parsed from the same ";"-separated tracks.
			AnalyticsEvents.logVideoSave(video_res, headingsValid, fileSize, uploadStatus, videoDurationSeconds, videoQualityName, videoFrameRate, videoBitRate, outputFormat, videoCodec, videoFileExtension, GeoUtil.parseAverage(speeds), GeoUtil.parseAverageNonZero(altitudes));
		}
		// The descriptor is closed only after stop and the database entry, so the recorder has
		// finished writing the document.
		closeVideoDescriptor();

		// For example, the counter goes from 0 to 1 after the first clip; once set to 101010 it
		// stays there.
		if (videoCounter != 101010) videoCounter++;
		lastStopReason = notificationMessage;
	}

	/**
	 * Can be called repeatedly: it closes the descriptor if one exists and always leaves the field
	 * null.
	 */
	private void closeVideoDescriptor() {
		try {
			if (videoPFDescriptor != null) videoPFDescriptor.close();
		} catch (IOException e) {
			AppUtil.log("mVideoPFDescriptor close exception: " + e.getMessage());
		}
		videoPFDescriptor = null;
	}

	private boolean enableShutterSound(boolean enabled) {
		// Returns false when the reflective method is unavailable, and otherwise returns what it
		// reports.
		if (DRApp.shutterSoundMethod == null) return false;

		AppUtil.log("refEnableShutterSound: "+ enabled);

		boolean result = false;
		try {
			// Invokes DRApp.shutterSoundMethod on the open camera; a RuntimeException from invoke
			// leaves the result false.
			result = (boolean) DRApp.shutterSoundMethod.invoke(camera, enabled);
		} catch (RuntimeException e) {
		} catch (InvocationTargetException e) {
			// Rethrow the underlying cause
			Throwable cause = e.getCause();
			// An exception thrown by the invoked method itself is unwrapped and rethrown as a
			// RuntimeException or Error, so it reaches openCamera's caller.
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(e);
			}
		} catch (IllegalAccessException e) {
			AppUtil.log("enableShutterSound error: "+ e.getMessage());
		}
		return result;
	}

	// CAMERA INITIALIZATION: opens and configures the camera, then starts the preview
	public void initializeCamera(boolean startPreview) {
		// Opens and configures the camera for photos and starts the preview. With startPreview
		// true the camera is released and opened again; with false an open camera keeps its
		// settings and only the preview is restarted. A closed camera stays closed until both
		// preview dimensions are known. If the open fails, a call with false retries once with
		// true, and a call with true posts 101. Without a preview surface the camera is released,
		// so it stays open only while a surface exists.
		AppUtil.log("initializeCamera "+ startPreview);

		if (app.previewHolder == null) {
			AppUtil.log("surfHolder null");
		} else {
			AppUtil.log("surfHolder OK");
		}

		if (startPreview) {
			releaseCamera();
		}

		// Open the Camera
		if (camera == null) {
			// Returns without opening until the preview dimensions are known.
			if (previewWidth == 0 || previewHeight == 0) {
				AppUtil.log("waiting for surfaceChanged...");
				return;
			}
			try {
				boolean result = openCamera();
				if (!result) {
					// A failed open without a prior release is retried once after a full release.
					if (!startPreview) {
						AppUtil.log("camera open failed, try to release first");
						initializeCamera(true);
					} else {
						UiHelper.postMessage(handler, 101, null);
					}
					return;
				} else {
					cameraParams = camera.getParameters();
					// A saved zoom is applied at once; without one the camera's current zoom is
					// kept.
					int zoom = prefs.getInt("camera_zoom", cameraParams.getZoom());
					AppUtil.log("zoom "+ zoom);
					cameraParams.setZoom(zoom);
					camera.setParameters(cameraParams);

					// The zoom-adjusted parameters become the fallback state for the photo
					// parameters below.
					savedParams = cameraParams;

					if (cameraHelper == null) {
						AppUtil.log("camera parameters: "+ cameraParams.flatten());
						cameraHelper = new CameraSettings(app, context, cameraParams);
					}

					// Checking backup preference values first so we don't have to read all the long values again
					if (prefs.getString("antibanding_vals", "").equals("")) {
						// An empty "antibanding_vals" backup means the option lists were never
						// built, so all four are built and the mode map is rebuilt from them.
						cameraHelper.buildSceneModeList();
						cameraHelper.buildWhiteBalanceList();
						cameraHelper.buildExposureList();
						cameraHelper.buildAntibandingList();

						app.buildCameraModeParams();
					}

					// An empty photo_res means no picture size has been chosen yet; the list is
					// built and message 2 refreshes the photo resolution list.
					if (prefs.getString("photo_res", Voyager.photoResDefault).equals("")) {
						cameraHelper.buildPictureSizeList();

						// this refreshes photo resolution list
						handler.sendMessage(handler.obtainMessage(2));
					}

					// With a GPS fix the focus defaults are replaced by the saved choices and the
					// scene and focus lists are rebuilt.
					if (app.gpsFixed) {
						Voyager.photoFocusDefault = prefs.getString("photo_focus", Voyager.photoFocusDefault);
						Voyager.videoFocusDefault = prefs.getString("video_focus", Voyager.videoFocusDefault);
						cameraHelper.buildSceneModeList();
					}

					if (app.gpsFixed || prefs.getString("photo_focus", Voyager.photoFocusDefault).equals("")) {
						cameraHelper.buildFocusList();
					}

					// The preview size is chosen once per instance, and it replaces the surface
					// dimensions.
					if (!cameraSetupDone) {
						determinePreviewSize();
						cameraSetupDone = true;
					}

					// photoResolution needed in setPhotoCameraParams
					photoResolution = prefs.getString("photo_res", Voyager.photoResDefault);
					// The error callback is attached on every open; releaseCamera detaches it.
					camera.setErrorCallback(errorCallback);

					String orientation = prefs.getString("orientation", Voyager.orientationDefault);
					if(!"ext".equals(orientation)) camera.setDisplayOrientation(getOrientationDegrees(true));

					// First try with the preview size; if the camera rejects it, start again from
					// savedParams without it, and only log a second failure.
					setPhotoCameraParams(true);
					try {
						AppUtil.log("initializeCamera setParameters");
						camera.setParameters(cameraParams);
					} catch (RuntimeException e) {
						cameraParams = savedParams;
						setPhotoCameraParams(false);
						try {
                            camera.setParameters(cameraParams);
						} catch (RuntimeException e2) {
							AppUtil.log("camera setParameters error: " + e2.getMessage());
						}
					}
				}
			} catch(Exception e) {
				// Any other setup failure posts 101 and releases the camera.
				AppUtil.log("camera initialization error: " + e.getMessage());
				UiHelper.postMessage(handler, 101, null);
				releaseCamera();
				return;
			}
		}

		// The preview is started up to three times, waiting 500 ms and then 700 ms, and a final
		// failure posts 101 and releases the camera.
		if (app.previewHolder != null) {
			try {
				AppUtil.log("starting preview");
				camera.setPreviewDisplay(app.previewHolder);
				camera.startPreview();
			} catch(Exception e) {
				AppUtil.log("waiting for preview...");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e2) { }

				try {
					if (app.previewHolder != null) {
						camera.setPreviewDisplay(app.previewHolder);
					}
					camera.startPreview();
				} catch (Exception e2) {
					AppUtil.log("still waiting...");
					try {
						Thread.sleep(700);
					} catch (InterruptedException e3) { }

					try {
						if (app.previewHolder != null) {
							camera.setPreviewDisplay(app.previewHolder);
						}
						camera.startPreview();
					} catch (Exception e3) {
						AppUtil.log("camera preview error: " + e3.getMessage());
						UiHelper.postMessage(handler, 101, null);
						releaseCamera();
						return;
					}
				}
			}
		} else {
			// Without a surface there is nothing to preview, so the camera is not kept open.
			releaseCamera();
		}
	}

	private void determinePreviewSize() {
		// Picks the preview size once: CameraSettings chooses the supported size closest to the
		// current surface dimensions, and 640x480 is used when it finds none or the query fails.
		// An event named "supportedPreviewSize" or "defaultPreviewSize", keyed by Build.MODEL,
		// records the list and the result.
		AppUtil.log("determinePreviewSize");
		String message = "", message2 = "";
		try {
			List<Camera.Size> pvS = cameraParams.getSupportedPreviewSizes();
			message = "supportedPreviewSize";
			for (int i = 0; i < pvS.size(); i++) {
				Camera.Size sz = pvS.get(i);
				message2 += sz.width + "x" + sz.height + ", ";
			}
			// The substring removes the trailing ", "; an empty size list makes it throw, which
			// leads to the 640x480 default.
			AppUtil.log("supported preview sizes: " + message2.substring(0, message2.length() - 2));
			Camera.Size psize = cameraHelper.getOptimalPreviewSize(pvS, previewWidth, previewHeight);
			if (psize != null) {
				previewWidth = psize.width;
				previewHeight = psize.height;
			} else {
				AppUtil.log("optimal preview size not found, using default");
				previewWidth = 640;
				previewHeight = 480;
			}
			message2 += "optimal: "+ previewWidth +"x"+ previewHeight;
		} catch (Exception e) {
			AppUtil.log("getSupportedPreviewSizes failed: " + e.getMessage());
			previewWidth = 640;
			previewHeight = 480;
		}
		// message stays empty only when getSupportedPreviewSizes itself threw, and then the event
		// logs just the default.
		if (message.length() == 0) {
			message = "defaultPreviewSize";
			message2 = 640+"x"+480;
		}

		Map<String, String> params = new HashMap<>();
		params.put(Build.MODEL, message2);
		EventLogger.logEventWithParams(message, params);
	}

	private int getOrientationDegrees(boolean display) {
		// Returns the rotation in degrees from the device orientation mode (0, 90, 180 or 270) and
		// the sensor mounting. "ext_rev" always gives 180. In background mode, or when the default
		// mode is off, the orientation preference decides, and "auto" reads the accelerometer;
		// otherwise app.zoomLevel 0 to 3 maps to 0 to 270, and any other value gives 0. The
		// display flag affects only front cameras.
		int mode = 0;
		String orientM = "";

		String pref_orient = prefs.getString("orientation", Voyager.orientationDefault);
		if (pref_orient.equals("ext_rev")) {
			AppUtil.log("getOrientationDegrees reverse external camera");
			return 180;
		} else if (DRApp.backgroundMode || !DRApp.defaultEnabled) {
			boolean natural = prefs.getBoolean("natural_orientation_port", true);
			orientM = ", "+ natural;
			// Auto uses gravity: a smaller |x| than |y| means portrait. For example, x=9.5 and
			// y=0.3 gives landscape, and positive x gives 90.
			if (pref_orient.equals("auto")) {
				float accX = app.sensorValues[0];
				float accY = app.sensorValues[1];
				if (Math.abs(accX) < Math.abs(accY)) {
					// Portrait
					if (accY > 0) {
						mode = 0;
					} else {
						mode = 180;
					}
				} else {
					// Landscape
					if (accX > 0) {
						mode = 90;
					} else {
						mode = 270;
					}
				}
			} else if (pref_orient.equals("port")) {
				// A device whose natural orientation is not portrait shifts each choice by 270,
				// e.g. "land" gives 0 instead of 90.
				mode = (natural) ? 0 : 270;
			} else if (pref_orient.equals("port_rev")) {
				mode = (natural) ? 180 : 90;
			} else if (pref_orient.equals("land")) {
				mode = (natural) ? 90 : 0;
			} else if (pref_orient.equals("land_rev")) {
				mode = (natural) ? 270 : 180;
			}
		} else {
			switch (app.zoomLevel) {
			case 0:
				mode = 0;
				break;
			case 1:
				mode = 90;
				break;
			case 2:
				mode = 180;
				break;
			case 3:
				mode = 270;
				break;
			}
		}

		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		// Reads the sensor mounting angle and facing of the selected camera.
		Camera.getCameraInfo(app.cameraId, camInfo);

		String side = "", sign = "";
		int degrees;
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			side = " front";
			// Example: a front sensor at 270 with mode 90 gives (270+90)%360 = 0; with mode 0 it
			// gives 270, which becomes (360-270)%360 = 90 for the display.
			degrees = (camInfo.orientation + mode) % 360;
			if (display) {
				degrees = (360 - degrees) % 360;
				sign = " display";
			}
		} else {
			side = " back";
			// Example: a back sensor at 90 gives 90 in mode 0 and (90-90+360)%360 = 0 in mode 90.
			degrees = (camInfo.orientation - mode + 360 ) % 360;
		}
		AppUtil.log("camera " + app.cameraId + side + sign + " getOrientationDegrees: " + camInfo.orientation + ", " + mode + ", " + degrees + orientM);
		return degrees;
	}

	// Focus before taking picture
	public boolean snapFocusedPicture() {
		// Prepares and takes a photo. It reads the current parameters, applies the focus choice,
		// the mode settings, GPS Exif data and rotation, and then either starts autofocus or
		// shoots at once. It returns false only when no camera is open or the parameters cannot be
		// read; a picture that fails later still returns true.
		AppUtil.log("snapFocusedPicture");
		if (camera == null) {
			AppUtil.log("camera not initialized yet");
			return false;
		}

		try {
			cameraParams = camera.getParameters();
		} catch (RuntimeException e) {
			AppUtil.log("camera getParameters exception: "+ e.getMessage());
			return false;
		}
		// Setting focus mode
		String focus = prefs.getString("photo_focus", Voyager.photoFocusDefault);
		// "auto" changes only the flash, leaving the current focus mode as it is; unknown values
		// change nothing.
		if (focus.equals("auto")) {
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if (focus.equals("edof")) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if (focus.equals("fixed")) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if (focus.equals("infinity")) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}

		applyCommonParams(true);

		String focusreal = cameraParams.getFocusMode();
		AppUtil.log("focus mode: "+ focusreal);
		// Autofocus is judged from the requested parameters, before setParameters; only AUTO and
		// MACRO wait for focus.
		boolean autofocus = focusreal != null && (focusreal.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focusreal.equals(Camera.Parameters.FOCUS_MODE_MACRO));

		// Add GPS Exif tags
		setGpsExifParams();
		
		String orientation = prefs.getString("orientation", Voyager.orientationDefault);
		if (!"ext".equals(orientation)) cameraParams.setRotation(getOrientationDegrees(false));

		try {
			camera.setParameters(cameraParams);
		} catch (RuntimeException e) {
			AppUtil.log("camera setParameters failed: " + e.getMessage());
			// If the full set is rejected, only the rotation is applied again, on freshly read
			// parameters, and a second failure is only logged.
			if (!"ext".equals(orientation)) {
				try {
					cameraParams = camera.getParameters();
					cameraParams.setRotation(getOrientationDegrees(false));
					camera.setParameters(cameraParams);
				} catch (RuntimeException e2) {
					AppUtil.log("camera setRotation failed: " + e2.getMessage());
				}
			}
		}

		if (autofocus) {
			// Take the picture after autofocus
			try {
				camera.autoFocus(photoFocusCallback);
				
				// Message 1 after 2 s covers an autofocus callback that never arrives;
				// focusPending tells which path still has to shoot.
				handler.sendMessageDelayed(handler.obtainMessage(1), 2000);
				focusPending = true;
			} catch(Exception e) {
				AppUtil.log("autofocus failed: " + e.getMessage());
				// If autofocus fails, take the picture without it
				snapPicture();
			}
		} else {
			snapPicture();
		}
		return true;
	}
	
	// Stop preview, release camera
	public void releaseCamera() {
		AppUtil.log("releaseCamera");
		// The one-second sleep blocks the caller when a picture may still be in progress; the flag
		// itself is not cleared here.
		if (releasing) {
			AppUtil.log("waiting for releaseCamera...");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e2) { }
		}

		if (camera != null) {
			// The callbacks are removed and the preview stopped first; release runs in finally, so
			// it is attempted even if stopPreview throws.
			try {
				camera.setPreviewCallback(null);
				camera.setErrorCallback(null);
				AppUtil.log("stopping preview");
				camera.stopPreview();
			} catch (RuntimeException e) {
				AppUtil.log("can't stop preview: " +e.getMessage());
				e.printStackTrace();
			} finally {
				try {
					AppUtil.log("releasing camera");
					camera.release();
				} catch (RuntimeException e) {
					AppUtil.log("can't release camera: " +e.getMessage());
					e.printStackTrace();
				}
			}

			// The field is nulled even when release threw, so the next open starts from scratch.
			camera = null;
		}

	}

	// Restarts capture: a rescue fully releases the recorder, otherwise it is only reset
	public void restartVideoCapture(boolean rescue) {
		AppUtil.log("restartVideoCapture: "+ rescue);
		// Releasing makes initializeVideo build a new recorder and reconfigure the camera; a reset
		// keeps the recorder, so that setup is skipped.
		if (rescue) releaseMediaRecorder();
		else {
			if (mediaRecorder != null) {
				mediaRecorder.reset();
			}
		}
		// A photo due during recording takes priority: the camera returns to photo mode and no new
		// clip starts here.
		if (photoInProgress) {
			initializeCamera(true);
			snapFocusedPicture();
		} else {
			startVideoCapture(2);
		}
	}
	

	private void setPhotoCameraParams(boolean setPreviewSize) {
		// Writes the photo settings into cameraParams for the caller to apply: JPEG format,
		// recording hint off, picture size from photoResolution, optionally the preview size, JPEG
		// quality 90 and the common mode settings.
		AppUtil.log("setPhotoCameraParams: "+ setPreviewSize);

		cameraParams.setPictureFormat(ImageFormat.JPEG);

		cameraParams.setRecordingHint(false);

		// Setting resolution
		int split = photoResolution.indexOf('x');
		// photoResolution must be "WIDTHxHEIGHT", e.g. "1600x1200" gives 1600 by 1200; a missing
		// 'x' makes substring throw.
		int photoWidth = Integer.parseInt(photoResolution.substring(0, split));
		int photoHeight = Integer.parseInt(photoResolution.substring(split+1));
		if (setPreviewSize) {
			try {
				AppUtil.log("camera previewSize ("+ previewWidth +"x"+ previewHeight +")");
				cameraParams.setPreviewSize(previewWidth, previewHeight);
			} catch (Exception e) {
				// If setting the preview size throws, the picture size is used as the preview
				// size.
				AppUtil.log("camera previewSize as pictureSize: "+ photoWidth +"x"+ photoHeight);
				cameraParams.setPreviewSize(photoWidth, photoHeight);
			}
		}

		AppUtil.log("camera pictureSize ("+ photoWidth +"x"+ photoHeight +")");
		cameraParams.setPictureSize(photoWidth, photoHeight);

		cameraParams.set("jpeg-quality", 90); // in percent, 0-100

		// Scene mode is always included here, unlike the "noscene" video fallback.
		applyCommonParams(true);
	}

	public void releaseMediaRecorder() {
		AppUtil.log("releaseMediaRecorder");
		// reset returns the recorder to its initial state before release; either call throwing is
		// logged, and the field is still nulled.
		if (mediaRecorder != null) {
			try {
				// This sets the state back to Initial
				mediaRecorder.reset();
				mediaRecorder.release();
			} catch (RuntimeException e) {
				AppUtil.log("mediaRecorder already reset.");
			}
			mediaRecorder = null;
		}

		if (camera != null) {
			try {
				AppUtil.log("camera lock");
				// lock takes the camera back from the recorder so camera calls work again; a
				// failure is only logged.
				camera.lock();
			} catch (RuntimeException e) {
				AppUtil.log("initializeVideo lock failed: " + e.getMessage()); 
			}
		}
	}

	private void playRescueSound(String uri) {
		// Any sound still playing and its timer are stopped so only one rescue sound runs at a
		// time.
		if (rescueRingtone != null && rescueRingtone.isPlaying()) {
			rescueRingtone.stop();
		}
		if (rescueTimer != null) {
			rescueTimer.cancel();
			rescueTimer = null;
		}
		rescueRingtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
		if (rescueRingtone == null) {
			AppUtil.log("playRescueSound ringtone null");
			return;
		}

		// A non-numeric duration counts as 0 seconds.
		long duration = FormatUtils.parseIntOr(prefs.getString("video_rescue_sound_duration", Voyager.rescueSoundDurationDefault).toString(), 0) * 1000;

		rescueRingtone.play();

		rescueTimer = new CountDownTimer(duration, 1000) {
			public void onTick(long millisUntilFinished) { }
			public void onFinish() {
				// The sound is stopped only if more than 2.5 s have passed since the last rescue.
				// For example, a 2-second duration ends at 2000 ms and leaves the sound playing,
				// while a 5-second duration stops it at 5000 ms.
				if (rescueRingtone != null && rescueRingtone.isPlaying() && System.currentTimeMillis() - lastRescueTime > 2500) {
					rescueRingtone.stop();
				} else {
					AppUtil.log("rescue sound timer finished, not stopping...");
				}
				rescueTimer = null;
			}
		};
		rescueTimer.start();
	}

	// Swaps width and height of the resolution when the device is held in portrait
	String getRealRes(String vR) {
		// Returns the resolution as stored for the clip, swapped to portrait when the device is
		// upright. Example: "1920x1080" becomes "1080x1920". In background mode, or with the
		// default mode off, the orientation preference decides, and "auto" compares the
		// accelerometer axes, which are exchanged when the natural orientation is not portrait.
		// Otherwise zoom levels 0 and 2 swap for natural portrait, and 1 and 3 swap otherwise.
		boolean natural = prefs.getBoolean("natural_orientation_port", true);
		boolean swap = false;

		if (DRApp.backgroundMode || !DRApp.defaultEnabled) {
			String orientation = prefs.getString("orientation", Voyager.orientationDefault);
			if (orientation.equals("auto")) {
				float accX, accY;
				if (natural) {
					accX = Math.abs(app.sensorValues[0]);
					accY = Math.abs(app.sensorValues[1]);
				} else {
					accX = Math.abs(app.sensorValues[1]);
					accY = Math.abs(app.sensorValues[0]);
				}

				// With x=0.2 and y=9.7 on a natural-portrait device, |x| < |y| means upright, so
				// the values are swapped.
				if (accX < accY) {
					swap = true;
				}
				AppUtil.log("getRealRes " + accX +", "+ accY +", "+ natural +"|"+ swap);
			} else if (orientation.equals("port") || orientation.equals("port_rev")) {
				// Always swap resolution for portrait
				AppUtil.log("getRealRes pref orientation portrait");
				swap = true;
			} else if (orientation.equals("land") || orientation.equals("land_rev")) {
				AppUtil.log("getRealRes pref orientation landscape");
			} else if (orientation.equals("ext") || orientation.equals("ext_rev")) {
				// External camera
				AppUtil.log("getRealRes pref orientation external landscape");
			}
		} else {
			// Zoom level orientations
			if ((app.zoomLevel == 0 && natural) || (app.zoomLevel == 1 && !natural) || (app.zoomLevel == 2 && natural) || (app.zoomLevel == 3 && !natural)){
				swap = true;
			}
			AppUtil.log("getRealRes " + app.zoomLevel +", "+ natural +"|"+ swap);
		}
		if (swap) {
			int split = vR.indexOf('x');
			String h = vR.substring(0, split);
			vR = vR.substring(split + 1);
			vR += "x" + h;
		}
		return vR;
	}
	
	// VIDEO CAMERA PARAMETERS
	private void setVideoCameraParams(boolean setPreviewSize, boolean flash) throws Exception {
		// Writes the recording settings into cameraParams. The first flag sets the preview size to
		// the video size, falling back to the surface size if that throws. The second flag applies
		// a focus mode only when the camera lists it as supported. The preview FPS range is the
		// last one listed, and flash is always turned off. On the retry the camera_mode_fallback
		// preference decides how much of the mode settings is applied.
		AppUtil.log("setVideoCameraParams: "+ setPreviewSize +", "+ flash);
		cameraParams.setRecordingHint(true);
		// Sets the "cam_mode" key to 1 for video taller than 480 lines, and only when the high-res
		// preference is on.
		if (videoHeight > 480 && prefs.getBoolean("video_samsung_highres",Voyager.samsungHighresDefault)) {
			AppUtil.log("initializeVideo Samsung HD mode");
			cameraParams.set("cam_mode", 1);
		}

		if (setPreviewSize) {
			try {
				AppUtil.log("initializeVideo setPreviewSize res: "+ videoWidth +"x"+ videoHeight);
				cameraParams.setPreviewSize(videoWidth, videoHeight);
			} catch (Exception e) {
				// Try setting the supported preview size instead
				AppUtil.log("initializeVideo setPreviewSize sup: "+ previewWidth +"x"+ previewHeight);
				cameraParams.setPreviewSize(previewWidth, previewHeight);
			}
		}

		List<int[]> fpsR = cameraParams.getSupportedPreviewFpsRange();
		// Takes the last listed range, e.g. [15000,15000] then [7000,30000] gives 7000 to 30000;
		// an empty list throws.
		int[] range = (int[]) fpsR.get(fpsR.size()-1);
		cameraParams.setPreviewFpsRange(range[0], range[1]);
		AppUtil.log("initializeVideo setPreviewFpsRange: "+ range[0] +", "+ range[1]);

		String fM = prefs.getString("video_focus", Voyager.videoFocusDefault);
		// Reset on every call so that only the "cont_auto" choice leaves it true.
		continuousAutoFocus = false;
		if (fM.equals("edof")) {
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_EDOF, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		} else if (fM.equals("fixed")) {
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_FIXED, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		} else if (fM.equals("auto")) {
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_AUTO, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		} else if (fM.equals("infinity")) {
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_INFINITY, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		} else if (fM.equals("cont")) {
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		} else if (fM.equals("cont_auto")) {
			// Uses the same continuous-video mode as "cont", but also makes startVideoCapture run
			// one autofocus at clip start.
			if (!flash || CameraSettings.isModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, cameraParams.getSupportedFocusModes())) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				continuousAutoFocus = true;
				AppUtil.log("initializeVideo setFocusMode: "+ fM);
			}
		}

		if (firstAttempt) {
			applyCommonParams(true);
		} else {
			// "continue" applies no mode settings, "noscene" skips only the scene mode, "stop"
			// makes initializeVideoQuality fail, and any other value also applies nothing.
			String fallback = prefs.getString("camera_mode_fallback", Voyager.cameraModeFallbackDefault);
			if (fallback.equals("continue")) {
				AppUtil.log("setCommonCameraParams skipped");
			} else if (fallback.equals("noscene")) {
				applyCommonParams(false);
			} else if (fallback.equals("stop")) {
				throw new Exception("camera params stopped by user option");
			}
		}

		// Stabilization is requested only when enabled, and a rejection is only logged.
		if (prefs.getBoolean("video_stabilization", Voyager.videoStabilizationDefault)) {
			try {
				cameraParams.setVideoStabilization(true);
			} catch (Exception e) {
				AppUtil.log("video stabilization failed");
			}
		}
		AppUtil.log("initializeVideo flash off");
		cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	public void showVideoNotif(boolean starting, boolean silent) {
		// Updates the video-on state and, in background mode, the status notification (5 for on, 6
		// for off) and the service icon. A stop with silent set also posts message 8.
		AppUtil.log("showVideoNotif: "+ starting);

		if (starting) {
			app.setVideoOn(true);
			if (DRApp.backgroundMode) {
				app.showStatusNotification(5);
				if (app.backgroundService != null) app.backgroundService.updateVideoIcon(true);
			}
		} else {
			app.setVideoOn(false);
			if (DRApp.backgroundMode) {
				app.showStatusNotification(6);
				if (app.backgroundService != null) app.backgroundService.updateVideoIcon(false);
			}
			// Every failure path in this class calls with silent set, so message 8 follows each
			// failed start.
			if (silent) {
				handler.sendMessage(handler.obtainMessage(8));
			}
		}
	}
}
