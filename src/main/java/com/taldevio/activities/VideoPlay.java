/*
 * Plays one recorded video from the app's file database, with speed, elevation and GPS overlays
 * and, when coordinates exist, a map that draws the track and moves a marker. onCreate looks the
 * file up by name and picks a layout, surfaceCreated builds a fresh MediaPlayer, and displayVideo
 * starts playback, loads the per-file data sequences and posts the first message 6 to the handler.
 * The arrow click listeners and onCompletion go through navigateTo or moveToNeighbor, which
 * replace the current row's fields through loadFileRow and call displayVideo again. The current
 * row's fields, the sequence arrays, markerIndex and the layout sizes are shared across these
 * methods and the package's helper classes. adjustSurface has no effect until both resolution and
 * the window sizes from onWindowFocusChanged are known.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.CaptureManager;
import app.util.AppUtil;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.GeoUtil;
import app.util.StorageManager;
import app.util.UiHelper;
import app.util.UploadHelper;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import com.taldevio.lib.AdUtils;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.util.ui.ActionPopup;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own MediaController player, forwarding every control call to mediaPlayer, and as
 * the surface and map callback, so all playback and map state lives in this one instance.
 */
public class VideoPlay extends AppCompatActivity 
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl,
		OnMapReadyCallback {
	
	/**
	 * Built in onCreate from the user's date format preference with a fixed time part, and kept
	 * package-private so the helper classes in this package can read it.
	 */
	SimpleDateFormat dateFormat;
    /**
     * Locale number format limited to five fraction digits, passed to GeoUtil.formatValue for the
     * latitude and longitude overlays.
     */
    private DecimalFormat coordFormat;
    private Resources resources;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private DRApp app;
    private ActionBar actionBar;
    Toolbar toolbar;
    private LinearLayout videoLayout;
    private TextView speedText;
    private TextView elevText;
    private TextView latText;
    private TextView lonText;
    TextView leftTitle;
    TextView rightTitle;
    private ImageView arrowLeftTop;
    private ImageView arrowRightTop;
    private ImageView arrowLeftBottom;
    private ImageView arrowRightBottom;
    /**
     * Translucent background applied to the overlay texts and the bottom arrows; clearVideo
     * replaces it on the texts with full transparency.
     */
    private int overlayColor;
    private AdView adView;
    private ImageView whyAdButton;
    private ImageView closeAdButton;
	private ActionPopup mapTypePopup;
	/**
	 * Set only while the support action bar's overflow panel is open; onPanelClosed clears it and
	 * hides the toolbar.
	 */
	boolean menuOpen = false;
	/**
	 * Tracks mapTypePopup so back, hideMap and a second tap on the map button dismiss it instead
	 * of acting further.
	 */
	private boolean popupShowing = false;
	private RelativeLayout mapTopLeft;
	private RelativeLayout mapTopRight;
	private View horizSeparator;
	private View vertSeparator;
	/**
	 * True between showMap and hideMap; adjustSurface decides which of the two runs.
	 */
	boolean mapVisible = false;
    GoogleMap map;
    private SupportMapFragment mapFragment;
    Marker marker;
    /**
     * Reset to true by each displayVideo so the first marker placed for a file draws the whole
     * track and fits the camera; updateMapMarker then clears it and later placements only
     * recenter.
     */
    private boolean centerPending = true;
    /**
     * Kept across map re-creation: onMapReady applies it to a new map, and showMapTypeMenu uses it
     * to tick the current entry.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private Toast toast;
    /**
     * Both sizes stay 0 until the first focused onWindowFocusChanged computes them; displayVideo
     * skips adjustSurface while windowWidth is 0.
     */
    private int windowWidth = 0;
    private int windowHeight = 0;
    /**
     * 0 follows the device, 1 forces portrait, 2 forces landscape; stored under
     * "orientation_video".
     */
    private int orientationSetting = 0;
    private boolean portrait = false;
	boolean markersReady = false;
	/**
	 * True when the video is taller than it is wide; with portrait it decides in adjustSurface
	 * whether the map is shown.
	 */
	private boolean wideVideo = false;

	/**
	 * The three overlay settings come from preferences in onResume; the value "no" makes the
	 * matching setter return without touching its text.
	 */
	private String fileName, speedSetting, elevSetting, gpsSetting;
	private String title;

	MediaPlayer mediaPlayer;
	MediaController mediaController;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	String viewMode;
	
	/**
	 * Row fields for the file on screen, all overwritten together by loadFileRow whenever the
	 * activity opens or moves to another file.
	 */
	Long fileId;
	private int fileType;
	private String resolution;
	private Long timestamp;
	private String filePath;
	/**
	 * 0 means not bookmarked and 1 bookmarked; onPrepareOptionsMenu picks the bookmark icon from
	 * it.
	 */
	private int bookmark;
	private String mediaUri;
	/**
	 * Upload state from the database, mapped to one of four action bar icons in
	 * onPrepareOptionsMenu.
	 */
	private int uploadCode;
	private String displayName;

	Calendar calendar;
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int second;
	/**
	 * Index into the four sequence arrays for the current playback step; replay and moveToNeighbor
	 * reset it to 0.
	 */
	int markerIndex;
	/**
	 * Set by navigateTo; onCompletion reads it only to choose between the all-files timeline (2 or
	 * 4) and the view mode (3 or 5), and always advances forward.
	 */
	int navMode = 4;		// 2-previous timeline, 3-previous neighbor, 4-next timeline, 5-next neighbor
	private String unit;
	/**
	 * Parallel arrays split on ';' from the file row, so index i of each belongs to the same step;
	 * each is null when its column is empty, and a coordinate of "0" is treated as having no
	 * position.
	 */
	String[] speedSeq;
	String[] elevSeq;
	String[] latSeq;
	String[] lonSeq;
	
	/**
	 * Receives delayed messages posted here: 1 after showing the toolbar, 2 to 5 after an arrow is
	 * pressed, and 6 one second after playback starts.
	 */
	final Handler handler = new VideoPlayProgressHandler(this);

	/**
	 * Returns 0 when there is no player or it is in a state that rejects the call, so the
	 * MediaController's polling never throws.
	 */
	@Override
	public int getCurrentPosition() {		// == MediaController.MediaPlayerControl
		if (mediaPlayer == null) return 0;
		try {
			return mediaPlayer.getCurrentPosition();
		} catch (IllegalStateException ise) {
			return 0;
		}
	}

	@Override
	public int getDuration() {		// == MediaController.MediaPlayerControl
		if (mediaPlayer == null) return 0;
		try {
			return mediaPlayer.getDuration();
		} catch (IllegalStateException ise) {
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {		// == MediaController.MediaPlayerControl
		if (mediaPlayer == null) return false;
		try {
			return mediaPlayer.isPlaying();
		} catch (IllegalStateException ise) {
			return false;
		}
	}

	/**
	 * A first back press only closes an open map type popup; otherwise the activity is finished.
	 */
	@Override
	public void onBackPressed() {
		if (popupShowing) {
            mapTypePopup.dismiss();
            popupShowing = false;
		} else {
			super.onBackPressed();
			finish();
		}
	}
	
	/**
	 * Automatic advance when a video ends; also reached after a playback error, because onError
	 * returns false.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		AppUtil.log("VideoPlay onCompletion");
		// Go to next timeline file or to the next neighbor, if any.
		String mode;
		int successMsgId;
		int errorMsgId;
		
		// Example: after the user pressed previous timeline (mode 2), the end of the video still
		// moves to the next timeline file across all files, while modes 3 and 5 stay within
		// viewMode.
		if (navMode == 2 || navMode == 4) {
			mode = "files_all";
			successMsgId = R.string.View_next_timeline;
			errorMsgId = R.string.View_novideo_next_timeline;
			arrowRightTop.setImageResource(R.drawable.arrow_right_active);
			// Posts the same message code that navigateTo posts for the right top arrow, half a
			// second after lighting it.
			handler.sendMessageDelayed(handler.obtainMessage(4), 500);	// next timeline
		} else {
			mode = viewMode;
			successMsgId = R.string.View_next;
			errorMsgId = R.string.View_novideo_next;
			arrowRightBottom.setImageResource(R.drawable.arrow_right_active);
			handler.sendMessageDelayed(handler.obtainMessage(5), 500);	// next neighbor
		}
		// moveToNeighbor shows the error toast and keeps the current file when no playable
		// neighbor exists.
		moveToNeighbor("right", mode, successMsgId, errorMsgId);
	}

	/**
	 * With setting 0 the new device orientation decides portrait; settings 1 and 2 keep it fixed
	 * whatever the device reports. The cached window sizes are not recomputed here, only the
	 * surface is resized with them.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		AppUtil.log("VideoPlay onConfigurationChanged: " + config.orientation);
		// orientation setting: 0-automatic, 1-portrait, 2-landscape
		if (orientationSetting == 2
				|| (orientationSetting == 0
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE)) portrait = false;
		if (orientationSetting == 1
				|| (orientationSetting == 0
					&& config.orientation == Configuration.ORIENTATION_PORTRAIT)) portrait = true;
			
		adjustSurface();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.log("VideoPlay onCreate");
		app = (DRApp) getApplication();
		// A variant of -1 closes the screen before anything else is set up.
		if (DRApp.appVariant == -1) {
		    finish();
		    return;
		}
		
		// get the file name from params - exit activity if missing
		fileName = getIntent().getStringExtra("file_name");
		if (fileName == null) {
			finish();
			return;
		}
		
		// remember how to navigate through neighbors
		viewMode = getIntent().getStringExtra("view_mode");
		// Without a view mode the neighbor navigation falls back to the all-files timeline.
		if (viewMode == null) viewMode = "files_all";
		
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        resources = getResources();
        // Must run before the layout is built: it fills fileId, resolution, timestamp, title and
        // the other row fields that updateActionBar and updateNavArrows read; a missing row ends
        // the activity.
        if (!loadFileDetails(false)) {
	        finish();
	        return;
        }
        
		// The map layout is used only when Play Services report success; the no-map layout leaves
		// mapFragment, map and the map buttons null, which later code checks before use.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			setContentView(R.layout.video_play);
			initMapFragment();
		} else {
			setContentView(R.layout.video_play_nomap);
		}
		
		// adjust orientation
		orientationSetting = prefs.getInt("orientation_video", 0);
		switch (orientationSetting) {
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			// In automatic mode nothing is requested; portrait only records the orientation the
			// activity starts in.
			if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) portrait = true;
		}
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		updateActionBar();
		
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		leftTitle = (TextView) findViewById(R.id.left_title);
		rightTitle = (TextView) findViewById(R.id.right_title);
    	speedText = (TextView) findViewById(R.id.speed_text);
    	elevText = (TextView) findViewById(R.id.elev_text);
    	latText = (TextView) findViewById(R.id.lat_text);
    	lonText = (TextView) findViewById(R.id.lon_text);
    	
		calendar = Calendar.getInstance();
		String dateFormatStr = prefs.getString("date_format", Voyager.dateFormatDefault);
		dateFormat = new SimpleDateFormat(dateFormatStr + " HH:mm:ss", Locale.getDefault());
		// The cast relies on the default number instance being a DecimalFormat.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		nf.setMaximumFractionDigits(5);
		coordFormat = (DecimalFormat) nf;
		arrowLeftTop = (ImageView) findViewById(R.id.arrow_left_top);
		arrowRightTop = (ImageView) findViewById(R.id.arrow_right_top);
		arrowLeftBottom = (ImageView) findViewById(R.id.arrow_left_bottom);
		arrowRightBottom = (ImageView) findViewById(R.id.arrow_right_bottom);
		horizSeparator = (View) findViewById(R.id.horiz_separator);
		vertSeparator = (View) findViewById(R.id.vert_separator);
		whyAdButton = (ImageView) findViewById(R.id.why_ad_ib);
		closeAdButton = (ImageView) findViewById(R.id.close_ad_ib);
		
		overlayColor = ContextCompat.getColor(this, R.color.transparent_black);	// background color for data overlays
		arrowLeftBottom.setBackgroundColor(overlayColor);
		arrowRightBottom.setBackgroundColor(overlayColor);
		
		// Set click listeners for the four navigation arrows.
		findViewById(R.id.clickarea_left_top).setOnClickListener(new VideoPlayFilesClickListener2(this));
		findViewById(R.id.clickarea_right_top).setOnClickListener(new VideoPlayFilesClickListener4(this));
		// The bottom arrows get listeners only for filtered view modes; for "files_all" and
		// "files_video" updateNavArrows collapses them to zero width.
		if (!viewMode.equals("files_all") && !viewMode.equals("files_video")) {
			findViewById(R.id.clickarea_left_bottom).setOnClickListener(new VideoPlayViewModeClickListener3(this));
			findViewById(R.id.clickarea_right_bottom).setOnClickListener(new VideoPlayViewModeClickListener5(this));
		}
		
		// set the click listener for the "why showing ad" button
        whyAdButton.setOnClickListener(new VideoPlayWhyAdsClickListener(this));
        closeAdButton.setOnClickListener(new VideoPlayActionClickListener(this));

        // terrain etc. buttons for map
        mapTopLeft = (RelativeLayout) findViewById(R.id.map_top_left);
        // Both map buttons are absent in the no-map layout, hence the null checks.
        if (mapTopLeft != null) mapTopLeft.setOnClickListener(new VideoPlayClickListener(this));
        mapTopRight = (RelativeLayout) findViewById(R.id.map_top_right);
        if (mapTopRight != null) mapTopRight.setOnClickListener(new GpsRequiredClickListener(this));
        
		// set up video viewing
		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setSizeFromLayout();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// The controller calls back into this activity's MediaPlayerControl methods, which forward
		// to whatever mediaPlayer currently is.
		mediaController = new MediaController(this);
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(surfaceView);
		mediaController.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.video, menu);
		return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The ad view is destroyed before the superclass call; the player is released afterwards, and
     * the field keeps the released object.
     */
    @Override
    protected void onDestroy() {
    	if (adView != null) adView.destroy();
    	super.onDestroy();
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
    }

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so an unplayable file leads on to
	 * the next one.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppUtil.log("MediaPlayer onError: " + what + ", " + extra);
		return false;
	}
	
    @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (featureId == 108) menuOpen = true;	// support action bar
		return super.onMenuOpened(featureId, menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

   	    // Handle item selection
   		final int itemId = item.getItemId();
   	    // Toggles between type 2 and type 3: a file of type 2 moves to the temporary folder and
   	    // becomes type 3, and any other type moves to the retained folder and becomes type 2.
   	    if (itemId == R.id.action_retain) {	// change file type
   	    	int newFileType;
   	    	String folderLabel;
   	    	String targetFolder;
   	    	if (fileType == 2) {
   	    		newFileType = 3;
   	    		folderLabel = getString(R.string.Tempvideos);
   	    		targetFolder = "Tempvideos";
   	    	} else {
   	    		newFileType = 2;
   	    		folderLabel = getString(R.string.Retained_videos);
   	    		targetFolder = "Videos";
   	    	}
   	        String from = filePath + "/" + fileName;
   	        String to = Voyager.cardPath + "/" + targetFolder + "/" + fileName;
   	        // The database row, the media notification and the local type and path fields change
   	        // only when rescueFile reports success, so a failed move leaves all of them on the old
   	        // location.
   	        if(FileManager.rescueFile(fileId, from, to, targetFolder, fileName, this)) {
   			    app.database.updateFileTypeAndPath(fileId, newFileType, Voyager.cardPath + "/" + targetFolder);
   			    AppUtil.notifyDro(Voyager.cardPath + "/" + targetFolder, fileName, this);
   	        	showToast(MessageFormat.format(getString(R.string.Ff_file_msg_retained), "\"" + folderLabel + "\""), Toast.LENGTH_SHORT);
   	        	fileType = newFileType;
   	        	filePath = Voyager.cardPath + "/" + targetFolder;
   	        } else {
   	        	showToastResource(R.string.Retain_problems, Toast.LENGTH_LONG);
   	        }
   	        
   	        return true;
   	        
   	    } else if (itemId == R.id.action_bookmark) {	// toggle bookmark (favorite) status
   	    	// The new value is written to the database in both branches, so the stored flag always
   	    	// matches the icon.
   	    	if (bookmark == 0) {
   	    		bookmark = 1;
   	    		showToastResource(R.string.Ff_file_msg_bookmarked, Toast.LENGTH_SHORT);
   	    	} else {
   	    		bookmark = 0;
   	    		showToastResource(R.string.Ff_file_msg_del_bookmark, Toast.LENGTH_SHORT);
   	    	}
   			app.database.updateLongField("files", "fileId", fileId, "bookmark", bookmark);
   			
   			return true;
   			
   	    } else if (itemId == R.id.action_upload) {	// file info dialog with upload
   	    	
   	    	Intent videoInfo = new Intent(this, FileInfo.class);
   	    	videoInfo.putExtra("filename", fileName);
   	    	// The extra asks the info screen to offer uploading for this file.
   	    	videoInfo.putExtra("upload", true);
			startActivity(videoInfo);
   	    	
			return true;
			
   	    } else if (itemId == R.id.action_share) {	// share file
   	    	
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Shares through the stored media URI, not the file path, so the receiving app gets
			// the same URI used for playback in storage-root mode.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaUri));
			shareIntent.setType("video/*");
			try {
				startActivity(Intent.createChooser(shareIntent, getText(R.string.Ff_file_cm_share_ex)));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.External_app_err, Toast.LENGTH_LONG).show();
			}
			
			return true;
			
   	    } else if (itemId == R.id.action_info) {	// file info dialog
   	    	
   	    	Intent videoInfo = new Intent(this, FileInfo.class);
   	    	videoInfo.putExtra("filename", fileName);
			startActivity(videoInfo);
 	        
 	        return true;

   	    } else if (itemId == R.id.action_delete) {	// delete file

   	    	// show confirmation dialog
   	    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setMessage(MessageFormat.format(getString(R.string.Ff_file_dmsg_del), displayName));
    		dialog.setCancelable(true);
    		dialog.setNegativeButton(R.string.No, null);
    		// Deletion itself runs only from the confirm listener; No simply closes the dialog.
    		dialog.setPositiveButton(R.string.Yes, new DeleteFileConfirmListener(this));
    		dialog.create().show();
    		
    		return true;
   	    	
   	    } else if (itemId == R.id.action_landscape) {	// landscape

   	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    orientationSetting = 2;
			// commit writes the preference synchronously so a restart picks up the forced
			// orientation.
			prefsEditor.putInt("orientation_video", orientationSetting).commit();
			portrait = false;
			
			return true;
   	    	
   	    } else if (itemId == R.id.action_portrait) {	// portrait

   	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    orientationSetting = 1;
			prefsEditor.putInt("orientation_video", orientationSetting).commit();
			portrait = true;
			
			return true;

   	    } else if (itemId == R.id.action_auto) {	// automatically adjust orientation
   	    	
   	    	// Automatic mode leaves portrait unchanged here; the next onConfigurationChanged
   	    	// recomputes it from the device.
   	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    orientationSetting = 0;
			prefsEditor.putInt("orientation_video", orientationSetting).commit();
			
			return true;
			
   	    } else {
	    	
	    	return super.onOptionsItemSelected(item); 
	    }
    }
    
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// The existing comment names the feature; closing that panel hides the toolbar at once.
		if (featureId == 108) {	// support action bar
			menuOpen = false;
			hideToolbar();
		}
	}
	
	@Override
	protected void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
		AppUtil.log("VideoPlay onPause");
		// After stop the player needs a reset and prepare before it can play again, which
		// displayVideo does; message 6 is cancelled with it.
		if(mediaPlayer != null) mediaPlayer.stop();
		handler.removeMessages(6);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	// show/hide relevant items
   		int uploadIconId = 0;
   		int appVariant = DRApp.appVariant;
   		// Variants 3, 5, 6 and 7 lose the upload item; the others reload the row by id first so a
   		// recently changed upload code is shown.
   		if (appVariant != 3 && appVariant != 5 && appVariant != 6 && appVariant != 7) {
   			loadFileDetails(true);
   			
   			// Example: code 2 first falls to the plain upload icon and is then overridden to
   			// uploading; codes -3 to -1, 3 and 7 show the error icon and 0 shows success.
   			if (uploadCode == -3 || uploadCode == -2 || uploadCode == -1) {
   				uploadIconId = R.drawable.ic_ab_upload_err;
   			} else if (uploadCode == 0)	{
   				uploadIconId = R.drawable.ic_ab_upload_ok;
   			} else {
   				uploadIconId = R.drawable.ic_ab_upload;
   			}
   			if (uploadCode == 2) {
   				uploadIconId = R.drawable.ic_ab_uploading;
   			}
   			if (uploadCode == 3 || uploadCode == 7) {
   				uploadIconId = R.drawable.ic_ab_upload_err;
   			}
   		} else {
   			menu.removeItem(R.id.action_upload);
   		}
		
        MenuItem menuItem;
   		menuItem = menu.findItem(R.id.action_retain);
    	// Type 2 shows a closed lock; every other type shows an open one.
    	if (fileType == 2) {
    		menuItem.setIcon(R.drawable.ic_ab_lock_closed);
    	} else {
    		menuItem.setIcon(R.drawable.ic_ab_lock_open);
    	}
		menuItem = menu.findItem(R.id.action_bookmark);
    	if (bookmark == 0) menuItem.setIcon(R.drawable.ic_ab_bookmark_off);
    	else menuItem.setIcon(R.drawable.ic_ab_bookmark_on);
   		menuItem = menu.findItem(R.id.action_upload);
   		// The upload item may already have been removed above, so it can be null here.
   		if (menuItem != null) menuItem.setIcon(uploadIconId);

   		return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void onResume() {
		super.onResume();
		AppUtil.log("VideoPlay onResume");
		// Retries map setup whenever the map has not arrived yet.
		initMapFragment();
		if (adView != null) adView.resume();
    	// These preferences are re-read on every resume, so changes made in other screens apply to
    	// the next displayVideo and overlay update.
    	unit = prefs.getString("unit", Voyager.unitDefault);
    	speedSetting = prefs.getString("video_speed", Voyager.videoSpeedDefault);
    	elevSetting = prefs.getString("video_elev", Voyager.defaultVideoElev);
    	gpsSetting = prefs.getString("video_gps", Voyager.defaultVideoGps);
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	AppUtil.log("VideoPlay onStart");
    	
    	// stop any running capture before playing
		CaptureManager captureManager = app.runState;
		// Any running capture is stopped before playback; when rescue is enabled the user is told
		// and videoStarting is flagged on the shared capture state.
		if (captureManager != null) {
			if (captureManager.rescueEnabled) {
				showToastResource(R.string.Notif_video_stop, Toast.LENGTH_LONG);
				app.runState.videoStarting = true;
			}
			app.runState.stopVideoPhoto();
		}
		
    	if(app.backgroundService != null) app.backgroundService.activityStarted();
    	// Marks a screen as started for the background service bookkeeping in onStop.
    	app.screenStarted = true;
		
    }

    @Override
    protected void onStop() {
		super.onStop();
		AppUtil.log("VideoPlay onStop");
    	// The service is notified only when screenStarted is already false at this point; the flag
    	// is then cleared either way.
    	if(!app.screenStarted && app.backgroundService != null) {
			app.backgroundService.activityStopped();
    	}		
    	app.screenStarted = false;
    }

    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	AppUtil.log("VideoPlay onWindowFocusChanged: " + hasFocus);
    	
        // Runs once, on the first focus gain, because windowWidth stays non-zero afterwards.
        if (hasFocus && windowWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
        	
        	// Determine width and height available for video.
            View containerView = findViewById(R.id.container_layout);
            if (portrait) {
            	// Example in portrait with a 1080x1920 screen and a 1080x1600 container: mapHeight
            	// is 320, windowHeight becomes 1080 - 320 = 760 and windowWidth 1080.
            	int mapHeight = screenHeight - containerView.getHeight();
            	windowHeight = containerView.getWidth() - mapHeight;
            	windowWidth = screenWidth;
            } else {
            	// In landscape the container height becomes the video height and the screen height
            	// is stored as the width; adjustSurface only uses windowHeight in landscape.
            	windowHeight = containerView.getHeight();
            	windowWidth = screenHeight;
            }
    		AppUtil.log("VideoPlay dimensions: " + screenWidth + "x" + screenHeight + ", "
    				+ windowHeight + ", " + windowWidth);
            
        	// adjust surface
        	adjustSurface();
        }
	}
	
	/**
	 * The control methods skip a missing player and only print an IllegalStateException, so a tap
	 * on the controller during a state change does nothing.
	 */
	@Override
	public void pause() {
		try {
			if (mediaPlayer != null) mediaPlayer.pause();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	@Override
	public void seekTo(int position) {
		try {
			if (mediaPlayer != null) mediaPlayer.seekTo(position);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	@Override
	public void start() {
		try {
			if (mediaPlayer != null) mediaPlayer.start();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	/**
	 * Playback is always reported as pausable and seekable both ways; buffering and the audio
	 * session are reported as 0.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Any exception from starting the activity is caught and dropped, so a failed launch leaves
	 * this screen unchanged.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
	}

	// if file selected, open it in the video view
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each new surface replaces the player, so coming back to the screen restarts the current
		// file from the beginning.
		AppUtil.log("VideoPlay surfaceCreated");
	    if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		
		updateNavArrows();
		// Touches and clicks on the video go to helper classes of this package that hold a
		// reference back to this activity.
		surfaceView.setOnTouchListener(new VideoPlayFilesDialog(this, this, false));
		surfaceView.setOnClickListener(new ControlsToggleClickListener(this));
		displayVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppUtil.log("VideoPlay surfaceDestroyed");
	}
	
	/*
	 * 
	 * Non-overridden methods.
	 * 
	 */
	
	final void setMapType(int type) {
		// Relies on mapTypePopup having been created by showMapTypeMenu, which is the only place
		// that offers the map type choices.
		mapType = type;
		if (map != null)
			map.setMapType(mapType);
	    mapTypePopup.dismiss();
	    popupShowing = false;
	}

	/**
	 * Sizes the video layout to the video's aspect ratio and shows or hides the map.
	 */
	private void adjustSurface() {
		// Needs resolution in "WxH" form; in portrait the width is fixed and the height follows
		// the aspect ratio, in landscape the reverse.
		if (resolution == null) return;
		int pos = resolution.indexOf('x');
		int videoWidth = Integer.parseInt(resolution.substring(0, pos));
		int videoHeight = Integer.parseInt(resolution.substring(pos + 1));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		if (portrait) {
			params.width = windowWidth;
			// Integer arithmetic, so the quotient is already truncated before Math.round: 1080 *
			// 1080 / 1920 gives 607 for a 1920x1080 video in a 1080 wide window.
			params.height = Math.round(windowWidth * videoHeight / videoWidth);
		} else {
			params.height = windowHeight;
			params.width = Math.round(windowHeight * videoWidth / videoHeight);
		}
		videoLayout.setLayoutParams(params);
		
		String videoRatio = " (" + (double) videoWidth / videoHeight + ")";
		String surfRatio = " (" + (double) params.width / params.height + ")";
		AppUtil.log("VideoPlay adjustSurface: " + resolution + videoRatio + ", " + params.width + "x" + params.height + surfRatio);
		
		// The map appears only when it is ready, the screen and video shapes match one of the two
		// combinations, and the sequences hold at least one non-zero coordinate; otherwise the
		// video is centered alone.
		if (map != null && (portrait && !wideVideo || !portrait && wideVideo)
				&& GeoUtil.hasNonZeroCoords(latSeq, lonSeq)) {
			showMap();
			arrangeMapLayout();
		} else hideMap();
	}

	/**
	 * Passing 0 to addRule removes that rule, so the video drops its left alignment and is
	 * centered horizontally, and in portrait also vertically.
	 */
	private void centerVideoLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (portrait) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		videoLayout.setLayoutParams(params);
	}
	
	/**
	 * Resets the reused player, starts playback, then loads the data sequences and schedules the
	 * first progress message; a playback exception returns before any of that, leaving the old
	 * sequences in place.
	 */
	private void displayVideo() {
		
		AppUtil.log("VideoPlay displayVideo: " + fileName);

		surfaceView.setVisibility(View.VISIBLE);
		whyAdButton.setVisibility(View.INVISIBLE);
		closeAdButton.setVisibility(View.INVISIBLE);
		
		// apply overlay style
		UiHelper.applyTextStyle(speedText, speedSetting, "tl", overlayColor);
		UiHelper.applyTextStyle(elevText, elevSetting, "tr", overlayColor);
		UiHelper.applyTextStyle(latText, gpsSetting, "bl", overlayColor);
		UiHelper.applyTextStyle(lonText, gpsSetting, "br", overlayColor);

		try {
	        mediaPlayer.reset();
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setDisplay(surfaceHolder);
	        // With a storage root set the file is opened through its media URI; otherwise through
	        // the plain path.
	        if (StorageManager.getInstance().isRootSet()) {
		        mediaPlayer.setDataSource(this, Uri.parse(mediaUri));
	        } else {
	        	mediaPlayer.setDataSource(filePath + "/" + fileName);
	        }
	        // prepare blocks until the file is ready, so start can follow at once.
	        mediaPlayer.prepare();
	        mediaPlayer.start();
	        
		} catch (Exception e) {
			AppUtil.log("media player exception: " + e.getMessage());
			e.printStackTrace();
			return;
		}
		
		// get GPS and other sequence data
	    Cursor fileCursor = app.database.queryFile(fileId);
	    // Each sequence becomes null when its column is empty, which the overlay and map code
	    // treat as no data.
	    if (fileCursor != null && fileCursor.getCount() > 0) {
	    	String seqStr = fileCursor.getString(fileCursor.getColumnIndex("speedSeq"));
	    	if (seqStr != null && seqStr.length() > 0) {
	    		speedSeq = seqStr.split(";");
	    	} else {
	    		speedSeq = null;
	    	}
	    	seqStr = fileCursor.getString(fileCursor.getColumnIndex("elevSeq"));
	    	if (seqStr != null && seqStr.length() > 0) {
	    		elevSeq = seqStr.split(";");
	    	} else {
	    		elevSeq = null;
	    	}
	    	seqStr = fileCursor.getString(fileCursor.getColumnIndex("latSeq"));
	    	if (seqStr != null && seqStr.length() > 0) {
	    		latSeq = seqStr.split(";");
	    	} else {
	    		latSeq = null;
	    	}
	    	seqStr = fileCursor.getString(fileCursor.getColumnIndex("lonSeq"));
	    	if (seqStr != null && seqStr.length() > 0) {
	    		lonSeq = seqStr.split(";");
	    	} else {
	    		lonSeq = null;
	    	}
	    }
	    if (fileCursor != null) fileCursor.close();
		// The file name must begin with fourteen digits: year, month, day, hour, minute and
		// second, two digits each after the four-digit year; the month is reduced by one to match
		// Calendar's zero-based months.
		year = Integer.parseInt(fileName.substring(0, 4));
		month = Integer.parseInt(fileName.substring(4, 6)) - 1;
		day = Integer.parseInt(fileName.substring(6, 8));
		hour = Integer.parseInt(fileName.substring(8, 10));
		minute = Integer.parseInt(fileName.substring(10, 12));
		second = Integer.parseInt(fileName.substring(12, 14));
		// Removing first keeps a single chain of message 6, even when displayVideo runs again
		// before the previous one fired.
		handler.removeMessages(6);
		handler.sendMessageDelayed(handler.obtainMessage(6), 1000);
		
		centerPending = true;
		if (map != null) {
			// Clearing the map and dropping the marker makes updateMapMarker add a new marker and
			// draw the new file's track.
			map.clear();
			marker = null;
		}
		
		if (windowWidth > 0) adjustSurface();
        
		maybeShowAd();
	}
	
	/**
	 * Shows an ad every 10th time a video opens, embedded in the window in landscape orientation only.
	 */
	private void maybeShowAd() {
        // Runs only when ads are enabled and the device is online; any earlier ad view is removed
        // and destroyed first.
        if (prefs.getBoolean("show_ads", true) && UploadHelper.isOnline(true)) {
			try {
				if (adView != null) {
					videoLayout.removeView(adView);
					adView.destroy();
					adView = null;
				}
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
			// A counter from 1 to 10 stored in preferences: calls 1 to 9 raise it, and the tenth
			// call resets it to 1 and makes the ad attempt.
			int adNr = prefs.getInt("adspace_video_nr", 1);
			if (adNr < 10) {
				prefsEditor.putInt("adspace_video_nr", adNr + 1).commit();
			} else {
				prefsEditor.putInt("adspace_video_nr", 1).commit();
				// Coordinates come from the file name; if either is 0 or unparsable the request
				// uses the app's current location instead.
				String[] coords = GeoUtil.splitLatLon(fileName);
				double latitude = 0, longitude = 0;
				try {
					latitude = Double.parseDouble(coords[0]);
					longitude = Double.parseDouble(coords[1]);
				} catch (NumberFormatException nfe) {
					latitude = 0;
				}
				
				// The ad is only added in landscape; in portrait the counter still resets, so that
				// cycle shows no ad.
				if (!portrait) {
		        	adView = AdUtils.createLargeBannerAd(this, "ca-app-pub-0000000000000000/0000000000");
					videoLayout.addView(adView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					if (latitude != 0 && longitude != 0) {
						adView.loadAd(AdUtils.createAdRequest(latitude, longitude));
					} else {
						adView.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));
					}
					adView.setAdListener(new VideoPlayAdListener(this));
				}
			}
        }
	}

	/**
	 * Hides the map, its buttons and any open type popup, then centers the video in the freed
	 * space.
	 */
	private void hideMap() {
		mapVisible = false;
		if (mapTopLeft != null) mapTopLeft.setVisibility(View.GONE);
		if (mapTopRight != null) mapTopRight.setVisibility(View.GONE);
		if (mapFragment != null && mapFragment.getView() != null) mapFragment.getView().setVisibility(View.GONE);
		if (popupShowing) {
			mapTypePopup.dismiss();
			popupShowing = false;
		}
		centerVideoLayout();
	}
	
	/**
	 * Displays the 4 arrows as appropriate.
	 */
	final void updateNavArrows() {
		
		// timeline left
		Cursor navCursor = app.database.queryNeighbor("video", "left", "files_all", timestamp);
		// Each top arrow is visible only when the database has a neighbor in that direction among
		// all videos by timestamp; every cursor is closed after its count is read.
		if (navCursor == null || navCursor.getCount() == 0) {
			arrowLeftTop.setVisibility(View.INVISIBLE);
		} else {
			arrowLeftTop.setVisibility(View.VISIBLE);
			arrowLeftTop.setImageResource(R.drawable.arrow_left);
		}
		if (navCursor != null) navCursor.close();
		
		// timeline right
		navCursor = app.database.queryNeighbor("video", "right", "files_all", timestamp);
		if (navCursor == null || navCursor.getCount() == 0) {
			arrowRightTop.setVisibility(View.INVISIBLE);
		} else {
			arrowRightTop.setVisibility(View.VISIBLE);
			arrowRightTop.setImageResource(R.drawable.arrow_right);
		}
		if (navCursor != null) navCursor.close();
		
		// In the unfiltered modes the bottom arrows are given zero width rather than hidden, since
		// the top arrows already cover the same neighbors.
		if (viewMode.equals("files_all") || viewMode.equals("files_video")) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowLeftBottom.getLayoutParams();
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) arrowRightBottom.getLayoutParams();
			params2.width = 0;
			params.width = 0;
			arrowLeftBottom.setLayoutParams(params);
			arrowRightBottom.setLayoutParams(params2);
		} else {
			
			// neighbor left
			navCursor = app.database.queryNeighbor("video", "left", viewMode, timestamp);
			if (navCursor == null || navCursor.getCount() == 0) {
				// A missing filtered neighbor swaps in a transparent image, so the arrow keeps its
				// size and background.
				arrowLeftBottom.setImageResource(R.drawable.transparent);
			} else {
				arrowLeftBottom.setImageResource(R.drawable.arrow_left);
			}
			if (navCursor != null) navCursor.close();
	
			// neighbor right
			navCursor = app.database.queryNeighbor("video", "right", viewMode, timestamp);
			if (navCursor == null || navCursor.getCount() == 0) {
				arrowRightBottom.setImageResource(R.drawable.transparent);
			} else {
				arrowRightBottom.setImageResource(R.drawable.arrow_right);
			}
			if (navCursor != null) navCursor.close();
		}
		
	}
	
	final void hideToolbar() {
		// Cancels the pending delayed hide so it cannot fire after this immediate one.
		handler.removeMessages(1);	// hide toolbar
        toolbar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets up the layout for portrait or landscape orientation.
	 */
	private void arrangeMapLayout() {
		// Only used while the map is visible; addRule with 0 removes the rule set for the other
		// orientation, so switching back and forth leaves no stale rules.
		if (mapFragment == null) return;
		RelativeLayout.LayoutParams generalParams  = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		generalParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);	// primary video layout
		View mapView = mapFragment.getView();
		if (mapView != null) {
			RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();

			if (portrait) {
				// Portrait stacks the centered video above the map with the horizontal separator
				// between them.
				horizSeparator.setVisibility(View.VISIBLE);
				vertSeparator.setVisibility(View.GONE);
				generalParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	// center video horizontally
				generalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				mapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		// left align map
				mapParams.addRule(RelativeLayout.BELOW, R.id.horiz_separator);
				mapParams.addRule(RelativeLayout.RIGHT_OF, 0);
			} else {
				// Landscape puts the video at the left and the map to the right of the vertical
				// separator, below the title.
				horizSeparator.setVisibility(View.GONE);
				vertSeparator.setVisibility(View.VISIBLE);
				generalParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);	// don't center
				generalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				mapParams.addRule(RelativeLayout.BELOW, R.id.main_title);
				mapParams.addRule(RelativeLayout.RIGHT_OF, R.id.vert_separator);
			}
			videoLayout.setLayoutParams(generalParams);
			mapView.setLayoutParams(mapParams);
		}
	}

	final void replay() {
        // Restarting from index 0 keeps the marker and overlays in step with a playback that
        // begins again.
        markerIndex = 0;	// start from beginning
    	displayVideo();
	}

    private void initMapFragment() {
    	// Requests the map only while none has arrived; onMapReady then stores it.
    	if (map == null) {
    		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
    		if (mapFragment != null) {
    			// The fragment is retained across configuration changes.
    			mapFragment.setRetainInstance(true);
    			mapFragment.getMapAsync(this);
    		}
    	}
	}

	private void showMap() {
		mapVisible = true;
		if (mapTopLeft != null) mapTopLeft.setVisibility(View.VISIBLE);
		if (mapTopRight != null) mapTopRight.setVisibility(View.VISIBLE);
		if (mapFragment != null && mapFragment.getView() != null) mapFragment.getView().setVisibility(View.VISIBLE);
	}

	/**
	 * Move marker to the position corresponding to current progress through the video.
	 * If there are no coordinates here and the map is zoomed out, instead center on the first
	 * location with non-zero coordinates.
	 */
	final void updateMapMarker() {
		// A "0" at the current index hides the marker; if the map is zoomed out below 5 the camera
		// jumps, at zoom 15, to the first step whose latitude is non-zero.
		try {
			if (latSeq[markerIndex].equals("0") || lonSeq[markerIndex].equals("0")) {
				if (marker != null) marker.setVisible(false);
				if (map.getCameraPosition().zoom < 5) {
					for (int i = 0; i < latSeq.length; i++) {
						if (!latSeq[i].equals("0")) {
							LatLng latLng = GeoUtil.parseLatLng(latSeq[i], lonSeq[i]);
							CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
							camPosBuilder.target(latLng);
							camPosBuilder.zoom(15.0f);
							CameraPosition camPos = camPosBuilder.build();
							map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
							break;
						}
					}
				}
				return;
			}

			LatLng latLng = GeoUtil.parseLatLng(latSeq[markerIndex], lonSeq[markerIndex]);
			// The first valid point for a file adds the marker, anchored near its lower left, and
			// either fits the whole track when centerPending is set or only recenters on the
			// marker.
			if (marker == null) {
				marker = map.addMarker(new MarkerOptions()
						.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker))
						.anchor(0.16f, 1));
				if (centerPending) {
					centerOnMarkers(false);
					centerPending = false;
				} else {
					centerOnMarkers(true);
				}
			} else {
				marker.setVisible(true);
				marker.setPosition(latLng);
			}
		} catch (NumberFormatException nfe) {
			hideMap();
			nfe.printStackTrace();
		}
	}

	final void updateActionBar() {
		// Invalidating the menu makes onPrepareOptionsMenu pick icons for the current row.
		invalidateOptionsMenu();	// to show the correct icons
		// A blank title falls back to the formatted date name in landscape and to no title in
		// portrait.
		if (!title.trim().equals("")) {
			// the file has been given a title - use it instead of the file name
			actionBar.setTitle(title);
		} else {
			if (portrait) actionBar.setTitle("");	// no title, to save space
			else actionBar.setTitle(displayName);
		}
		// hide the toolbar after a few seconds
		handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
		toolbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stops playback and progress updates, empties and unshades the overlays, hides the map and
	 * video, and shows the two ad buttons in their place.
	 */
	final void clearVideo() {
		int transColor = ContextCompat.getColor(this, android.R.color.transparent);
		speedText.setBackgroundColor(transColor);
		elevText.setBackgroundColor(transColor);
		latText.setBackgroundColor(transColor);
		lonText.setBackgroundColor(transColor);
		speedText.setText("");
		elevText.setText("");
		latText.setText("");
		lonText.setText("");
		hideMap();
		if (mediaPlayer != null) mediaPlayer.stop();
		handler.removeMessages(6);
		surfaceView.setVisibility(View.GONE);
		whyAdButton.setVisibility(View.VISIBLE);
		closeAdButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the file's details from the database.
	 * @param byId look up by file id instead of file name
	 * @return false if the file was not found
	 */
	private boolean loadFileDetails(boolean byId) {
    	// The byId lookup needs fileId from an earlier load; the name lookup is used at start.
    	Cursor fileCursor = null;
		try {
			if (byId) fileCursor = app.database.queryFile(fileId);
	    	else fileCursor = app.database.queryByFileName(fileName);
		} catch (NullPointerException npe) {
			AppUtil.log("null pointer: " + npe.getMessage());
		}
    	// A missing row returns false, which makes onCreate finish.
    	if (fileCursor == null || fileCursor.getCount() == 0) {
    		AppUtil.log("VideoPlay file not found: " + fileName);
	        if (fileCursor != null) fileCursor.close();
    		return false;
    	}
    	// Returns true even when reading the row throws, so fields may keep earlier values in that
    	// case.
    	try {
    		loadFileRow(fileCursor);
    	} catch (IllegalStateException ise) {
    		AppUtil.log("VideoPlay file details not found: " + fileName);
    	}
        if (fileCursor != null) fileCursor.close();
    	return true;
	}
	
    /**
     * Sets up the map once it's ready.
     * @param googleMap the Google map object
     */
    @Override
	public void onMapReady(GoogleMap googleMap) {
    	// The map keeps the type chosen earlier, and all standard controls and gestures are
    	// switched on.
    	if (googleMap != null) {
    		map = googleMap;
    		map.setMapType(mapType);		// uses last chosen type if not first time
    		UiSettings uiSettings = map.getUiSettings();
    		uiSettings.setZoomControlsEnabled(true);
    		uiSettings.setMyLocationButtonEnabled(true);
    		uiSettings.setIndoorLevelPickerEnabled(true);
    		uiSettings.setCompassEnabled(true);
    		uiSettings.setScrollGesturesEnabled(true);
    		uiSettings.setZoomGesturesEnabled(true);
    	}
    }
	
	/**
	 * Set the text of the speedometer (in the right unit) and determine if it should be shown.
	 * @param speedStr speed in km/h, or "-" if unknown
	 */
	void setSpeedText(String speedStr) {
		// The value "m" means metric and shows km/h; any other unit converts with 0.621371192, so
		// "100" becomes 62 mph.
		if (speedSetting.equals("no")) return;
		
		// A "-" or a non-integer reading shows "---".
		if (speedStr.equals("-")) {
			speedStr = "---";
		} else if (!unit.equals("m")) {
			try {
				speedStr = "" + Math.round(Integer.parseInt(speedStr) * 0.621371192);
			} catch (NumberFormatException nfe) {
				speedStr = "---";
			}
		}
		if (unit.equals("m")) {
			speedText.setText(speedStr + " " + getText(R.string.kmh));
		} else {
			speedText.setText(speedStr + " " + getText(R.string.mph));
		}
	}

	/**
	 * Navigates to an adjacent video file.
	 * @param direction - either left or right
	 * @param mode - view mode used to select neighbors, e.g. files_all
	 * @param successMsgId - notification when successfully moved
	 * @param errorMsgId - notification when unable to move
	 */
	private void moveToNeighbor(String direction, String mode, int successMsgId, int errorMsgId) {
		// Steps through database neighbors in one direction until one whose file still exists is
		// found, skipping rows whose file is gone.
		Cursor navCursor;
		while(true) {
		    navCursor = app.database.queryNeighbor("video", direction, mode, timestamp);
		    if (navCursor == null || navCursor.getCount() == 0) {
				showToastResource(errorMsgId, Toast.LENGTH_SHORT);
				if (navCursor != null) navCursor.close();
				return;
			}
		    // loadFileRow moves timestamp to the row just read, so the next query continues past
		    // it instead of returning the same row.
		    loadFileRow(navCursor);
		    navCursor.close();
			DocumentFile df;
			if(StorageManager.getInstance().isRootSet()) {
			    df = DocumentFile.fromSingleUri(this, Uri.parse(mediaUri));
			} else {
			    df = DocumentFile.fromFile(new File(filePath + "/" + fileName));
			}
			// Existence is checked through the media URI with a storage root, otherwise through
			// the file path.
			if(df.exists()) break;
		}
		// A found file starts from its first data step and plays at once.
		markerIndex = 0;
		displayVideo();
    	showToastResource(successMsgId, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Every column read here must exist in the cursor; the resolution must be "WxH", and wideVideo
	 * is derived from it.
	 */
	private void loadFileRow(Cursor fileCursor) {
        fileId = fileCursor.getLong(fileCursor.getColumnIndex("fileId"));
        fileType = fileCursor.getInt(fileCursor.getColumnIndex("fileType"));
        resolution = fileCursor.getString(fileCursor.getColumnIndex("res"));
        timestamp = fileCursor.getLong(fileCursor.getColumnIndex("timestamp"));
        filePath = fileCursor.getString(fileCursor.getColumnIndex("filePath"));
        fileName = fileCursor.getString(fileCursor.getColumnIndex("fileName"));
        bookmark = fileCursor.getInt(fileCursor.getColumnIndex("bookmark"));
        mediaUri = fileCursor.getString(fileCursor.getColumnIndex("mediaUri"));
        uploadCode = fileCursor.getInt(fileCursor.getColumnIndex("uploadCode"));
        title = fileCursor.getString(fileCursor.getColumnIndex("title"));
		// The display name is the file name's date part formatted with the user's preferences.
		displayName = FormatUtils.formatDateString(fileName, prefs);
		int xIdx = resolution.indexOf('x');
		int videoWidth = Integer.parseInt(resolution.substring(0, xIdx));
		int videoHeight = Integer.parseInt(resolution.substring(xIdx + 1));
		wideVideo = videoHeight > videoWidth;
	}

	void setElevationText(String elevStr) {
		// Elevation arrives as whole meters: "ft" multiplies by 3.28 and "yd" by 1.0936, so "100"
		// shows as 328 ft or 109 yd; any other unit keeps the number and appends the unit text as
		// stored.
		if (elevSetting.equals("no")) return;
		
		// A "-" or a non-integer reading becomes "---".
		if (!elevStr.equals("-")) {
			if (unit.equals("ft")) {
				try {
					elevStr = "" + Math.round(Integer.parseInt(elevStr) * 3.28);
				} catch (NumberFormatException nfe) {
					elevStr = "---";
				}
			} else if (unit.equals("yd")) {
				try {
					elevStr = "" + Math.round(Integer.parseInt(elevStr) * 1.0936);
				} catch (NumberFormatException nfe) {
					elevStr = "---";
				}				
			}
		} else elevStr = "---";
		elevText.setText(elevStr + " " + unit);
	}

	void setPositionText(String latStr, String lonStr) {
		// The latitude and longitude texts are only updated when GPS overlays are enabled.
		if (gpsSetting.equals("no")) return;
		
		latText.setText(getText(R.string.lat) + ": " + GeoUtil.formatValue(latStr, coordFormat));
		lonText.setText(getText(R.string.lon) + ": " + GeoUtil.formatValue(lonStr, coordFormat));
	}

	/**
	 * Handle navigational arrow clicks.
	 * @param mode - 2 previous timeline, 3 previous neighbor, 4 next timeline, 5 next neighbor
	 * @param neighborFilter - view mode used to select neighbors
	 */
	void navigateTo(int mode, String neighborFilter) {
    	// Modes 2 and 4 use the all-files timeline through the neighborFilter passed in by the
    	// callers, and modes 3 and 5 the view mode; any other mode does nothing.
    	String direction;
    	int successMsgId;
    	int errorMsgId;
    	switch (mode) {
    	case 2:
    		arrowLeftTop.setImageResource(R.drawable.arrow_left_active); 
    		direction = "left";
    		successMsgId = R.string.View_previous_timeline;
    		errorMsgId = R.string.View_novideo_previous_timeline;
    		break;
    	case 3:
    		arrowLeftBottom.setImageResource(R.drawable.arrow_left_active); 
    		direction = "left";
    		successMsgId = R.string.View_previous;
    		errorMsgId = R.string.View_novideo_previous;
    		break;
    	case 4:
    		arrowRightTop.setImageResource(R.drawable.arrow_right_active); 
    		direction = "right";
    		successMsgId = R.string.View_next_timeline;
    		errorMsgId = R.string.View_novideo_next_timeline;
    		break;
    	case 5:
    		arrowRightBottom.setImageResource(R.drawable.arrow_right_active);
    		direction = "right";
    		successMsgId = R.string.View_next;
    		errorMsgId = R.string.View_novideo_next;
    		break;
    	default:
    		return;
    	}
		// The same code is posted to the handler half a second after the pressed arrow is lit.
		handler.sendMessageDelayed(handler.obtainMessage(mode), 500);
		navMode = mode;		// needed globally for onCompletion
		moveToNeighbor(direction, neighborFilter, successMsgId, errorMsgId);
	}
	
	/**
	 * Toasts appear 200 pixels from the top, centered; the last one is kept in the toast field.
	 */
	private void showToast(CharSequence message, int duration) {
		toast = Toast.makeText(this, message, duration);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
		toast.show();
	}
	
	private void showToastResource(int resId, int duration) {
		showToast(getText(resId), duration);
	}

	/**
	 * Moves the camera to the marker, or draws the track and fits the camera to it.
	 * @param toMarker true for marker, false for track
	 */
	void centerOnMarkers(boolean toMarker) {
		// Both branches read the sequences directly; an unparsable value or an index beyond the
		// arrays hides the map instead.
		AppUtil.log("VideoPlay centerToMarker: " + toMarker);
		try {
			if (toMarker) {
				LatLng latLng = GeoUtil.parseLatLng(latSeq[markerIndex], lonSeq[markerIndex]);
				map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			} else {
				PolylineOptions polylineOptions = new PolylineOptions();
				// Only steps with both coordinates non-zero enter the track, drawn 5 pixels wide
				// in half-transparent red.
				for (int i = 0; i < latSeq.length; i++) {
					if (!latSeq[i].equals("0") && !lonSeq[i].equals("0")) {
						polylineOptions.add(GeoUtil.parseLatLng(latSeq[i], lonSeq[i]));
					}
				}
				polylineOptions.width(5.0f);
				polylineOptions.color(0x80FF0000);
				map.addPolyline(polylineOptions);
				
				List<LatLng> points = polylineOptions.getPoints();
				LatLngBounds.Builder bounds = new LatLngBounds.Builder();
				for (LatLng point : points) {
					bounds.include(point);
				}
				try {
					// Fits all track points with 30 pixels of padding; if this throws
					// IllegalStateException, the camera centers on the first point at zoom 15.
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 30));
				} catch (IllegalStateException ise) {
					
					// fall back to centering on the first point
					
					CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
					camPosBuilder.target(points.get(0));
					camPosBuilder.zoom(15.0f);
					CameraPosition camPos = camPosBuilder.build();
					map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
				}			
			}
		} catch (NumberFormatException nfe) {
			hideMap();
			nfe.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			hideMap();
			aioobe.printStackTrace();
		}
	}

	/**
	 * Creates the popup once at the anchor's screen position and later only moves it; each call
	 * toggles it open or closed.
	 */
	void showMapTypeMenu(View anchor) {
		int[] coords = new int[2];
		anchor.getLocationOnScreen(coords);
		int xOffs = coords[0];
		int yOffs = coords[1];
		if (mapTypePopup == null) mapTypePopup = new ActionPopup(this, xOffs, yOffs);
		else mapTypePopup.updatePosition(xOffs, yOffs);
		if (popupShowing) { 
			mapTypePopup.dismiss();
			popupShowing = false;
		} else {
			boolean map = false, sat = false, hyb = false, ter = false;
			// Ticks the entry for the current type; an unknown type ticks the plain map.
			switch (mapType) {
			case GoogleMap.MAP_TYPE_NORMAL:
				map = true;
				break;
			case GoogleMap.MAP_TYPE_SATELLITE:
				sat = true;
				break;
			case GoogleMap.MAP_TYPE_HYBRID:
				hyb = true;
				break;
			case GoogleMap.MAP_TYPE_TERRAIN:
				ter = true;
				break;
			default:
				map = true;
				break;
			}
			// The four callback classes receive this activity and handle the choice of plain,
			// satellite, hybrid and terrain maps.
			ActionPopup.PopupItem[] items = new ActionPopup.PopupItem[] {
					new ActionPopup.PopupItem(getString(R.string.Map_view),
							map, new VideoPlayCallbackOne(this)),
					new ActionPopup.PopupItem(getString(R.string.Sat_view),
							sat, new VideoPlayCallbackTwo(this)),
					new ActionPopup.PopupItem(getString(R.string.Hyb_view),
							hyb, new VideoPlayTask4(this)),
					new ActionPopup.PopupItem(getString(R.string.Ter_view),
							ter, new VideoPlayTask3(this))};
			mapTypePopup.setItems(items);
			mapTypePopup.show();
			popupShowing = true;
		}
	}
}
