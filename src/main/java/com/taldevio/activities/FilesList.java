/*
 * Shows the media files stored under the configured storage root as an expandable list, with one
 * group per storage folder and file rows loaded from the app's file database only when a group is
 * expanded. onCreate reads the view-mode filter and timestamp, then either attaches FilesAdapter
 * straight away or starts a background refresh. That refresh finishes through the static
 * MessageHandler: message 1 attaches the adapter and message 2 restarts the screen. Context menus
 * on folders and files store the pressed positions in groupPos and childPos, and the numbered
 * dialogs built in onCreateDialog and filled in onPrepareDialog read those positions back later.
 * Server credit checks, upload-status broadcasts and ad loading all feed back into this same
 * activity state.
 */
package com.taldevio.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldevio.lib.AdUtils;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.DrawableIds;
import com.taldevio.lib.R;
import com.taldevio.lib.MenuIds;
import com.taldevio.lib.QuantityStrings;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.media.Gallery;
import com.taldevio.services.UploadService;
import com.taldevio.util.ui.ThumbnailHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.purchase.PurchaseTools;
import app.purchase.billing.BillingException2;
import app.purchase.billing.BillingHelper;
import app.tasks.FileDeleteThread;
import app.tasks.LocationLoopThread;
import app.tasks.LocationLookupThread;
import app.util.AppUtil;
import app.util.EventLogger;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.LogFileWriter;
import app.util.ServerSync;
import app.util.StorageManager;
import app.util.UploadHelper;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FilesList extends AppCompatActivity implements ExpandableListView.OnChildClickListener {
	ExpandableListView listView;
	BaseExpandableListAdapter adapter;
	/**
	 * Backing list for the adapter, filled by the FilesAdapter constructor; adapter group
	 * positions index straight into it, so every removal must be followed by notifyDataSetChanged,
	 * as removeCurrentGroup does.
	 */
	final List<FolderGroup> folders = new ArrayList<FolderGroup>();
	/**
	 * Set up in onCreate and set to null when setup throws BillingException2, which is why
	 * onDestroy checks it before disposing.
	 */
	BillingHelper adLoader;
	/**
	 * Carried forward unchanged into the intents that reopen this screen for nearby files and
	 * after a refresh.
	 */
	boolean appStartFiles = true;
	Context appContext;
	DRApp app;
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private ProgressDialog progressDialog;
	/**
	 * Filter key passed to every database query for groups and files; onCreate falls back to
	 * "files_all" when none is supplied.
	 */
	private String viewMode = null;
	/**
	 * Second filter argument for the same queries; the nearby view fills it from the tapped file's
	 * timestamp.
	 */
	private long timestamp = 0;
	/**
	 * Read from preferences in onResume; when false, photo rows skip thumbnail decoding entirely.
	 */
	private boolean photoThumbs = false;
	boolean dirty = false;
	/**
	 * Storage path of the folder whose context menu was used, rebuilt as card path plus "/" plus
	 * folder name on every folder item selection.
	 */
	String currentFolderPath = null;
	private Resources resources;
	/**
	 * Formatted file name that onPrepareDialog puts into the single-file delete confirmation
	 * (dialog 4).
	 */
	private String deleteName = null;
	/**
	 * Text appended to the credit dialogs 13 and 14; MessageHandler sets it before calling
	 * showDialog, so it is in place when onPrepareDialog runs.
	 */
	private String creditMessage = null;
	/**
	 * Count and size from the folder aggregate query run for folder items 13 and 14; fileCount is
	 * the number shown in the confirmation dialogs 11 and 12.
	 */
	long fileCount = 0;
	long fileSize = 0;
	/**
	 * Position of the last context-menu target, saved in onSaveInstanceState so dialogs 8 to 10
	 * can still find their file after the activity is recreated.
	 */
	int groupPos = 0, childPos = 0;
	/**
	 * Static so that it outlives a single activity instance; it keeps only a weak reference, and
	 * onCreate points it at the newest instance.
	 */
	static MessageHandler sharedHandler;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
    /**
     * onBackPressed shows the interstitial only while this is true and the ad has loaded, then
     * clears it so the ad appears at most once.
     */
    boolean interstitialShown = false;
	/**
	 * Title used when dialog 15 is built, chosen in onCreate from whichever prompt key is present.
	 */
	private int dialogTitleRes;
	/**
	 * Registered in onResume for two local broadcast actions and unregistered in onPause.
	 */
	private final BroadcastReceiver statusReceiver = new UploadStatusReceiver(this);
    BillingHelper.QueryListener adListener = new FilesListAdLoadListener(this);

	/**
	 * Handles only successful results with request code 100. The returned item id and currency are
	 * sent to ServerSync with the stored account strings, file id 0 and no path. Because the id is
	 * 0, handleCreditResult later treats the reply as a payment confirmation and not as an upload
	 * request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 100) {
			
			Bundle bundle = intent.getExtras();
			
			String productId = bundle.getString("itemId");
			String currency = bundle.getString("amount_currency");
			
			String username = prefs.getString("taldevio_username", "");
			String channel = prefs.getString("taldevio_password", "");

			ServerSync.startSync(sharedHandler, username, channel, productId, currency, 0, null);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if(interstitialShown && interstitialAd.isLoaded()) {
	        interstitialAd.show();
	        interstitialShown = false;
		}
		else
			super.onBackPressed();
	}

	/**
	 * Opens PhotoView by file id for type 1 and VideoPlay by file name for every other type, both
	 * with the current view mode. It returns false when the tapped positions no longer match the
	 * loaded data, for example right after a row was removed.
	 */
	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
			final int childPosition, final long id) {
		
		AppUtil.log("onChildClick: " + groupPosition + ", " + childPosition);

		FolderGroup fg;
		try {
			fg = folders.get(groupPosition);
		} catch (final IndexOutOfBoundsException e) {
			return false;
		}

		final FileEntry fe = fg.getFile(childPosition);
		if (fe == null)
			return false;
		
		if(fe.fileType != 1) {
			final Intent intent = new Intent(this, VideoPlay.class);
			intent.putExtra("view_mode", viewMode);
			intent.putExtra("file_name", fe.fileName);
			startActivity(intent);
		}
		else {
			final Intent intent = new Intent(this, PhotoView.class);
			intent.putExtra("file_id", fe.fileId);
			intent.putExtra("view_mode", viewMode);
			startActivity(intent);
		}
		
		return true;
	}

	/**
	 * Runs the items added by onCreateContextMenu. The same numeric ids mean different actions for
	 * a folder and for a file, for example 9 deletes a whole folder or a single file, and 15 looks
	 * up locations for a folder or for one file. The pressed position is stored in fields because
	 * several actions finish later in a dialog.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem mi) {

		final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) mi
				.getMenuInfo();
		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			FolderGroup fg;
			try {
				fg = folders.get(groupPos);
			} catch(final IndexOutOfBoundsException e) {
				return false;
			}
			// Kept in a field because the folder delete dialogs run after this method has
			// returned.
			currentFolderPath = Voyager.cardPath + "/" + fg.folderName;

			switch (mi.getItemId()) {
			case 9:

				showDialog(3);
				break;
			
			case 13:
				{
					// The aggregate row holds the count in column 1 and the total size in column
					// 2. A folder with 3 unbookmarked files of 30 MB gives fileCount 3, and dialog
					// 11 then shows 3; a count of 0, or no row at all, shows a toast and no
					// dialog.
					Cursor cursor = app.database.queryFileGroups(currentFolderPath, "files_nobm", 0);
					if(cursor != null && cursor.moveToFirst()) {
						fileCount = cursor.getLong(1);
						fileSize = cursor.getLong(2);
						cursor.close();
					}
					else {
						fileCount = 0;
						if(cursor != null)
							cursor.close();
					}
					if(fileCount == 0)
						Toast.makeText(this, StringResources.Ff_folder_msg_del_nofiles, Toast.LENGTH_LONG).show();
					else
						showDialog(11);
				}
				break;
			case 14:
				{
					// Same aggregate as above with the "files_upload" filter, so the count covers
					// only uploaded files, and it feeds dialog 12.
					Cursor cursor = app.database.queryFileGroups(currentFolderPath, "files_upload", 0);
					if(cursor != null && cursor.moveToFirst()) {
						fileCount = cursor.getLong(1);
						fileSize = cursor.getLong(2);
						cursor.close();
					}
					else {
						fileCount = 0;
						if(cursor != null)
							cursor.close();
					}
					if(fileCount == 0)
						Toast.makeText(this, StringResources.Ff_folder_msg_del_nofiles, Toast.LENGTH_LONG).show();
					else
						showDialog(12);
				}
				break;
			
			case 15:
				{
					// The cursor is handed to LocationLoopThread and is not closed here.
					final Cursor c = app.database.queryByPathAndFilter(currentFolderPath, "files_lookup_loc", 0);
					
					Toast.makeText(this, StringResources.Ff_folder_msg_location, Toast.LENGTH_LONG).show();
					new LocationLoopThread(appContext, c);
				}
				break;
			
			default:
				return super.onContextItemSelected(mi);
			}
		}
		else if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// Both indices are stored so that dialogs 8, 9 and 10 can find this file again in
			// onPrepareDialog.
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			FolderGroup fg;
			try {
				fg = folders.get(groupPos);
			} catch(final IndexOutOfBoundsException e) {
				return false;
			}
			final FileEntry fe = fg.getFile(childPos);
			if (fe == null)
				return false;
			
			switch (mi.getItemId()) {
			case 1:
				// play/display file
				{
					// Opens the file's media URI in an external viewer, as a JPEG image for type 1
					// and a generic video otherwise; a missing handler app gives a toast.
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					if (fe.fileType == 1)
						intent.setDataAndType(Uri.parse(fe.mediaUri), "image/jpeg");
					else
						intent.setDataAndType(Uri.parse(fe.mediaUri), "video/*");
					
					try {
						startActivity(intent);
					} 
					catch (final ActivityNotFoundException e) {
						Toast.makeText(this, StringResources.External_app_err, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 2:
				// Share File
				{
					// Sends the media URI through the system chooser with a MIME type chosen the
					// same way as for viewing.
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fe.mediaUri));
					
					if (fe.fileType == 1)
						intent.setType("image/jpeg");
					else
						intent.setType("video/*");
					
					try {
						startActivity(Intent.createChooser(intent, getText(StringResources.Ff_file_cm_share_ex)));
					}
					catch (final ActivityNotFoundException e) {
						Toast.makeText(this, StringResources.External_app_err, Toast.LENGTH_LONG).show();
					}
				}

				break;

			case 3:
				// start/retry Upload
				{
					// The online check comes first, so an offline device never gets its row marked
					// as uploading.
					if(!UploadHelper.isOnline(false)) {
						Toast.makeText(FilesList.this, StringResources.Conn_error, Toast.LENGTH_LONG).show();
						return true;
					}
					// Upload code 2 shows the uploading icon in getChildView; the row is refreshed
					// from the database before the upload starts, so the icon appears at once.
					app.database.setUploadCode(fe.fileId, 2);
					refreshGroupChild(groupPos, childPos);
					final String sourcePath = Voyager.cardPath + "/" + fg.folderName + "/" + fe.fileName;
					UploadHelper.startUpload(this, fe.fileId, sourcePath);
				}
				break;

			case 4:
				// Retain file
				{
					// Moves a temporary video into the Videos folder. Storage is changed first and
					// the database is updated only when the move succeeds. The local model
					// follows: the entry leaves its group and the counts drop by one file and its
					// size. An emptied group is handed to FileDeleteThread and removed from the
					// list.
					final String oldPath = Voyager.cardPath + "/" + fg.folderName + "/" + fe.fileName;
					final String newPath = Voyager.cardPath + "/Videos/" + fe.fileName;
					final boolean result = FileManager.rescueFile(fe.fileId, oldPath, newPath, "Videos", fe.fileName, appContext);

					if(!result) {
						Toast.makeText(this, StringResources.Retain_problems, Toast.LENGTH_LONG).show();
						return true;
					}

					app.database.updateFileTypeAndPath(fe.fileId, 2, Voyager.cardPath + "/Videos");
					AppUtil.notifyDro(Voyager.cardPath + "/Videos", fe.fileName, appContext);

					fg.removeFile(childPos);
					fg.fileCount--;
					fg.totalSize -= fe.size;

					if (fg.fileCount > 0) {
						refreshGroupChild(groupPos, -1);
						// Keeps the child index on a remaining row: removing child 3 leaves
						// childPos 2, and removing child 0 leaves 0.
						childPos = (childPos == 0 ? 0 : childPos-1);
					}
					else {
						new FileDeleteThread(appContext, Voyager.cardPath + "/" + fg.folderName, 0);
						removeCurrentGroup();
					}
					
					// Videos sits at index 0 when it has the greatest name, because groups are
					// sorted in descending order. Its counts are bumped, and it is collapsed and
					// marked unloaded so the next expand queries it again and shows the retained
					// file.
					final FolderGroup g2 = (folders.size() > 0 ? folders.get(0) : null);
					if(g2 != null && g2.folderName.equals("Videos")) {
						g2.fileCount++;
						g2.totalSize += fe.size;
						listView.collapseGroup(0);
						g2.loaded = false;
						g2.files.clear();
						adapter.notifyDataSetChanged();
					}

					Toast.makeText(this, 
							MessageFormat.format(getString(StringResources.Ff_file_msg_retained), 
									"\"" + getString(StringResources.Retained_videos) + "\""), Toast.LENGTH_LONG).show();
				}
				break;

			case 5:
				// Overlays
				{
					// Requests a credit check for this file from the server. MessageHandler
					// message 0 receives the reply, and on enough credit handleCreditResult starts
					// the upload for the file id carried back in the result.
					Toast.makeText(FilesList.this, StringResources.Checking_credit, Toast.LENGTH_LONG).show();
					final String sourcePath = Voyager.cardPath + "/" + fg.folderName + "/" + fe.fileName;
					final String username = prefs.getString("taldevio_username", "");
					final String password = prefs.getString("taldevio_password", "");

					ServerSync.startSync(sharedHandler, username, password, null, null, fe.fileId, sourcePath);
				}

				break;

			case 6:
				// Nearby files
				{
					// Reopens this screen in "files_nearby" mode around the file's timestamp and
					// finishes the current instance, so Back does not return to the old list.
					final Bundle args = new Bundle();
					args.putString("view_mode", "files_nearby");
					args.putLong("timestamp", fe.timestamp);
					args.putBoolean("app_start_files", appStartFiles);
					
					final Intent intent = new Intent(appContext, FilesList.class);
					intent.putExtras(args);
					startActivity(intent);
					finish();
				}
				break;

			case 7:
				// Bookmark
				{
					final int oldType = fe.fileType;
					// Bookmark changes are written to the database and then re-read through
					// refreshGroupChild, so the row icon and the next context menu both reflect
					// the new value.
					app.database.updateLongField("files", "fileId", fe.fileId, "bookmark", 1);
					refreshGroupChild(groupPos, childPos);
					Toast.makeText(this, StringResources.Ff_file_msg_bookmarked, Toast.LENGTH_SHORT).show();
				}
				break;

			case 8:
				// Delete bookmark
				{
					app.database.updateLongField("files", "fileId", fe.fileId, "bookmark", 0);
					refreshGroupChild(groupPos, childPos);
					Toast.makeText(this, StringResources.Ff_file_msg_del_bookmark, Toast.LENGTH_SHORT).show();
				}
				break;

			case 9:
				// Delete File
				deleteName = FormatUtils.formatDateString(fe.fileName, prefs); 
				showDialog(4);
				break;

			case 10:
				// File Info
				{
					final Intent intent = new Intent(this, FileInfo.class);
					intent.putExtra("filename", fe.fileName);
					startActivity(intent);
				}
				break;

			case 11:
				// Title
				showDialog(9);
				break;

			case 12:
				// Description
				showDialog(10);
				break;

			case 15:
				// File location lookup
				{
					// Starts the lookup for one file identified by id, folder and name, and tells
					// the user it is running.
					new LocationLookupThread(appContext, fe.fileId, fg.folderName, fe.fileName);
					Toast.makeText(this, StringResources.Ff_file_msg_location, Toast.LENGTH_LONG).show();
				}
				break;

			case 16:
				// File location (edit)
				showDialog(8);
				break;

			default:
				return super.onContextItemSelected(mi);
			}
		}

		return true;
	}

	/**
	 * Order matters: the intro screen replaces this one when no camera mode is configured, and the
	 * database must open before any preference or list setup. Launch extras are read first, then
	 * saved state overrides the timestamp and view mode and restores the menu positions. Folder
	 * checks come before the list is bound, and ads and one-time prompts come last.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (DRApp) getApplication();
		app.configureForPackage();
		
		setContentView(R.layout.files_list);
		
		// Without camera mode parameters the intro screen is shown instead; the return skips all
		// further setup for this instance.
		if(app.cameraModeParams == null) {
			Intent aboutIntent = new Intent(this, IntroActivity.class);
			startActivity(aboutIntent);

			finish();
			return;
		}

		final StorageManager sm = StorageManager.getInstance();
		sm.init(this);

		try {
			app.database = FileDatabase.getInstance(this);
		} 
		catch (final SQLException e) {
			try {
				// showDialog can throw while the window is not ready, so that failure is ignored.
				// prefs stays null in this case, which makes onResume return early.
				showDialog(1); // DB error
			} 
			catch(final Exception e2) {
			}
			return;
		}

		appContext = getApplicationContext();
		resources = getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		// Reuses the static handler across recreations, re-pointing its weak reference at this
		// instance so pending server replies reach the visible screen.
		if(sharedHandler == null)
			sharedHandler = new MessageHandler(this);
		else
			sharedHandler.setActivity(this);

		boolean refreshFlag = false;
		final Bundle args = getIntent().getExtras();
		if (args != null) {
			timestamp = args.getLong("timestamp");
			viewMode = args.getString("view_mode");
			appStartFiles = args.getBoolean("app_start_files");
			// MessageHandler message 2 sets skip_refresh when it restarts this screen after a
			// refresh, so the new instance binds the list without refreshing again.
			refreshFlag = args.getBoolean("skip_refresh");
		}
		
		if (savedInstanceState != null) {
			timestamp = savedInstanceState.getLong("timestamp");
			viewMode = savedInstanceState.getString("view_mode");
			groupPos = savedInstanceState.getInt("cmenuGroupPos");
			childPos = savedInstanceState.getInt("cmenuChildPos");
		}

		// Logging level and card path are read before any folder or database path is built from
		// Voyager.cardPath.
		Voyager.loggingLevel = prefs.getString("logging", Voyager.loggingDefault);
		Voyager.cardPath = prefs.getString("card_path", Voyager.cardPathDefault);
		LogFileWriter.getInstance().open(appContext);

		AppUtil.log("FilesList onCreate: " + groupPos + ", " + childPos);

		// Unknown view modes keep their value for the queries but get the "all files" title.
		if (viewMode == null)
			viewMode = "files_all";
		String viewModeLabel;
		if(viewMode.equals("files_nearby"))
			viewModeLabel = resources.getString(StringResources.files_nearby);
		else if(viewMode.equals("files_video"))
			viewModeLabel = resources.getString(StringResources.files_video);
		else if(viewMode.equals("files_video_rescue"))
			viewModeLabel = resources.getString(StringResources.files_video_retain);
		else if(viewMode.equals("files_photo"))
			viewModeLabel = resources.getString(StringResources.files_photo);
		else if(viewMode.equals("files_bm_video"))
			viewModeLabel = resources.getString(StringResources.files_bm_video);
		else if(viewMode.equals("files_bm_photo"))
			viewModeLabel = resources.getString(StringResources.files_bm_photo);
		else if(viewMode.equals("files_bm_all"))
			viewModeLabel = resources.getString(StringResources.files_bm_all);
		else if(viewMode.equals("files_gps_all"))
			viewModeLabel = resources.getString(StringResources.files_gps_all);
		else if(viewMode.equals("files_title"))
			viewModeLabel = resources.getString(StringResources.files_title);
		else if(viewMode.equals("files_descr"))
			viewModeLabel = resources.getString(StringResources.files_descr);
		else if(viewMode.equals("files_upload_err"))
			viewModeLabel = resources.getString(StringResources.files_upload_err);
		else
			viewModeLabel = resources.getString(StringResources.files_all);

		final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(viewModeLabel);
		
		// On failure dialog 2 is shown and setup stops before the list, billing and ads, so
		// listView stays unset.
		if(!FileManager.ensureFolders(Voyager.cardPath)) { 
			showDialog(2); // folders error
			return;
		}
		
		listView = (ExpandableListView) findViewById(ViewIds.listview);
		listView.setOnChildClickListener(this);
		registerForContextMenu(this.listView);
		
		if(refreshFlag)
			attachAdapter();
		else
			refreshFiles(1);
		
		// Billing setup reports back through FilesListAdCallback; a setup exception only disables
		// the helper.
		adLoader = new BillingHelper(this, DRApp.publicKey);
		try {
			adLoader.startSetup(new FilesListAdCallback(this));
		} catch(BillingException2 e) {
			adLoader = null;
		}

		// Ads load only when the preference allows them and the device is online; network index 0
		// is the only case handled, so other values leave the ad layout visible but empty.
		if(prefs.getBoolean("show_ads", true)) {
			boolean showAds = UploadHelper.isOnline(true);

			if(showAds) {
				final RelativeLayout layout = (RelativeLayout) findViewById(ViewIds.ad_layout);
				layout.setVisibility(View.VISIBLE);
				
				int nr = prefs.getInt("adspace_files_network", 0);
				switch(nr) {
				case 0:
					bannerAd = AdUtils.createBannerAd(this, "YOUR_BANNER_AD_UNIT_ID");
					layout.addView(bannerAd);
					bannerAd.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));
					break;					
				}
				
				// an interstitial is prepared on every 7th visit
				nr = prefs.getInt("adspace_filesout_nr", 1);
				// The stored counter cycles from 1 to 7: a stored 6 becomes 7 with no ad, and the
				// next visit reads 7, writes 1 back and loads the interstitial.
				if(nr < 7)
					prefsEditor.putInt("adspace_filesout_nr", nr+1).commit();
				else {
					prefsEditor.putInt("adspace_filesout_nr", 1).commit();

					nr = prefs.getInt("adspace_filesout_network", 0);
					switch(nr) {
					case 0:
						interstitialShown = false;
						interstitialAd = new InterstitialAd(this);
						interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
						interstitialAd.setAdListener(new FilesListInterstitialListener(this));
						interstitialAd.loadAd(AdUtils.createAdRequest(app.latitude, app.longitude));
						break; 					
					}
				}
			}
		}
		
		// Each prompt key acts only when it exists and is still false. If the related package is
		// not installed, the key is marked seen before dialog 15 is shown, so the prompt appears
		// once. When the package is installed, nothing is written and the check repeats on the
		// next visit.
		if(prefs.contains("dro_1_seen")) {
			dialogTitleRes = StringResources.Dro_dialog_title1;
			if(!prefs.getBoolean("dro_1_seen", false)) {
				boolean isDroInstalled;
		        try {
		            getPackageManager().getPackageInfo("com.taldevio.o", PackageManager.GET_ACTIVITIES);
		            isDroInstalled = true;
		       }
		       catch (PackageManager.NameNotFoundException e) {
					isDroInstalled = false;
		       }

				if(!isDroInstalled) {
					prefsEditor.putBoolean("dro_1_seen", true).commit();
					showDialog(15);
				}
			}
		}
		
		if(prefs.contains("dro_2_seen")) {
			dialogTitleRes = StringResources.Dro_dialog_title2;
			if(!prefs.getBoolean("dro_2_seen", false)) {
				boolean isDroInstalled;
		        try {
		            getPackageManager().getPackageInfo("com.taldevio.o", PackageManager.GET_ACTIVITIES);
		            isDroInstalled = true;
		       }
		       catch (PackageManager.NameNotFoundException e) {
					isDroInstalled = false;
		       }

				if(!isDroInstalled) {
					prefsEditor.putBoolean("dro_2_seen", true).commit();
					showDialog(15);
				}		
			}
		}
	}

	/**
	 * Builds the context menu for a folder or a file. The numeric item ids must match the cases in
	 * onContextItemSelected, where the same id can mean a folder action or a file action.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		final int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			final int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			FolderGroup fg;
			try {
				fg = folders.get(groupPosition);
			} catch(final IndexOutOfBoundsException e) {
				return;
			}
			
			String headerMsg;
			// The three fixed folders already have descriptive display names. Other folders get
			// their content type before the formatted display name on a second line.
			if(fg.folderName.equals("Videos") || fg.folderName.equals("Tempvideos") || fg.folderName.equals("Photos"))
				headerMsg = MessageFormat.format(getString(StringResources.Ff_folder), fg.displayName);
			else {
				String type_;
				switch(fg.folderType) {
				case 1:
					type_ = getString(StringResources.Photo);
					break;
				case 2:
					type_ = getString(StringResources.Video);
					break;
				default:
					type_ = getString(StringResources.Tempvideo);
					break;
				}
				headerMsg = MessageFormat.format(getString(StringResources.Ff_folder), type_) + " \n" + fg.displayName;
			}
			menu.setHeaderTitle(headerMsg);

			menu.add(Menu.NONE, 15, Menu.NONE, getString(StringResources.Ff_folder_cm_location));
			menu.add(Menu.NONE, 9, Menu.NONE, getString(StringResources.Ff_folder_cm_del));
			menu.add(Menu.NONE, 13, Menu.NONE, getString(StringResources.Ff_folder_cm_del_nobook));
			menu.add(Menu.NONE, 14, Menu.NONE, getString(StringResources.Ff_folder_cm_del_upload));
		}
		else if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			final int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			final int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
			FolderGroup fg;
			try {
				fg = folders.get(groupPosition);
			} catch(final IndexOutOfBoundsException e) {
				return;
			}

			// Re-reads the entry from the database so the menu reflects bookmark, upload and
			// location changes made since the row was loaded.
			final FileEntry fe = fg.getFileAndRefresh(childPosition);
			if (fe == null)
				return;
			
			String headerMsg;

			switch(fe.fileType) {
			case 1:
				headerMsg = getString(StringResources.Photo);
				menu.add(Menu.NONE, 1, Menu.NONE, getString(StringResources.Ff_file_cm_view_ex));
				menu.add(Menu.NONE, 2, Menu.NONE, getString(StringResources.Ff_file_cm_share_ex));
				menu.add(Menu.NONE, 6, Menu.NONE, getString(StringResources.Ff_file_cm_nearby));
				break;

			case 2:
				headerMsg = getString(StringResources.Video);
				menu.add(Menu.NONE, 1, Menu.NONE, getString(StringResources.Ff_file_cm_play_ex));
				menu.add(Menu.NONE, 2, Menu.NONE, getString(StringResources.Ff_file_cm_share_ex));
				break;

			default:
				headerMsg = getString(StringResources.Tempvideo);
				menu.add(Menu.NONE, 1, Menu.NONE, getString(StringResources.Ff_file_cm_play_ex));
				menu.add(Menu.NONE, 2, Menu.NONE, getString(StringResources.Ff_file_cm_share_ex));
				menu.add(Menu.NONE, 4, Menu.NONE, getString(StringResources.Retain));
				break;
			}
			
			final int variant = DRApp.appVariant;
			// Variants 3, 5, 6 and 7 get no overlay or upload items; onPrepareOptionsMenu also
			// strips the paid item for this same set.
			if(variant != 3 && variant != 5 && variant != 6 && variant != 7) {
				if(fe.fileType != 1)
					menu.add(Menu.NONE, 5, Menu.NONE, getString(StringResources.Ff_file_cm_overlay));
				// Codes 0 (uploaded) and 2 (uploading) offer "upload again"; code 1 (not uploaded)
				// and the error codes offer a plain upload.
				if(fe.uploadCode != 2 && fe.uploadCode != 0)
					menu.add(Menu.NONE, 3, Menu.NONE, getString(StringResources.Upload));
				else
					menu.add(Menu.NONE, 3, Menu.NONE, getString(StringResources.Ff_file_cm_upload_again));
			}
			
			// Photos already got the nearby item in the switch above, so every file ends up with
			// it once.
			if(fe.fileType != 1)
				menu.add(Menu.NONE, 6, Menu.NONE, getString(StringResources.Ff_file_cm_nearby));
			
			if(fe.bookmark == 0)
				menu.add(Menu.NONE, 7, Menu.NONE, getString(StringResources.Bookmark));
			else
				menu.add(Menu.NONE, 8, Menu.NONE, getString(StringResources.Ff_file_cm_del_bookmark));
			
			// Location items appear only for files with GPS data: an empty location offers a
			// lookup (15), and an existing one offers editing (16).
			if(fe.gps == 1) {
				if(fe.location.equals(""))
					menu.add(Menu.NONE, 15, Menu.NONE, getString(StringResources.Ff_file_cm_location));
				else
					menu.add(Menu.NONE, 16, Menu.NONE, getString(StringResources.Ff_file_cm_location_edit));
			}

			menu.add(Menu.NONE, 11, Menu.NONE, getString(StringResources.Title));
			menu.add(Menu.NONE, 12, Menu.NONE, getString(StringResources.Description));
			menu.add(Menu.NONE, 10, Menu.NONE, getString(StringResources.Details));
			menu.add(Menu.NONE, 9, Menu.NONE, getString(StringResources.Delete));
			menu.setHeaderTitle(headerMsg + " \n" + FormatUtils.formatDateString(fe.fileName, prefs));
		}
	}

	/**
	 * Managed dialogs are built once per id, then cached and reused. Text that changes between
	 * shows, such as messages and edit fields, is filled in onPrepareDialog each time; the dialogs
	 * are built here with empty messages for that reason. Unknown ids return null.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		AlertDialog.Builder builder;
		switch (id) {
		case 1: // DB error
		case 2: // Folders error
		// Dialog 13 shares the plain error layout; its credit text comes from creditMessage in
		// onPrepareDialog.
		case 13:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.Error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(StringResources.OK, null);
			builder.setMessage("");
			return builder.create();

		case 3: // delete folder
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.No, null);
			builder.setPositiveButton(StringResources.Yes, new FolderDeleteListener(this));
			builder.setMessage("");
			return builder.create();

		case 4: // confirm single delete
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.No, null);
			builder.setPositiveButton(StringResources.Yes, new DeleteFileListener(this));
			builder.setMessage("");
			return builder.create();

		case 6: // view modes
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(StringResources.View_mode);
			builder.setItems(R.array.files_viewmode, new ViewModeDialogListener(this));
			return builder.create();
			
		case 7: // payments
			// The payment list depends on the app variant; the default variant switches to other
			// arrays once either prompt key exists in preferences.
			int entries, values;
			switch(DRApp.appVariant) {
			case 1:
				entries = R.array.payments_pro;
				values = R.array.payments_pro_vals;
				break;
			case 2:
				entries = R.array.payments_tracking;
				values = R.array.payments_tracking_vals;
				break;
			case 4:
				entries = R.array.payments_driver;
				values = R.array.payments_driver_vals;
				break;
			default:
				if(prefs.contains("dro_1_seen") || prefs.contains("dro_2_seen")) {
					entries = R.array.payments_dro;
					values = R.array.payments_vals_dro;
				}
				else {
					entries = R.array.payments;
					values = R.array.payments_vals;
				}
				break;
			}
			
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(StringResources.Paid_options);
			builder.setItems(entries, new PaymentChoiceListener(this, values));
			return builder.create();

		// The three edit dialogs share one text-edit layout, and onPrepareDialog fills its
		// editable_text field with the selected file's current value.
		case 8: // File location edit
			builder = new AlertDialog.Builder(this);
			final LayoutInflater inflater2 = LayoutInflater.from(this);
			final View dialogView2 = inflater2.inflate(R.layout.dialog_textedit, null);
			builder.setView(dialogView2);
			builder.setTitle(StringResources.Location);
			builder.setIcon(DrawableIds.ic_location);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);
			builder.setPositiveButton(StringResources.OK, new FileLocationEditListener(this, dialogView2));
			return builder.create();
			
		case 9: // File title edit
			builder = new AlertDialog.Builder(this);
			final LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogView = inflater.inflate(R.layout.dialog_textedit, null);
			builder.setView(dialogView);
			builder.setTitle(StringResources.Title);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);
			builder.setPositiveButton(StringResources.OK, new FileTitleEditListener(this, dialogView));
			return builder.create();

		case 10: // File description edit
			builder = new AlertDialog.Builder(this);
			final LayoutInflater inflater3 = LayoutInflater.from(this);
			final View dialogView3 = inflater3.inflate(R.layout.dialog_textedit, null);
			builder.setView(dialogView3);
			builder.setTitle(StringResources.Description);
			builder.setIcon(DrawableIds.ic_description);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);
			builder.setPositiveButton(StringResources.OK, new FileDescriptionEditListener(this, dialogView3));
			return builder.create();

		case 11: // Delete normal files
		case 12: // Delete uploaded files
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.No, null);
			// The dialog id is passed on so one listener serves both the unbookmarked (11) and the
			// uploaded (12) folder deletions.
			builder.setPositiveButton(StringResources.Yes, new DeleteFilesListener(this, id));
			builder.setMessage("");
			return builder.create();

		case 14: // credit consumed
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResources.Error);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);
			builder.setNeutralButton(StringResources.Ovrl_buy_credits, new UpgradeClickListener(this));
			builder.setPositiveButton(StringResources.Check_server, new com.taldevio.activities.FileOpenClickListener(this));
			builder.setMessage("");
			return builder.create();
			
		case 15: // Dro dialog
			builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitleRes);
			builder.setCancelable(true);
			builder.setNegativeButton(StringResources.Cancel, null);
			builder.setPositiveButton(StringResources.Dro_button_buy, new DroBuyClickListener(this));
			builder.setMessage("");
			return builder.create();
		}

		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(MenuIds.files, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The banner is destroyed before super.onDestroy, and the billing helper is disposed and
	 * cleared; both tolerate a setup that never ran.
	 */
	@Override
	public void onDestroy() 
	{
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		
		super.onDestroy();
		
		if(adLoader != null)
			adLoader.dispose();
		adLoader = null;
	}
	
	/**
	 * Gallery opens at the storage root URI when one is set, or at the card path otherwise.
	 * Refresh checks the folders again, then refreshFiles(2) takes the path that restarts this
	 * screen, and the purchase check runs alongside it.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int id = item.getItemId();
		if (id == ViewIds.action_view) {
			showDialog(6);
			return true;
		} 
		else if (id == ViewIds.action_gallery) {
			final Intent intent = new Intent(this, Gallery.class);
			final StorageManager sm = StorageManager.getInstance();
			if(sm.isRootSet())
				intent.putExtra("extra_path", StorageManager.getInstance().getRootUri().toString());
			else
				intent.putExtra("extra_path", Voyager.cardPath);

			startActivity(intent);
			
			return true;
		} 
		else if (id == ViewIds.action_settings) {
			final Intent intent = new Intent(this, Preferences.class);
			startActivity(intent);
			
			return true;
		} 
		else if (id == ViewIds.action_refresh) {
			AppUtil.log("syncing DB with card");

			if(!FileManager.ensureFolders(Voyager.cardPath)) { 
				showDialog(2); // folders error
				return true;
			}

			refreshFiles(2);
			PurchaseTools.verifyPurchase(this);
			return true;
		} 
		else if (id == ViewIds.action_paid) {
			showDialog(7);
			return true;
		}
		else if (id == ViewIds.action_tracking) {
			try {
				// The default locale, for example "en_US", is appended as a query parameter.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tracking.example?locale=" + Locale.getDefault().toString()));
				startActivity(intent);
			}
			catch (final ActivityNotFoundException e) {
				Toast.makeText(this, StringResources.External_app_err, Toast.LENGTH_LONG).show();
			}
			
			return true;
		}
		else if (id == ViewIds.action_ads) {
			final Intent intent = new Intent(this, DisplayMsg.class);
			intent.putExtra("id", "why_ads");
			startActivity(intent);
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unregistering throws IllegalArgumentException when onResume returned before registering,
	 * which happens when prefs is null; that case is only printed.
	 */
	@Override
	public void onPause() 
	{
		if (bannerAd != null) {
			bannerAd.pause();
		}

		super.onPause();

		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		} 
		catch (final IllegalArgumentException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Runs before every show of a cached dialog. The cast holds because every dialog built in
	 * onCreateDialog is an AlertDialog. For dialogs 8 to 10, a stale groupPos or childPos returns
	 * early and leaves the previous text in the field.
	 */
	@Override
	public void onPrepareDialog(final int id, final Dialog dialog)
	{
		final AlertDialog ad = (AlertDialog) dialog;
		FolderGroup fg;
		FileEntry fe;
		EditText et;

		switch(id) {
		case 1: // DB error
			ad.setMessage(getText(StringResources.Db_problems));
			break;
			
		case 2: // Folders error
			ad.setMessage(getText(StringResources.Folder_problems));
		break;
		
		case 3: // Folder Delete
			ad.setMessage(getString(StringResources.Ff_folder_dmsg_del));
		break;
		
		case 4: // file delete
			final String msgFormat = getString(StringResources.Ff_file_dmsg_del);
			ad.setMessage(MessageFormat.format(msgFormat, deleteName));
		break;
		
		case 8: // File location edit
			try {
				fg = folders.get(groupPos);
			} catch(final IndexOutOfBoundsException e) {
				return;
			}
			fe = fg.getFile(childPos);
			if(fe == null)
				return;

			et = (EditText) ad.findViewById(ViewIds.editable_text);
			et.setText(fe.location, TextView.BufferType.EDITABLE);
			// Location and description get four lines; the title field keeps the layout's default
			// height.
			et.setLines(4);

			break;
		
		case 9: // Edit file title
			try {
				fg = folders.get(groupPos);
			} catch(final IndexOutOfBoundsException e) {
				return;
			}
			fe = fg.getFile(childPos);
			if(fe == null)
				return;

			et = (EditText) ad.findViewById(ViewIds.editable_text);
			et.setText(fe.title, TextView.BufferType.EDITABLE);

			break;

		case 10: // Edit file description
			try {
				fg = folders.get(groupPos);
			} catch(final IndexOutOfBoundsException e) {
				return;
			}
			fe = fg.getFile(childPos);
			if(fe == null)
				return;

			et = (EditText) ad.findViewById(ViewIds.editable_text);
			et.setText(fe.description, TextView.BufferType.EDITABLE);
			et.setLines(4);

			break;
		
		case 11: // Delete normal files
			// fileCount was set by folder item 13 or 14 just before this dialog opened, so a count
			// of 3 appears as 3 in the message.
			ad.setMessage(MessageFormat.format(getString(StringResources.Ff_folder_dmsg_nobook), fileCount));
		break;
		
		case 12: // Delete uploaded files
			ad.setMessage(MessageFormat.format(getString(StringResources.Ff_folder_dmsg_upload), fileCount));
		break;
		
		case 13: // credit check error
		case 14: // credit consumed
			// The same message format serves both credit dialogs, with the result text after a
			// colon.
			ad.setMessage(getString(StringResources.Credit_check_result) + ": " + creditMessage);
			break;
			
		case 15:
			ad.setMessage(getString(StringResources.Dro_dialog_msg));
			break;
		}
	}

	/**
	 * The tracking item is removed for every variant. Variants 1 and 4 also lose the ads item, and
	 * 3, 5, 6 and 7 lose the paid and ads items. The gallery item is hidden when a storage root is
	 * set.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		switch (DRApp.appVariant) {
		case 1:
		case 4:
			menu.removeItem(ViewIds.action_ads);
			menu.removeItem(ViewIds.action_tracking);

			break;
		case 3:
		case 5:
		case 6:
		case 7:
			menu.removeItem(ViewIds.action_paid);
			menu.removeItem(ViewIds.action_tracking);
			menu.removeItem(ViewIds.action_ads);

			break;
		default:
			menu.removeItem(ViewIds.action_tracking);

			break;
		}

		final StorageManager sm = StorageManager.getInstance();
		if(sm.isRootSet())
			menu.removeItem(ViewIds.action_gallery);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerAd != null)
			bannerAd.resume();

		// A null prefs means onCreate stopped at the database error, so everything below,
		// including receiver registration, is skipped.
		if (prefs == null)
			return;

		Voyager.loggingLevel = prefs.getString("logging", Voyager.loggingDefault);
		Voyager.cardPath = prefs.getString("card_path", Voyager.cardPathDefault);
		LogFileWriter.getInstance().open(appContext);

		// Read on every resume so a change in the settings screen takes effect when returning.
		photoThumbs = prefs.getBoolean("photo_thumbs", Voyager.photoThumbsDefault);
		
		// Every group is emptied, marked unloaded and reloaded, collapsed ones included. This
		// picks up database changes made while away and recomputes each group's count and size
		// from the current filter.
		if(adapter != null && folders != null && folders.size() > 0) { 
			// reload the files of every group
			for(int i = 0; i < folders.size(); i++) {
				final FolderGroup fg = folders.get(i);
				fg.files.clear();
				fg.loaded = false;
				fg.loadFiles();
			}
			adapter.notifyDataSetChanged();
		}
		
		// One receiver serves both the upload status and the location lookup broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("localbroadcast.upload_status"));
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("localbroadcast.loc_lookup"));
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		AppUtil.log("FilesList onSaveInstanceState: " + groupPos + ", " + childPos);
		
		// These four keys are the ones onCreate reads back from saved state.
		outState.putLong("timestamp", timestamp);
		outState.putString("view_mode", viewMode);
		outState.putInt("cmenuGroupPos", groupPos);
		outState.putInt("cmenuChildPos", childPos);
	}
	
	/**
	 * Marks a screen as started and informs the background service, if one is running.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AppUtil.log("FilesList onStart");

		if(app.backgroundService != null)
			app.backgroundService.activityStarted();
		
		app.screenStarted = true;
	};

	/**
	 * Reports activityStopped only when screenStarted is already false here. When this screen
	 * opens another, the new screen's onStart sets the flag first, so this onStop reports nothing
	 * and clears it; the next screen's own onStop then finds it false and reports.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AppUtil.log("FilesList onStop " + app.screenStarted);

		if(!app.screenStarted && app.backgroundService != null)
			app.backgroundService.activityStopped();
		app.screenStarted = false;
	};
	
	/**
	 * Shows a cancellable progress dialog, then runs FilesRefreshThread with the trigger. If the
	 * window is already gone, the BadTokenException aborts before the thread starts, so no
	 * completion message follows.
	 */
	private void refreshFiles(final int trigger) {
		try {
			progressDialog = ProgressDialog.show(FilesList.this, "", getText(StringResources.Refresh_files), true, true, new FilesListCancelListener(this));
		} catch (final WindowManager.BadTokenException e1) {
			return;
		}
		final FilesRefreshThread filter = new FilesRefreshThread(FilesList.this, trigger);
		filter.start();
	}
	
	/**
	 * Removes the group at groupPos and then moves groupPos back one, so groupPos 2 becomes 1 and
	 * 0 stays 0, pointing at a remaining group; the empty placeholder appears when no groups are
	 * left.
	 */
	public void removeCurrentGroup() {
		try
		{
			folders.remove(groupPos);
		} catch(final IndexOutOfBoundsException e) {
			return;
		}
		adapter.notifyDataSetChanged();

		if(folders.size() == 0)
			findViewById(ViewIds.empty_layout).setVisibility(View.VISIBLE);
		
		groupPos = (groupPos == 0 ? 0 : groupPos-1);
	}
	
	/**
	 * Creating FilesAdapter is what fills folders, because its constructor runs the group query. A
	 * saved position is expanded and selected only when both indices are above 0.
	 */
	public void attachAdapter() {
		adapter = new FilesAdapter(appContext);
		listView.setAdapter(adapter);
		if(folders.size() == 0)
			findViewById(ViewIds.empty_layout).setVisibility(View.VISIBLE);
		
		if (groupPos > 0 && childPos > 0 && listView != null) {
			listView.expandGroup(groupPos);
			listView.setSelectedChild(groupPos, childPos, true);
		}
	}
	
	/**
	 * A child position of -1 skips the database re-read and only redraws, as after a row removal.
	 */
	public void refreshGroupChild(final int groupPosition, final int childPosition) {
		AppUtil.log("refreshGroupChild: " + groupPosition + ", " + childPosition);
		if(childPosition != -1) {
			FolderGroup fg;
			try {
				fg = folders.get(groupPosition);
			}
			catch(final IndexOutOfBoundsException e) {
				return;
			}
			fg.getFileAndRefresh(childPosition);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Finds the folder by exact name and then the file by exact name within that folder's loaded
	 * rows. It returns null when either is missing, including when the folder has not been
	 * expanded yet.
	 */
	FileEntry findFile(final String folderName, final String fileName) {
		FolderGroup fg = null;
		FileEntry fe = null;
		for (final FolderGroup fg2 : folders) {
			if(fg2.folderName.equals(folderName)) {
				fg = fg2;
				break;
			}
		}
		
		if(fg != null) {
			for(final FileEntry fe2 : fg.files) {
				if(fe2.fileName.equals(fileName)) {
					fe = fe2;
					break;
				}
			}
		}

		return fe;
	}
	
	/**
	 * A file id of 0 marks a payment reply and only confirms receipt. Any other id starts
	 * UploadService for that file as a manual upload.
	 */
	private void handleCreditResult(Context appContext, ServerSync.SyncResult paymentResult) {
		Toast toast;
		Intent intent;

		if(paymentResult.fileId == 0) {
			toast = Toast.makeText(this, StringResources.Payment_received, Toast.LENGTH_LONG);
			toast.show();
		}
		else { // manual request
			toast = Toast.makeText(this, StringResources.Ff_file_msg_uploading, Toast.LENGTH_LONG);
			toast.show();

			intent = UploadService.buildUploadIntent(this, paymentResult.fileId, paymentResult.fileName, "", true, 0, "manual", "");
			startService(intent);
		}
	}

	/**
	 * One database row for a file. fileType 1 is shown as a photo, 2 as a video and any other
	 * value as a temporary video; uploadCode 0 is uploaded, 1 not uploaded, 2 uploading and other
	 * values are errors.
	 */
	class FileEntry
	{
		long fileId, timestamp;
		String fileName, resolution, location, title, description;
		String elevationSeq, mediaUri;
		int fileType, size, gps, uploadCode, bookmark, length;
		
		public FileEntry(Cursor c) {
			loadFromCursor(c);
		}
		
		/**
		 * Reads the row the cursor is positioned on, by column name, so the caller must move the
		 * cursor first.
		 */
		public void loadFromCursor(Cursor c) {
			fileId = c.getLong(c.getColumnIndex("fileId"));
			fileName = c.getString(c.getColumnIndex("fileName"));
			resolution = c.getString(c.getColumnIndex("res"));
			location = c.getString(c.getColumnIndex("location"));
			title = c.getString(c.getColumnIndex("title"));
			description = c.getString(c.getColumnIndex("descr"));
			elevationSeq = c.getString(c.getColumnIndex("elevSeq"));

			fileType = c.getInt(c.getColumnIndex("fileType"));
			size = c.getInt(c.getColumnIndex("size"));
			gps = c.getInt(c.getColumnIndex("gps"));
			uploadCode = c.getInt(c.getColumnIndex("uploadCode"));
			bookmark = c.getInt(c.getColumnIndex("bookmark"));
			length = c.getInt(c.getColumnIndex("length"));

			timestamp = c.getLong(c.getColumnIndex("timestamp"));
			mediaUri = c.getString(c.getColumnIndex("mediaUri"));
		}
	}

	/**
	 * A folder in the list. fileCount and totalSize start from the group aggregate and are
	 * recomputed by loadFiles. The files list stays empty until loadFiles runs, and the loaded
	 * flag stops repeat queries until a caller clears it.
	 */
	class FolderGroup implements Comparable<FolderGroup>
	{
		String folderName, displayName;
		long fileCount, totalSize;
		List<FileEntry> files = new ArrayList<FileEntry>();
		boolean loaded = false;
		int folderType;
		
		public FolderGroup(final String name, final long fileCount, final long totalSize) {
			this.folderName = name;
			this.fileCount = fileCount;
			this.totalSize = totalSize;
			
			// The three fixed folder names map to localized labels; other names are formatted as
			// dates.
			folderType = FileManager.getFolderType(folderName);
			if(folderName.equals("Videos"))
				displayName = (String) getText(StringResources.Retained_videos);
			else if(folderName.equals("Tempvideos"))
				displayName = (String) getText(StringResources.Tempvideos);
			else if(folderName.equals("Photos"))
				displayName = (String) getText(StringResources.Photos);
			else
				displayName = FormatUtils.formatDateString(name, prefs);
		}

		public FileEntry getFile(final int pos) {
			FileEntry file = null;
			
			try {
				file = files.get(pos);
			}
			catch(final IndexOutOfBoundsException e) {
				return null;
			}

			return file;
		}
		
		/**
		 * Reloads the entry at pos from the database by its file id, keeping the old values when
		 * no row comes back; it returns null only for an index out of range.
		 */
		public FileEntry getFileAndRefresh(final int pos) {
			FileEntry fe = null;
			
			try {
				fe = files.get(pos);
				final Cursor c = app.database.queryFile(fe.fileId);
				if(c != null) {
					if(c.getCount() > 0)
						fe.loadFromCursor(c);
					c.close();
				}
			}
			catch(final IndexOutOfBoundsException e) {
				return null;
			}

			return fe;
		}
		
		public void removeFile(final int pos) {
			try {
				files.remove(pos);
			}
			catch(final IndexOutOfBoundsException e) {
				return;
			}
		}
		
		/**
		 * Counts loaded rows only, so an unexpanded group reports 0 children while its header
		 * still shows the aggregate count.
		 */
		public int getFileCount() {
			int count = 0;
			
			try {
				count = files.size();
			}
			catch(final IndexOutOfBoundsException e) {
			}

			return count;
		}

		/**
		 * Queries the folder's files with the current view mode and timestamp, adds an entry per
		 * row and sums the sizes. A row that throws IllegalStateException is logged, skipped and
		 * left out of both totals. For example, 4 rows where one fails give fileCount 3.
		 */
		public void loadFiles() {
			if(loaded)
				return;
			
			totalSize = 0;
			fileCount = 0;

			final Cursor c = app.database.queryByPathAndFilter(Voyager.cardPath + "/" + folderName, viewMode, timestamp);
			if (c != null) {
				if (c.getCount() > 0) {
					if(c.moveToFirst()) {
						do {
							try {
								final FileEntry fe = new FileEntry(c);
								files.add(fe);

								fileCount++;
								totalSize += c.getInt(c.getColumnIndex("size"));
							} 
							catch (final IllegalStateException e) {
								AppUtil.log("FilesList populate DB exception: " + e.getMessage());
							}
						} while(c.moveToNext());
					}
				}
				c.close();
			}
			
			loaded = true;
		}
		
		/**
		 * Orders by folder name in natural string order, and throws when this group's name is
		 * null.
		 */
		@Override
	    public int compareTo(final FolderGroup other) 
	    {
	        if( this.folderName != null )
	            return this.folderName.compareTo(other.folderName);
	        else 
	            throw new IllegalArgumentException();
	    }
	}

	/**
	 * Draws folder groups and file rows from the activity's folders list. Its constructor decodes
	 * the status icons once and builds the groups.
	 */
	private class FilesAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater inflater;
		private final Bitmap gpsOnIcon;
		private final Bitmap gpsOffIcon;
		private final Bitmap uploadingIcon;
		private final Bitmap uploadOkIcon;
		private final Bitmap uploadErrIcon;
		private final Bitmap bookmarkIcon;
		private final Bitmap locationIcon;
		private final Bitmap descriptionIcon;
		
		public FilesAdapter(final Context context) 
		{
			inflater = LayoutInflater.from(context);
			gpsOnIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_gps_on);
			gpsOffIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_gps_off);
			uploadingIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_uploading);
			uploadOkIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_upload_ok);
			uploadErrIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_upload_err);
			bookmarkIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_bookmark);
			locationIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_location);
			descriptionIcon = BitmapFactory.decodeResource(resources, DrawableIds.ic_description);

			long t1 = SystemClock.uptimeMillis();
			final Map<String, long[]> groups = new HashMap<String, long[]>();

			// Each aggregate row holds the full folder path in column 0, the file count in column
			// 1 and the total size in column 2; they are keyed by path for matching against
			// storage folders below.
			final Cursor c = app.database.queryFileGroups(Voyager.cardPath, viewMode, timestamp);
			if(c != null) {
				if(c.moveToFirst()) {
					do {
						groups.put(c.getString(0), new long[] {c.getLong(1), c.getLong(2)});
					} while(c.moveToNext());
				}
				c.close();
			}
			
			AppUtil.log("Populated folders from DB: " + (SystemClock.uptimeMillis() - t1) + " ms");

			final StorageManager sm = StorageManager.getInstance();
			
			// Only folders that exist in storage and have a positive count under the current
			// filter become groups, so folders that exist only in the database or match no files
			// are left out.
			for(final DocumentFile storageFolder : sm.getRootOrDefault().listFiles()) {
				final long[] value = groups.get(Voyager.cardPath + "/" + storageFolder.getName());
				if(value != null && value[0] > 0)
					folders.add(new FolderGroup(storageFolder.getName(), value[0], value[1]));
			}
			
			// Sort then reverse gives descending names, for example Videos, Tempvideos, Photos.
			Collections.sort(folders);
			Collections.reverse(folders);
			
			AppUtil.log("Populated groups: " + (SystemClock.uptimeMillis() - t1) + " ms");
		}

		/**
		 * Returns the formatted file name, or an empty string for a stale position.
		 */
		@Override
		public Object getChild(final int _i, final int _j) {
			AppUtil.log("getChild: " + _i + ", " + _j);
			
			FolderGroup fg;
			try {
				fg = folders.get(_i);
			}
			catch(final IndexOutOfBoundsException e) {
				return "";
			}

			final FileEntry fe = fg.getFile(_j);
			if(fe == null)
				return "";
			else
				return FormatUtils.formatDateString(fe.fileName, prefs);
		}

		@Override
		public long getChildId(final int groupPosition, final int pos) {
			return pos;
		}

		/**
		 * Reuses row views through a view holder, so every branch below must set each icon's
		 * visibility explicitly, or a recycled row would keep another file's icons.
		 */
		@Override
		public View getChildView(final int groupPosition, final int pos, final boolean isLastChild,
				View convertView, final ViewGroup parent) {
			ChildViewHolder cvh;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_file, null);

				cvh = new ChildViewHolder();
				cvh.title = (TextView) convertView.findViewById(ViewIds.file_title);
				cvh.length = (TextView) convertView.findViewById(ViewIds.length);
				cvh.thumbnail = (ImageView) convertView.findViewById(ViewIds.thumbnail);
				cvh.thumbnailPlay = (ImageView) convertView.findViewById(ViewIds.thumbnail_play);
				cvh.gpsIcon = (ImageView) convertView.findViewById(ViewIds.gps);
				cvh.uploadIcon = (ImageView) convertView.findViewById(ViewIds.upload);
				cvh.bookmarkIcon = (ImageView) convertView.findViewById(ViewIds.bookmark);
				cvh.locationIcon = (ImageView) convertView.findViewById(ViewIds.location);
				cvh.descriptionIcon = (ImageView) convertView.findViewById(ViewIds.descr);

				convertView.setTag(cvh);
			} else
				cvh = (ChildViewHolder) convertView.getTag();
			
			FolderGroup fg;
			try {
				fg = folders.get(groupPosition);
			}
			catch(final IndexOutOfBoundsException e) {
				return null;
			}
			final FileEntry fe = fg.getFile(pos);
			if(fe == null)
				return null;
			
			cvh.thumbnailPlay.setVisibility(View.GONE);

			// Photos get a thumbnail only when photo thumbnails are enabled; videos always try
			// one.
			if (fe.fileType == 1 && photoThumbs)
			{
				final Bitmap bmp = ThumbnailHelper.loadThumbnail(appContext, fe.mediaUri, "");

				if (bmp != null) {
					cvh.thumbnail.setVisibility(View.VISIBLE);
					cvh.thumbnail.setImageBitmap(bmp);
				}
				else
					cvh.thumbnail.setVisibility(View.INVISIBLE);
			}
			else if (fe.fileType == 2)
			{
				// The video thumbnail is looked for beside the video under the same base name:
				// ".../clip.mp4" gives ".../clip.jpg".
				final String fileName = Voyager.cardPath + "/" + fg.folderName + "/" + fe.fileName;
				
				final String extension = FileManager.getExtension(fileName);
				final String thumbPath = fileName.replace("." + extension, ".jpg");
				
				final Bitmap bmp = ThumbnailHelper.loadThumbnail(appContext, fe.mediaUri, thumbPath);

				if (bmp != null) {
					cvh.thumbnail.setVisibility(View.VISIBLE);
					cvh.thumbnail.setImageBitmap(bmp);
					// The play overlay is shown only on a video whose thumbnail loaded.
					cvh.thumbnailPlay.setVisibility(View.VISIBLE);
				}
				else
					cvh.thumbnail.setVisibility(View.INVISIBLE);
			}
			else
				cvh.thumbnail.setVisibility(View.INVISIBLE);

			// A custom title replaces the formatted file name when it is not empty.
			final String show = (!fe.title.equals("") ? fe.title : FormatUtils.formatDateString(fe.fileName, prefs));
			cvh.title.setText(show);

			if (fe.gps == 1)
				cvh.gpsIcon.setImageBitmap(gpsOnIcon);
			else
				cvh.gpsIcon.setImageBitmap(gpsOffIcon);

			cvh.uploadIcon.setVisibility(View.VISIBLE);
			// Codes follow FileEntry: 0 uploaded, 1 no icon, 2 uploading, any other value an error
			// icon; INVISIBLE keeps the icon's space in the layout.
			switch (fe.uploadCode) {
			case 0:
				cvh.uploadIcon.setImageBitmap(uploadOkIcon);
				break;

			case 1:
				cvh.uploadIcon.setVisibility(View.INVISIBLE);
				break;

			case 2:
				cvh.uploadIcon.setImageBitmap(uploadingIcon);
				break;

			default: // errors
				cvh.uploadIcon.setImageBitmap(uploadErrIcon);
			}

			if (fe.bookmark == 1) {
				cvh.bookmarkIcon.setVisibility(View.VISIBLE);
				cvh.bookmarkIcon.setImageBitmap(bookmarkIcon);
			}
			else
				cvh.bookmarkIcon.setVisibility(View.INVISIBLE);
			
			if (!fe.location.equals("")) {
				cvh.locationIcon.setVisibility(View.VISIBLE);
				cvh.locationIcon.setImageBitmap(locationIcon);
			}
			else
				cvh.locationIcon.setVisibility(View.INVISIBLE);

			if (!fe.description.equals("")) {
				cvh.descriptionIcon.setVisibility(View.VISIBLE);
				cvh.descriptionIcon.setImageBitmap(descriptionIcon);
			}
			else
				cvh.descriptionIcon.setVisibility(View.INVISIBLE);

			// Only non-photos show a play length.
			if (fe.fileType == 1)
				cvh.length.setText("");
			else
				cvh.length.setText(FormatUtils.formatClock(fe.length));

			return convertView;
		}

		@Override
		public int getChildrenCount(final int _i) {
			FolderGroup fg;
			int count = 0;
			try {
				fg = folders.get(_i);
				count = fg.getFileCount();
			}
			catch(final IndexOutOfBoundsException e) {
				return count;
			}

			AppUtil.log("getChildrenCount for " + _i + ": " + count);
			return count;
		}

		@Override
		public Object getGroup(final int _i) {
			return folders.get(_i).displayName;
		}

		@Override
		public int getGroupCount() {
			return folders.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int _i, final boolean isExpanded, View convertView, final ViewGroup parent) {
			GroupViewHolder gvh;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_folder, null);

				gvh = new GroupViewHolder();
				gvh.name = (TextView) convertView.findViewById(ViewIds.folder_name);
				gvh.info = (TextView) convertView.findViewById(ViewIds.folder_info);
				gvh.icon = (ImageView) convertView.findViewById(ViewIds.folder_icon);

				convertView.setTag(gvh);
			} 
			else
				gvh = (GroupViewHolder) convertView.getTag();
			
			FolderGroup fg;
			try {
				fg = folders.get(_i);
			}
			catch(final IndexOutOfBoundsException e) {
				return null;
			}

			gvh.name.setText(fg.displayName);
			
			final int res;
			switch(fg.folderType) {
			case 1:
				res = QuantityStrings.photos;
				gvh.icon.setImageResource(DrawableIds.folder_photo);
				break;
			case 2:
				res = QuantityStrings.videos;
				gvh.icon.setImageResource(DrawableIds.folder_video);
				break;
			default:
				res = QuantityStrings.tempvideos;
				gvh.icon.setImageResource(DrawableIds.folder_tempvideo);
				break;
			}

			// The file count selects the plural form, followed by the formatted total size.
			final Resources res2 = getResources();
			final String s2 = res2.getQuantityString(res, (int)fg.fileCount, fg.fileCount) + ", " + 
				FormatUtils.formatFileSize(fg.totalSize);
			gvh.info.setText(s2);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int pos) {
			return true;
		}

		/**
		 * Files are loaded lazily on first expansion, then the list is redrawn so the new rows
		 * appear.
		 */
		@Override
		public void onGroupExpanded(final int groupPosition) 
		{
			AppUtil.log("onGroupExpanded: " + groupPosition);
			FolderGroup fg;
			try {
				fg = folders.get(groupPosition);
			} catch (final IndexOutOfBoundsException e) {
				return;
			}
			
			fg.loadFiles();
			notifyDataSetChanged();
		}
		
		private class ChildViewHolder
		{
			TextView title;
			TextView length;
			ImageView thumbnail;
			ImageView thumbnailPlay;
			ImageView gpsIcon;
			ImageView uploadIcon;
			ImageView bookmarkIcon;
			ImageView locationIcon;
			ImageView descriptionIcon;
		}

		private class GroupViewHolder
		{
			TextView name;
			TextView info;
			ImageView icon;
		}
	}

	/**
	 * Receives results from background work for whichever FilesList instance is current. Message 0
	 * is a credit reply, -1 a connection error, -2 a special message, 1 the end of the first load
	 * and 2 the end of a manual refresh. Messages arriving after the activity is collected fall
	 * through to the default handling.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<FilesList> activityRef;

		public MessageHandler(FilesList fl) {
			activityRef = new WeakReference<FilesList>(fl);
		}

		public void setActivity(FilesList fl) {
			activityRef = new WeakReference<FilesList>(fl);
		}
		
		@Override
		public void handleMessage(final Message msg) 
		{
			final FilesList activity = activityRef.get();
			if(activity == null) {
				super.handleMessage( msg );
				return;
			}
			
			Exception e;
			Intent intent;
			
			switch(msg.what) {
			case 0:
				// credit lookup result
				final ServerSync.SyncResult paymentResult = (ServerSync.SyncResult) msg.obj;
				if(paymentResult == null) {
					AppUtil.log("overlays credit check null result");
					break;
				}

				// "-1" means invalid login and opens dialog 13. Because indexOf finds that dash at
				// index 0, this reply must be checked before the date test below.
				if(paymentResult.response.equals("-1")) { // invalid login
					activity.creditMessage = (String) activity.getText(StringResources.invalid_login);
					// Dialogs are shown only while the activity is not finishing; any exception
					// from showDialog is caught and dropped.
					if(!activity.isFinishing()) {
						try {
							activity.showDialog(13);
						} 
						catch(final Exception e2) {
							e = e2;
						}
					}
				}
				else {
					// A dash after the first character marks a date: expired gives dialog 14, and
					// valid proceeds. Anything else is read as an integer credit: "5" proceeds,
					// "0" or "-3" gives dialog 14, and text that fails to parse proceeds but logs
					// an event.
					final int pos = paymentResult.response.indexOf("-");
					if(pos > 0) { 		// we've got date string
						if(AppUtil.isDateExpired(paymentResult.response)) {
							activity.creditMessage = (String) activity.getText(StringResources.credit_consumed);
							if(!activity.isFinishing()) {
								try {
									activity.showDialog(14);
								} 
								catch(final Exception e2) {
									e = e2;
								}
							}
						}
						else
							activity.handleCreditResult(activity.appContext, paymentResult);
					}
					else {				// credit should be integer
						int credit = 0;
						try {
							credit = Integer.parseInt(paymentResult.response);
						} 
						catch(final NumberFormatException e1) {
							activity.handleCreditResult(activity.appContext, paymentResult);
							EventLogger.logEvent("creditNumberExcepion", "" + paymentResult.response, "creditNumberExcepion");
							break;
						}

						if(credit > 0) {
							activity.handleCreditResult(activity.appContext, paymentResult);
						}
						else {
							activity.creditMessage = (String) activity.getText(StringResources.credit_consumed);
							if(!activity.isFinishing()) {
								try {
									activity.showDialog(14);
								} 
								catch(final Exception e2) {
									e = e2;
								}
							}
						}
					}
				}
				
				break;
				
			case -1:
				// connection error
				activity.creditMessage = (String) activity.getText(StringResources.Conn_error);
				if(!activity.isFinishing()) {
					try {
						activity.showDialog(13);
					} 
					catch(final Exception e2) {
						e = e2;
					}
				}	
				break;
				
			case -2:
				// special message
				intent = new Intent(activity.appContext, DisplayMsg.class);
				intent.putExtra("id", "special");
				intent.putExtra("special_msg", (String) msg.obj);
				activity.startActivity(intent);

				break;
				
			// Closes the progress dialog, ignoring failure if it is gone or never shown, and binds
			// the adapter to the refreshed data.
			case 1:
				try {
					activity.progressDialog.dismiss();
				} 
				catch(final Exception e1) {}
			
				activity.attachAdapter();
				
				break;
				
			// Restarts this screen with the same view mode, timestamp and start flag plus
			// skip_refresh, so the new instance binds the refreshed data without another refresh;
			// the current one finishes.
			case 2:
				// refresh
				try {
					activity.progressDialog.dismiss();
				} 
				catch(final Exception e1) {}

				final Bundle bundle = new Bundle();
				bundle.putString("view_mode", activity.viewMode);
				bundle.putLong("timestamp", activity.timestamp);
				bundle.putBoolean("app_start_files", activity.appStartFiles);
				bundle.putBoolean("skip_refresh", true);

				intent = new Intent(activity.appContext, FilesList.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
				
				break;
			}
		}
	}
}
