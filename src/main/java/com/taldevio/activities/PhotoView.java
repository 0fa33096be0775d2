/*
 * Shows one photo record from the app database full screen, with optional elevation and coordinate
 * overlays, a map marker at the coordinates parsed from the file name, arrows to step to the
 * neighbouring photo by timestamp, an options menu and a periodic banner ad. onCreate loads the
 * record into fields through loadFromCursor and finishes early if any required input is missing.
 * The photo is drawn only once two things have happened: the window has been measured and the
 * surface sized, and the map is ready (or no map exists). Whichever of onWindowFocusChanged and
 * onMapReady comes second calls displayPhoto. Every later path reuses the same fields: neighbour
 * navigation, rotation and menu refreshes all reload them and redraw.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.taldevio.lib.AdUtils;
import com.taldevio.lib.R;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.MenuIds;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.media.MediaStoreHelper;
import com.taldevio.util.ui.ActionPopup;
import com.taldevio.util.ui.ThumbnailHelper;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.util.AppUtil;
import app.util.FormatUtils;
import app.util.GeoUtil;
import app.util.StorageManager;
import app.util.UiHelper;
import app.util.UploadHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PhotoView extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Application object that supplies the database, the background service, the fallback location
	 * and the app variant used throughout.
	 */
	private DRApp app;

	private LinearLayout photoLayout;

	private ImageView photoSurface, arrowLeftTop, arrowRightTop, arrowLeftBottom, arrowRightBottom, whyAdButton, closeAdButton;
	private View horizSeparator, vertSeparator;
	private Bitmap bitmap;

	private GoogleMap googleMap;

	private SupportMapFragment mapFragment;
	private ActionPopup mapTypePopup;
	/**
	 * popupShown tracks the map-type popup. firstCameraMove makes only the first camera move set
	 * zoom 15. mapReady and surfaceAdjusted gate the first displayPhoto. vertical means the
	 * portrait layout, with the map below the photo instead of beside it.
	 */
	private boolean popupShown = false, firstCameraMove = true, mapReady = false, surfaceAdjusted = false, vertical = false;

	private RelativeLayout mapTopLeft, mapTopRight;

	/**
	 * Source name passed to the neighbour query for the bottom arrows; it defaults to "files_all"
	 * when the intent has none.
	 */
	String viewMode;
	Long fileId;
	private Long timestamp;
	/**
	 * orientationMode is 0 to follow the sensor, 1 for fixed portrait and 2 for fixed landscape,
	 * and is persisted as "orientation_photo". mapType uses the GoogleMap constants 1 normal, 2
	 * satellite, 3 terrain and 4 hybrid. availableWidth staying 0 marks that the window has not
	 * been measured yet.
	 */
	private int orientationMode = 0, availableWidth = 0, availableHeight = 0, mapType = 1,
			photoWidth, photoHeight, surfaceWidth, surfaceHeight;
	private Marker marker;
	/**
	 * Shared decode options, created in onCreate; displayPhoto overwrites inSampleSize on every
	 * decode.
	 */
	private BitmapFactory.Options decodeOptions;
	private LatLng position;

	private String unit, elevStyle, gpsStyle, displayName, filePath, fileName, elevation, resolution, mediaUri, title;

	private TextView titleTextView, elevTextView, latTextView, lonTextView;

	private ActionBar actionBar;

	Toolbar toolbar;

	private int overlayColor;
	/**
	 * portraitPhoto is recomputed from the record's resolution. Each show*Toast flag lets its
	 * navigation message appear only the first time that arrow is used.
	 */
	private boolean portraitPhoto = false, showPrevTimelineToast = true, showPrevToast = true, showNextTimelineToast = true, showNextToast = true;
	/**
	 * Code of the most recent loadNeighbor call (2 to 5); it starts at 4.
	 */
	int lastNavigation = 4;
	private Toast toast;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private com.google.android.gms.ads.AdView adView;
	private Resources res;
			
	/**
	 * Both are copied from the current record. bookmark is toggled between 0 and 1 by the menu and
	 * written back to the database.
	 */
	private int uploadCode, bookmark;

	/**
	 * Message code for the delayed toolbar hide. loadNeighbor posts codes 2 to 5 to the same
	 * handler, so this value must not overlap them.
	 */
	private static final int WHAT_HIDE_TOOLBAR = 1;
	private final Handler handler = new PhotoViewHandler(this);

	/**
	 * Fits the photo container to the measured area while keeping the photo's aspect ratio.
	 * Portrait fixes the width and derives the height; landscape does the reverse. Example: width
	 * 1080 with a 4000x3000 photo gives 1080*3000/4000 = 810. The arithmetic is integer, so the
	 * quotient is truncated before Math.round. photoWidth and photoHeight must be non-zero, or
	 * integer division throws.
	 */
	private void adjustSurface() {
		LayoutParams params = (LayoutParams) photoLayout.getLayoutParams();
		if (vertical) {
			params.width = availableWidth;
			params.height = Math.round(params.width*photoHeight/photoWidth);
		} else {
			params.height = availableHeight;
			params.width = Math.round(params.height*photoWidth/photoHeight);
		}

		photoLayout.setLayoutParams(params);
		
		// These sizes feed the inSampleSize calculation in displayPhoto, so this method has to run
		// before each decode.
		surfaceWidth = params.width;
		surfaceHeight = params.height;
		
		AppUtil.log("PhotoView adjustSurface: "+resolution +" ("+(double)photoWidth/photoHeight+"), "+surfaceWidth+"x"+surfaceHeight+" ("+(double)surfaceWidth/surfaceHeight+")");

		// Lets onMapReady know it may draw the photo itself if the map arrives after the window
		// was measured.
		surfaceAdjusted = true;
	}

	/**
	 * Used whenever the map is hidden. It drops the left alignment that arrangeMap sets in
	 * landscape and centres the photo horizontally, and also vertically in the portrait layout.
	 */
	private void centerPhoto() {
		LayoutParams params = (LayoutParams) photoLayout.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (vertical) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		photoLayout.setLayoutParams(params);
	}

	/**
	 * Decodes the current record's image at a reduced sample size, applies the EXIF rotation, then
	 * refreshes the overlays, marker, map layout and ad. It relies on the fields filled by
	 * loadFromCursor and the surface size set by adjustSurface.
	 */
	final void displayPhoto() {
		AppUtil.log("PhotoView displayPhoto: "+fileName);
		
		titleTextView.setText(displayName);

		try {
			BitmapFactory.Options options = decodeOptions;
			options.inSampleSize = ThumbnailHelper.calculateInSampleSize(photoWidth, photoHeight, surfaceWidth, surfaceHeight);
			// Without a storage root the image is read from filePath/fileName and rotated by the
			// EXIF data in that file. Otherwise it is read through the content resolver from
			// mediaUri.
			if (!StorageManager.getInstance().isRootSet()) {
				bitmap = BitmapFactory.decodeFile(filePath+"/"+fileName, decodeOptions);
				if (bitmap != null) {
					bitmap = ThumbnailHelper.rotateBitmap(bitmap, MediaStoreHelper.getExifRotation(filePath+"/"+fileName));
				}
			} else {
				// The stream is closed in finally, so it is released even when opening or decoding
				// throws; a failure only leaves bitmap null.
				InputStream databaseIcon = null;
				bitmap = null;
				try {
					databaseIcon = getContentResolver().openInputStream(Uri.parse(mediaUri));
					bitmap = BitmapFactory.decodeStream(databaseIcon, null, decodeOptions);
				} catch (Exception e) {
					AppUtil.log("PhotoView decodeStream exception: "+e.getMessage());
					e.printStackTrace();
				} finally {
					if (databaseIcon != null) {
						try {
							databaseIcon.close();
						} catch (IOException e) {}
					}
				}
				if (bitmap != null) {
					bitmap = ThumbnailHelper.rotateBitmap(bitmap, readExifRotation(Uri.parse(mediaUri)));
				}
			}
			
			// A failed decode hides the map and skips the overlays, marker and ad for this record.
			if (bitmap == null) {
				AppUtil.log("PhotoView null bitmap");
				hideMapViews();
			} else {
				photoSurface.setVisibility(View.VISIBLE);
				final BitmapDrawable drawable = new BitmapDrawable(bitmap);
				photoSurface.setImageDrawable(drawable);
				
				// Latitude is element 0 and longitude element 1 of the values that GeoUtil
				// extracts from the file name; they drive the text overlays, the marker and the ad
				// request.
				String splitLatLon[] = GeoUtil.splitLatLon(fileName);
				NumberFormat displayCoordinatesFormatTemp = NumberFormat.getNumberInstance(Locale.getDefault());
				// Coordinates are shown in the device locale with at most five fraction digits.
				displayCoordinatesFormatTemp.setMaximumFractionDigits(5);
				DecimalFormat displayCoordinatesFormat = (DecimalFormat) displayCoordinatesFormatTemp;
				updateGpsText(GeoUtil.formatValue(splitLatLon[0], displayCoordinatesFormat), GeoUtil.formatValue(splitLatLon[1], displayCoordinatesFormat));
				updateElevationText();
				
				// The map is laid out beside or below the photo only when placeMarker actually
				// showed it.
				boolean showMap = placeMarker(splitLatLon[0], splitLatLon[1]);
				if (showMap) {
					arrangeMap();
				}

				showAd(splitLatLon[0], splitLatLon[1]);
			}
		} catch (OutOfMemoryError e) {
				Toast.makeText(this, StringResources.Memory_problems, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the fields from the database row for fileId and returns false when no row exists,
	 * which makes onCreate finish. A NullPointerException from the query is logged and treated as
	 * not found. The cursor is closed on both paths. onPrepareOptionsMenu also calls this to
	 * refresh uploadCode and bookmark.
	 */
	private boolean loadFileRecord() {
		Cursor c = null;
		try {
			c = app.database.queryFile(fileId);
		} catch (NullPointerException e) {
			AppUtil.log("PhotoView null pointer: "+e.getMessage());
		}
		if (c == null || c.getCount() == 0) {
			AppUtil.log("PhotoView file not found: "+fileId);
			if(c != null) {
	            c.close();
	        }
			return false;
		} else {
			loadFromCursor(c);
			if(c != null) {
	            c.close();
	        }
			return true;
		}
	}

	/**
	 * Hides the map, its two corner controls and any open map-type popup, then recentres the photo
	 * in the space the map left.
	 */
	private void hideMapViews () {
		if (mapTopLeft != null) {
			mapTopLeft.setVisibility(ViewGroup.GONE);
		}
		if (mapTopRight != null) {
			mapTopRight.setVisibility(ViewGroup.GONE);
		}
		if (mapFragment != null && mapFragment.getView() != null) {
			mapFragment.getView().setVisibility(ViewGroup.GONE);
		}
		if (popupShown) {
			mapTypePopup.dismiss();
			popupShown = false;
		}
		centerPhoto();
	}
	
	/**
	 * Reset photo view surface before loading either next or previous photo
	 */
	final void clearPhoto () {
		// Hides the previous image and blanks the overlay texts and their backgrounds until the
		// next displayPhoto fills them again.
		photoSurface.setVisibility(ViewGroup.GONE);

		int transparent = ContextCompat.getColor(this, android.R.color.transparent);
		elevTextView.setBackgroundColor(transparent);
		latTextView.setBackgroundColor(transparent);
		lonTextView.setBackgroundColor(transparent);
		elevTextView.setText("");
		latTextView.setText("");
		lonTextView.setText("");

		hideMapViews();

		// The ad buttons come back here; showAd hides them again whenever ads are enabled and the
		// device is online.
		whyAdButton.setVisibility(ImageView.VISIBLE);
		closeAdButton.setVisibility(ImageView.VISIBLE);
	}

	/**
	 * Sets appropriate state in directional arrows
	 */
	final void updateArrows() {
		// The top arrows always look for neighbours in "files_all"; the bottom arrows use
		// viewMode. An arrow whose query returns no row is hidden or made transparent. Each cursor
		// is closed right after its count is checked.
		final Cursor left, right, leftTimeline, rightTimeline;
		
		left = app.database.queryNeighbor("photo", "left", "files_all", timestamp);
		if (left == null || left.getCount() == 0) {
			arrowLeftTop.setVisibility(ImageView.INVISIBLE);
		} else {
			arrowLeftTop.setVisibility(ImageView.VISIBLE);
			arrowLeftTop.setImageResource(DrawableIds.arrow_left);
		}
		if(left != null) {
            left.close();
        }

		right = app.database.queryNeighbor("photo", "right", "files_all", timestamp);
		if (right == null || right.getCount() == 0) {
			arrowRightTop.setVisibility(ImageView.INVISIBLE);
		} else {
			arrowRightTop.setVisibility(ImageView.VISIBLE);
			arrowRightTop.setImageResource(DrawableIds.arrow_right);
		}
		if(right != null) {
            right.close();
        }
		
		// In these two modes the bottom arrows are collapsed to zero width, and onCreate attaches
		// no listeners to the bottom click areas.
		if (viewMode.equals("files_all") || viewMode.equals("files_photo")) {
			LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowLeftBottom.getLayoutParams();
			LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) arrowRightBottom.getLayoutParams();
			layoutParams2.width = 0;
			layoutParams.width = 0;
			arrowLeftBottom.setLayoutParams(layoutParams);
			arrowRightBottom.setLayoutParams(layoutParams2);
		} else {
			leftTimeline = app.database.queryNeighbor("photo", "left", viewMode, timestamp);
			if (leftTimeline == null || leftTimeline.getCount() == 0) {
				arrowLeftBottom.setImageResource(DrawableIds.transparent);
			} else {
				arrowLeftBottom.setImageResource(DrawableIds.arrow_left);
			}
			if(leftTimeline != null) {
	            leftTimeline.close();
	        }
	
			rightTimeline = app.database.queryNeighbor("photo", "right", viewMode, timestamp);
			if (rightTimeline == null || rightTimeline.getCount() == 0) {
				arrowRightBottom.setImageResource(DrawableIds.transparent);
			} else {
				arrowRightBottom.setImageResource(DrawableIds.arrow_right);
			}
			if(rightTimeline != null) {
	            rightTimeline.close();
	        }
		}
	}

	/**
	 * Hides the toolbar
	 */
	final void hideToolbar() {
		// Dropping any pending hide message first stops a delay queued earlier by showControls
		// from firing later.
		handler.removeMessages(WHAT_HIDE_TOOLBAR);
		toolbar.setVisibility(Toolbar.INVISIBLE);
	}
	
	/**
	 * Positions the photo and the map around the separator. Portrait puts the photo centred at the
	 * top and the map below the horizontal separator. Landscape puts the photo at the left and the
	 * map right of the vertical separator, below the title. It returns early when there is no map
	 * fragment or its view is not created yet.
	 */
	private void arrangeMap () {
		if (mapFragment == null) {
			return;
		}
		final LayoutParams photoLayout2 = (LayoutParams) photoLayout.getLayoutParams();
		photoLayout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		final View map = mapFragment.getView();
		if (map == null) {
			return;
		}
		LayoutParams mapLayout = (LayoutParams) map.getLayoutParams();

		if (vertical) {				
			horizSeparator.setVisibility(ViewGroup.VISIBLE);
			vertSeparator.setVisibility(ViewGroup.GONE);
	        photoLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        photoLayout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			mapLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mapLayout.addRule(RelativeLayout.BELOW, ViewIds.horiz_separator);
			mapLayout.addRule(RelativeLayout.RIGHT_OF, 0);
		} else {
			horizSeparator.setVisibility(ViewGroup.GONE);
			vertSeparator.setVisibility(ViewGroup.VISIBLE);
	        photoLayout2.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
	        photoLayout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mapLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			mapLayout.addRule(RelativeLayout.BELOW, ViewIds.main_title);
			mapLayout.addRule(RelativeLayout.RIGHT_OF, ViewIds.vert_separator);
		}
	    // The photo's rules are applied even when the map view check above returns early, because
	    // they were changed before that check.
	    photoLayout.setLayoutParams(photoLayout2);
	    
	    map.setLayoutParams(mapLayout);
	}
	
	/**
	 * Runs from onCreate and onResume, but only until onMapReady has stored a map. The fragment is
	 * retained across configuration changes, and getMapAsync delivers the map to onMapReady.
	 */
	private void initMapFragment ()  {
		if (googleMap == null) {
			mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map));
			if (mapFragment != null) {
				mapFragment.setRetainInstance(true);
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * Elevation is stored as a whole-number string and converted only for "ft" (×3.28) and "yd"
	 * (×1.0936); any other unit shows the stored value as is. Example: "100" with ft gives
	 * round(328.0) = "328 ft". Empty, "-", null or non-integer values show "--- " followed by the
	 * unit. Style "no" leaves the text unset.
	 */
	private void updateElevationText() {
		UiHelper.applyTextStyle(elevTextView, elevStyle, "tr", overlayColor);
		
		String elev = elevation;
		if (!elevStyle.equals("no")) {
			String shown = "---";
			if (
					elevation != null && !elevation.equals("") && !elevation.equals("-")
					) {
				try {
					if (unit.equals("ft")) {
						elev = Math.round(Integer.parseInt(elevation)*(3.28))+"";
					} else if (unit.equals("yd")) {
						elev = Math.round(Integer.parseInt(elevation)*(1.0936))+"";
					}
					shown = elev;
				} catch (NumberFormatException e) {}
			}
			elevTextView.setText(shown+" "+unit);
		}
	}
	
	/**
	 * Reverses hideMapViews for the map views. The photo's alignment is left to arrangeMap.
	 */
	private void showMapViews () {
		if (mapTopLeft != null) {
			mapTopLeft.setVisibility(ViewGroup.VISIBLE);
		}
		if (mapTopRight != null) {
			mapTopRight.setVisibility(ViewGroup.VISIBLE);
		}
		if (mapFragment != null && mapFragment.getView() != null) {
			mapFragment.getView().setVisibility(ViewGroup.VISIBLE);
		}
	}

	/**
	 * Shows the toolbar and schedules hiding it again
	 */
	final void showControls() {
		// Rebuilds the menu so onPrepareOptionsMenu refreshes the upload and bookmark icons each
		// time the controls appear.
		invalidateOptionsMenu();
		// A non-blank record title is always shown. Without one, portrait shows no title and
		// landscape shows the formatted display name. title must be non-null here.
		if (!title.trim().equals("")) {
			actionBar.setTitle(title);
		} else {
			if (vertical) {
				actionBar.setTitle("");
			} else {
				actionBar.setTitle(displayName);
			}
		}
		// The toolbar hides itself 3000 ms later unless hideToolbar removes the message first.
		Message msg = handler.obtainMessage(WHAT_HIDE_TOOLBAR);
		handler.sendMessageDelayed(msg, 3000);
		toolbar.setVisibility(Toolbar.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open map-type popup and leaves the activity only on a second press.
		if (popupShown) {
			mapTypePopup.dismiss();
			popupShown = false;
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtil.log("PhotoView onConfigurationChanged: "+newConfig.orientation);
		if (orientationMode == 2 || (orientationMode == 0 && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			vertical = false;
		} 
		if (orientationMode == 1 || (orientationMode == 0 && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			vertical = true;
		}

		adjustSurface();
		displayPhoto();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.log("PhotoView onCreate");
		app = ((DRApp)getApplication());
		// The activity closes immediately for an unset app variant, a missing or zero "file_id"
		// extra, or a record that cannot be loaded.
		if (DRApp.appVariant == -1) {
			finish();
			return;
		}

		Intent input = getIntent();
		fileId = input.getLongExtra("file_id", 0);
		if (fileId == 0) {
			finish();
			return;
		}
		viewMode = input.getStringExtra("view_mode");
		if (viewMode == null) {
			viewMode = "files_all";
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		res = getResources();

        if (!loadFileRecord()) {
        	finish();
    		return;
        }

        // Without Play services the map-free layout is used and mapReady is set at once, so the
        // first window focus draws the photo without waiting for onMapReady.
        int gpsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (gpsStatus==ConnectionResult.SUCCESS) {
        	setContentView(R.layout.photo_view);
            initMapFragment();
        } else {
        	setContentView(R.layout.photo_view_nomap);
            mapReady = true;
        }

        // Fixed modes request their orientation; mode 0 only reads the current one to choose the
        // layout.
        orientationMode = prefs.getInt("orientation_photo", 0);
        if (orientationMode == 1) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationMode == 2) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        	if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				vertical = true;
			}
        }

		toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);
		
		actionBar = getSupportActionBar();
		showControls();
		
		// inSampleSize 4 is only an initial value, because displayPhoto recomputes it. Decoding is
		// scaled to the screen density.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = 4;
		decodeOptions.inJustDecodeBounds = false;
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		decodeOptions.inScaled = true;
		decodeOptions.inTargetDensity = densityDpi;
		
        photoLayout = (LinearLayout) findViewById(ViewIds.photo_layout);

        photoSurface = (ImageView) findViewById(ViewIds.photo_surface);
        titleTextView = (TextView) findViewById(ViewIds.left_title);
        elevTextView = (TextView) findViewById(ViewIds.elev_text);
        latTextView = (TextView) findViewById(ViewIds.lat_text);
        lonTextView = (TextView) findViewById(ViewIds.lon_text);

		// Unit and overlay styles are read once per activity, so preference changes apply only to
		// a new instance.
		unit = prefs.getString("unit", Voyager.unitDefault);
		elevStyle = prefs.getString("photo_elev", Voyager.photoElevDefault);
		gpsStyle = prefs.getString("photo_gps", Voyager.photoGpsDefault);
		
		arrowLeftTop = (ImageView) findViewById(ViewIds.arrow_left_top);
        arrowRightTop = (ImageView) findViewById(ViewIds.arrow_right_top);
        arrowLeftBottom = (ImageView) findViewById(ViewIds.arrow_left_bottom);
        arrowRightBottom = (ImageView) findViewById(ViewIds.arrow_right_bottom);

		horizSeparator = findViewById(ViewIds.horiz_separator);
		vertSeparator = findViewById(ViewIds.vert_separator);
		whyAdButton = (ImageView) findViewById(ViewIds.why_ad_ib);
		closeAdButton = (ImageView) findViewById(ViewIds.close_ad_ib);

		// The same translucent colour backs the bottom arrows and is passed to the overlay text
		// styles.
		overlayColor = ContextCompat.getColor(this, R.color.transparent_black);
		arrowLeftBottom.setBackgroundColor(overlayColor);
		arrowRightBottom.setBackgroundColor(overlayColor);

		// The arrows are set before the first draw, using the timestamp of the record loaded
		// above.
		updateArrows();

		// The photo gets both a touch listener and a click listener.
		photoSurface.setOnTouchListener(new PhotoViewFilesDialog(this, this, false));
		photoSurface.setOnClickListener(new PhotoViewToggleClickListener(this));
		findViewById(ViewIds.clickarea_left_top).setOnClickListener(new PhotoViewFilesClickListener2(this));
        findViewById(ViewIds.clickarea_right_top).setOnClickListener(new PhotoViewFilesClickListener4(this));
        // Must stay in step with updateArrows, which collapses the bottom arrows in these same two
        // modes.
        if (!viewMode.equals("files_all") && !viewMode.equals("files_photo")) {
            findViewById(ViewIds.clickarea_left_bottom).setOnClickListener(new PhotoViewClickListener3(this));
            findViewById(ViewIds.clickarea_right_bottom).setOnClickListener(new PhotoViewClickListener5(this));
        }
		whyAdButton.setOnClickListener(new WhyAdsClickListener(this));
		closeAdButton.setOnClickListener(new PhotoViewCloseAdClickListener(this));

		// The corner controls exist only in the map layout, so they are null-checked here and in
		// the show and hide methods.
		mapTopLeft = (RelativeLayout) findViewById(ViewIds.map_top_left);
		if (mapTopLeft != null) {
			mapTopLeft.setOnClickListener(new PhotoViewClickListener(this));
		}
		mapTopRight = (RelativeLayout) findViewById(ViewIds.map_top_right);
		if (mapTopRight != null) {
			mapTopRight.setOnClickListener(new PhotoViewItemClickListener(this));
		}
	}

	/** Initialize the contents of the Activity's standard options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.photo, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases the ad view
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Set while the action bar overflow panel is open and cleared when it closes.
	 */
	boolean menuOpen = false;

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// 108: support action bar panel
		if (featureId == 108) {
			menuOpen = true;
		}
		return super.onMenuOpened(featureId, menu);
	}

	/** Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
        int itemId = item.getItemId();
		// The toggle is applied locally and then persisted to the "files" table for the current
		// fileId; the icon updates on the next onPrepareOptionsMenu.
		if (itemId == ViewIds.action_bookmark) {
			if (bookmark == 0) {
				bookmark = 1;
				showToast(StringResources.Ff_file_msg_bookmarked, Toast.LENGTH_SHORT);
			} else {
				bookmark = 0;
				showToast(StringResources.Ff_file_msg_del_bookmark, Toast.LENGTH_SHORT);
			}
			app.database.updateLongField("files", "fileId", fileId, "bookmark", bookmark);
			return true;
		} else if (itemId == ViewIds.action_upload) {
            intent = new Intent(this, FileInfo.class);
			intent.putExtra("filename", fileName);
			intent.putExtra("upload", true);
			startActivity(intent);
            return true;
        } else if (itemId == ViewIds.action_share) {
        	// Shares the content URI as a JPEG through the system chooser; if no app can handle
        	// it, a toast is shown instead.
        	intent = new Intent();
        	intent.setAction(Intent.ACTION_SEND);
        	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaUri));
        	intent.setType("image/jpeg");
			try {
				startActivity(Intent.createChooser(intent, getText(StringResources.Ff_file_cm_share_ex)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, StringResources.External_app_err, Toast.LENGTH_LONG).show();
			}
			return true;
        } else if (itemId == ViewIds.action_info) {
            intent = new Intent(this, FileInfo.class);
            intent.putExtra("filename", fileName);
        	startActivity(intent);
            return true;
        } else if (itemId == ViewIds.action_delete) {
			// Deleting asks for confirmation first, naming the photo by its display name; show()
			// is guarded so a failing dialog does not crash the activity.
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(MessageFormat.format(getString(StringResources.Ff_file_dmsg_del), displayName));
			alert.setCancelable(true);
			alert.setNegativeButton(StringResources.No, null);
			alert.setPositiveButton(StringResources.Yes, new FileDeleteConfirmListener(this));
			final AlertDialog ad = alert.create();
			try {
				ad.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
        } else if (itemId == ViewIds.action_landscape) {
    		// The fixed orientation choices are written with commit, so they are on disk before
    		// returning, and they set vertical directly. "Auto" leaves vertical for
    		// onConfigurationChanged to work out.
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		orientationMode = 2;
            editor.putInt("orientation_photo", orientationMode).commit();
    		vertical = false;
    		return true;
        } else if (itemId == ViewIds.action_portrait) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		orientationMode = 1;
            editor.putInt("orientation_photo", orientationMode).commit();
    		vertical = true;
    		return true;
        } else if (itemId == ViewIds.action_auto) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        	orientationMode = 0;
            editor.putInt("orientation_photo", orientationMode).commit();
        	return true;
        }

        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// 108: support action bar panel
		if (featureId == 108) {
			menuOpen = false;
			hideToolbar();
		}
	}

	/**
	 * Pauses the ad
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called whenever menu is invoked */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int icon;
		// Variants 3, 5, 6 and 7 get no upload item. The others reload the record so the icon
		// reflects the current uploadCode: 0 uploaded, 2 uploading, -3 to -1, 3 and 7 error, and
		// any other code the plain upload icon.
		int variant = DRApp.appVariant;
		if (variant == 3 || variant == 5 || variant == 6 || variant == 7) {
			menu.removeItem(ViewIds.action_upload);
		} else {
			loadFileRecord();
			switch (uploadCode) {
				case 0:
					icon = DrawableIds.ic_ab_upload_ok;
					break;
				case -3:
				case -2:
				case -1:
				case 3:
				case 7:
					icon = DrawableIds.ic_ab_upload_err;
					break;
				case 2:
					icon = DrawableIds.ic_ab_uploading;
				break;
				default:
					icon = DrawableIds.ic_ab_upload;
			}
			menu.findItem(ViewIds.action_upload).setIcon(icon);
		}

		MenuItem item = menu.findItem(ViewIds.action_bookmark);
		if (bookmark == 0) {
			item.setIcon(DrawableIds.ic_ab_bookmark_off);
		} else {
			item.setIcon(DrawableIds.ic_ab_bookmark_on);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Sets up the map and resumes the ad
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initMapFragment();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Notifies the background service
	 */
	@Override
	public void onStart() {
		super.onStart();
		AppUtil.log("PhotoView onStart");
		
		if (app.backgroundService != null) {
			app.backgroundService.activityStarted();
		}
		app.screenStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtil.log("PhotoView onStop");

		// A true flag here means another screen's onStart has already run, so the service is not
		// told the app stopped. The flag is reset either way.
		if (!app.screenStarted) {
			if (app.backgroundService != null) {
				app.backgroundService.activityStopped();
			}
		}
		app.screenStarted = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppUtil.log("PhotoView onWindowFocusChanged: "+hasFocus);
		if (hasFocus) {
			if (availableWidth == 0) {
				final DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final int widthPixels = dm.widthPixels, heightPixels = dm.heightPixels;
				View photoContainerLayout = findViewById(ViewIds.container_layout);
				
				if (vertical) {
					availableHeight = photoContainerLayout.getWidth()-(heightPixels-photoContainerLayout.getHeight());
					availableWidth = widthPixels;
				} else {
					availableHeight = photoContainerLayout.getHeight();
					availableWidth = heightPixels;
				}
				AppUtil.log("PhotoView dimensions: "+widthPixels+"x"+heightPixels+", "+availableHeight+"x"+availableWidth);
				adjustSurface();
				if (mapReady) {
					displayPhoto();
				}
			}
		}
	}

	/**
	 * Handle exceptions when calling an intent
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch(Exception ex) {
		}
	}

	/**
	 * Style "no" applies the style but sets no text, leaving the cleared text in place.
	 */
	private void updateGpsText(String latText, String lonText) {
		UiHelper.applyTextStyle(latTextView, gpsStyle, "bl", overlayColor);
		UiHelper.applyTextStyle(lonTextView, gpsStyle, "br", overlayColor);
		if (!gpsStyle.equals("no")) {
			latTextView.setText(getText(StringResources.lat)+": "+latText);
			lonTextView.setText(getText(StringResources.lon)+": "+lonText);
		}
	}

	/**
	 * Returns whether the map is shown. The map is used only when the photo's orientation differs
	 * from the layout's, for example a portrait photo in the landscape layout. Either coordinate
	 * being the string "0" counts as no position. The marker is created once and then moved for
	 * later photos.
	 */
	private boolean placeMarker(String lat, String lon) {
    	if (googleMap == null) {
    		hideMapViews();
    		return false;
    	}
    	// No map when the photo's orientation matches the layout's
    	if ((vertical && portraitPhoto) || (!vertical && !portraitPhoto)) {
    		hideMapViews();
    		return false;
    	}
    		
		if (lat.equals("0") || lon.equals("0")) {
			hideMapViews();
			return false;
		}

		showMapViews();

		try {
        	final double lat2 = Double.parseDouble(lat), lon2 = Double.parseDouble(lon);
	        position = new LatLng(lat2, lon2);
	        googleMap.setMapType(mapType);

			if (marker == null) {
		        MarkerOptions opt = new MarkerOptions();
		        opt.position(position);
		        opt.title(lat+", "+lon);
		        opt.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_marker));
		        opt.anchor(0.16f, 1.00f);
		        marker = googleMap.addMarker(opt);
			} else {
	        	marker.setPosition(position);
			}
	        
            // The first placement jumps to zoom 15. Later ones only recentre and keep whatever
            // zoom the user chose.
            if (firstCameraMove) {
            	moveCamera(false);
            	firstCameraMove = false;
            } else {
            	moveCamera(true);
            }
		} catch(NumberFormatException ex) {
			hideMapViews();
			ex.printStackTrace();
			return false;			
		}
		return true;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		AppUtil.log("PhotoView onMapReady");
		if (map != null) {
			googleMap = map;
			googleMap.setMapType(mapType);
			UiSettings settings = googleMap.getUiSettings();
			settings.setZoomControlsEnabled(true);
			settings.setMyLocationButtonEnabled(true);
			settings.setIndoorLevelPickerEnabled(true);
			settings.setCompassEnabled(true);
			settings.setScrollGesturesEnabled(true);
			settings.setZoomGesturesEnabled(true);
		}
		if (surfaceAdjusted) {
			displayPhoto();
		}
		mapReady = true;
	}

	/**
	 * Reads the row the cursor is on into the shared fields, including fileId, so after navigation
	 * every action targets the photo on screen. The resolution must look like "4000x3000", giving
	 * width 4000, height 3000 and portraitPhoto false. Without an 'x', substring throws.
	 */
	private void loadFromCursor(Cursor c) {
		fileId = c.getLong(c.getColumnIndex("fileId"));
		timestamp = c.getLong(c.getColumnIndex("timestamp"));
		resolution = c.getString(c.getColumnIndex("res"));
		filePath = c.getString(c.getColumnIndex("filePath"));
		fileName = c.getString(c.getColumnIndex("fileName"));
		elevation = c.getString(c.getColumnIndex("elevSeq"));
		bookmark = c.getInt(c.getColumnIndex("bookmark"));
		mediaUri = c.getString(c.getColumnIndex("mediaUri"));
		uploadCode = c.getInt(c.getColumnIndex("uploadCode"));
		title = c.getString(c.getColumnIndex("title"));
		displayName = FormatUtils.formatDateString(fileName, prefs);
		
		int x = resolution.indexOf('x');
		photoWidth = Integer.parseInt(resolution.substring(0, x));
		photoHeight = Integer.parseInt(resolution.substring(x+1));
		portraitPhoto = photoHeight > photoWidth;
	}

	/**
	 * Only the popup items call this, so mapTypePopup is already created. A type chosen before the
	 * map exists is kept and applied in onMapReady or placeMarker.
	 */
	final void setMapType (int type) {
		mapType = type;
		if (googleMap != null) {
			googleMap.setMapType(mapType);
		}
		mapTypePopup.dismiss();
		popupShown = false;
	}

	/**
	 * Loads the previous or next photo
	 *
	 */
	void loadNeighbor(int code, String mode) {
		int message = 0, noPhotoMessage = 0;
		String dir = "";
		boolean showToast = false;
		switch (code) {
			case 2:
				arrowLeftTop.setImageResource(DrawableIds.arrow_left_active);
				dir = "left";
				message = StringResources.View_previous_timeline;
				noPhotoMessage = StringResources.View_nophoto_previous_timeline;
				showToast = showPrevTimelineToast;
				showPrevTimelineToast = false;
				break;
			case 3:
				arrowLeftBottom.setImageResource(DrawableIds.arrow_left_active);
				dir = "left";
				message = StringResources.View_previous;
				noPhotoMessage = StringResources.View_nophoto_previous;
				showToast = showPrevToast;
				showPrevToast = false;
				break;
			case 4:
				arrowRightTop.setImageResource(DrawableIds.arrow_right_active);
				dir = "right";
				message = StringResources.View_next_timeline;
				noPhotoMessage = StringResources.View_nophoto_next_timeline;
				showToast = showNextTimelineToast;
				showNextTimelineToast = false;
				break;
			case 5:
				arrowRightBottom.setImageResource(DrawableIds.arrow_right_active);
				dir = "right";
				message = StringResources.View_next;
				noPhotoMessage = StringResources.View_nophoto_next;
				showToast = showNextToast;
				showNextToast = false;
				break;
			default:
				return;
		}
		Message msg = handler.obtainMessage(code);
		handler.sendMessageDelayed(msg, 500);
		lastNavigation = code;
		// The neighbour is searched from the current timestamp. Without one, only the "no photo"
		// toast appears and the current photo stays.
		Cursor neighbor = app.database.queryNeighbor("photo", dir, mode, timestamp);
		if (neighbor == null || neighbor.getCount() == 0) {
			showToast(noPhotoMessage, Toast.LENGTH_SHORT);
		} else {
			loadFromCursor(neighbor);
			// The old bitmap is recycled before the new record is decoded, and the surface is
			// resized because the new photo's aspect ratio may differ.
			if (bitmap != null) {
				bitmap.recycle();
			}
			adjustSurface();
			displayPhoto();
			if (showToast) {
				showToast(message, Toast.LENGTH_SHORT);
			}
		}
		if(neighbor != null) {
			neighbor.close();
        }
	}

	/**
	 * Reads the EXIF orientation of the current media URI
	 *
	 * @return degrees
	 */
	private int readExifRotation(Uri input) {
		InputStream is = null;
		int degrees = 0;
		try {
			is = getContentResolver().openInputStream(Uri.parse(mediaUri));
			final ExifInterface exif = new ExifInterface(is);
			final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case 3:
					degrees = 180;
					break;
				case 6:
					degrees = 90;
					break;
				case 8:
					degrees = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			AppUtil.log("PhotoView getExifOrientation exception: "+e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return degrees;
	}

	/**
	 * Shows an ad on every 15th photo while online
	 *
	 * @param latText
	 * @param lonText
	 */
	private void showAd(String latText, String lonText) {
		if (prefs.getBoolean("show_ads", true) && UploadHelper.isOnline(true)) {
			try {            			
				if (adView != null) {
					photoLayout.removeView(adView);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			whyAdButton.setVisibility(ImageView.INVISIBLE);
			closeAdButton.setVisibility(ImageView.INVISIBLE);

			int adspaceNr = prefs.getInt("adspace_photo_nr", 1);
			if (adspaceNr < 15) {
				editor.putInt("adspace_photo_nr", adspaceNr + 1).commit();
			} else {
				editor.putInt("adspace_photo_nr", 1).commit();
				
				// If latitude fails to parse it is reset to 0 and longitude keeps whatever it
				// parsed. Either being 0 makes the request use the app's stored location instead.
				double lat = 0.0, lon = 0.0;
				try {
					lat = Double.parseDouble(latText);
					lon = Double.parseDouble(lonText);
				} catch (NumberFormatException e) {
					lat = 0.0;
				}

				// Ads
				if (!vertical) {
		            adView = AdUtils.createLargeBannerAd(this, "ca-app-pub-0000000000000000/0000000000");
					RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		            photoLayout.addView(adView, adParams);
		            
		            if (lat != 0 && lon != 0) {
		            	adView.loadAd(AdUtils.createAdRequest(lat, lon));
		            } else {
		            	adView.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));
		            }

		            adView.setAdListener(new PhotoViewAdListener(this));
				}
			}
		}
	}

	/**
	 * Shows a toast message placed at the top of the photoView
	 *
	 * @param message
	 * @param toastLength
	 */
	private void showToast(int message, int toastLength) {
		toast = Toast.makeText(this, message, toastLength);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200);
		toast.show();
	}

	/**
	 * position must already be set, which placeMarker does before calling this. True recentres the
	 * camera and keeps the current zoom; false sets both the target and zoom 15.
	 */
	void moveCamera(boolean animate) {
		if (animate) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		} else {
			CameraPosition.Builder newLatLngZoom = new CameraPosition.Builder();
			newLatLngZoom.target(position);
			newLatLngZoom.zoom(15.0f);
			CameraPosition cu = newLatLngZoom.build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cu));
		}
	}

	/**
	 * The popup is created at the tapped view's screen position the first time and only moved on
	 * later taps. A second tap closes it. The current mapType is marked as selected, and any value
	 * outside 1 to 4 is shown as the plain map. The items are listed as map, satellite, hybrid,
	 * terrain, which is not the numeric order of the types.
	 */
	void showMapTypePopup(View v) {
		int[] loc1 = new int[2];
		v.getLocationOnScreen(loc1);
		int x = loc1[0];
		int y = loc1[1];
		if (mapTypePopup == null) {
			mapTypePopup = new ActionPopup(this, x, y);
		} else {
			mapTypePopup.updatePosition(x, y);
		}
		if (popupShown) {
			mapTypePopup.dismiss();
			popupShown = false;
		} else {
			boolean map = false, sat = false, hyb = false, ter = false;
			if (mapType == 1) {
				map = true;
				sat = false;
				hyb = false;
				ter = false;
			} else if (mapType == 2) {
				map = false;
				sat = true;
				hyb = false;
				ter = false;
			} else if (mapType == 3) {
				map = false;
				sat = false;
				ter = true;
				hyb = false;
			} else if (mapType == 4) {
				map = false;
				sat = false;
				hyb = true;
				ter = false;
			} else {
				map = true;
				sat = false;
				hyb = false;
				ter = false;
			}
			ActionPopup.PopupItem[] list = {
					new ActionPopup.PopupItem(getString(StringResources.Map_view), map, new PhotoViewCallbackOne(this)),
					new ActionPopup.PopupItem(getString(StringResources.Sat_view), sat, new PhotoViewTask2(this)),
					new ActionPopup.PopupItem(getString(StringResources.Hyb_view), hyb, new PhotoViewTask4(this)),
					new ActionPopup.PopupItem(getString(StringResources.Ter_view), ter, new PhotoViewTask3(this))
			};
			mapTypePopup.setItems(list);
			mapTypePopup.show();
			popupShown = true;
		}
	}
}
