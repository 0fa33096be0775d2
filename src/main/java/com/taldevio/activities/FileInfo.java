/*
 * Shows details of one recorded file, looked up in the app database by the "filename" extra. The
 * screen closes at once if the variant is -1, the name is missing or no row matches. Row values
 * fill fixed label views, and the optional duration, location, title and description rows appear
 * only when their text is non-blank. With the "upload" extra set, the upload status is emphasized,
 * and overlay and upload buttons get listeners that receive the file id and full path.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

import app.util.AppUtil;
import app.util.FileManager;
import app.util.FormatUtils;

public class FileInfo extends Activity {

	DRApp app;
	
	/**
	 * Set from the upload extra. Its default of false gives the plain detail view.
	 */
	private boolean uploadMode = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		app = (DRApp) getApplication();
		if (DRApp.appVariant == -1) {
			finish();
			return;
		}

        uploadMode  = getIntent().getBooleanExtra("upload", false);
        
        String filename = getIntent().getStringExtra("filename");
        if (filename == null) {
        	finish();
        	return;
        }
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	setContentView(R.layout.file_info);
		
		Cursor cursor = null;
		try {
			// A NullPointerException from the lookup is logged and then handled the same as a
			// missing row.
			cursor = app.database.queryByFileName(filename);
		} catch(NullPointerException e) {
			AppUtil.log( "null pointer: " + e.getMessage());
		}
		if (cursor == null || cursor.getCount() == 0) {
			AppUtil.log("file not found for details: " + filename);
			if (cursor != null) {
				cursor.close(); 
			}
			finish();
			return;
		}
		long fileId = cursor.getInt( cursor.getColumnIndex("fileId"));
		// The full path is the filePath column plus "/" plus the filename; it is passed to the
		// overlay and upload listeners.
		String filePath = cursor.getString( cursor.getColumnIndex("filePath")) + "/" + filename; 
		String size = FormatUtils.formatFileSize( cursor.getLong(cursor.getColumnIndex("size")) );
		int gps = cursor.getInt( cursor.getColumnIndex("gps"));
		int bookmarked = cursor.getInt( cursor.getColumnIndex("bookmark"));
		int fileType =  cursor.getInt( cursor.getColumnIndex("fileType"));
		int uploadCode = cursor.getInt( cursor.getColumnIndex("uploadCode"));
		int length = cursor.getInt( cursor.getColumnIndex("length"));
		String duration;
		// Type 1 is shown as a photo and gets no duration. Any other type formats its length as a
		// clock value.
		if (fileType == 1) {
			duration = "";
		} else {
			duration = FormatUtils.formatClock( length);
		}
		String location = cursor.getString( cursor.getColumnIndex("location"));
		String title = cursor.getString( cursor.getColumnIndex("title"));
		String descr = cursor.getString( cursor.getColumnIndex("descr"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

	    ((TextView) findViewById(ViewIds.file))
    		.setText(FormatUtils.formatDateString(filename, prefs) );
		((TextView) findViewById(ViewIds.size)).setText( size );
		((TextView) findViewById(ViewIds.res)).setText( cursor.getString(cursor.getColumnIndex("res") ) );
		((TextView) findViewById(ViewIds.format)).setText( FileManager.getExtension(filename) );
		((TextView) findViewById(ViewIds.gps)).setText( gps == 1 ? StringResources.yes : StringResources.no );
		((TextView) findViewById(ViewIds.bookmark)).setText( bookmarked == 1 ? StringResources.yes : StringResources.no );
		TextView typeText;
		{ 
			typeText = (TextView) findViewById(ViewIds.type);
			// 1 is a photo and 2 a retained video. Every other value is shown as a temporary
			// video.
			switch( fileType) {
			case 1:
				typeText.setText(StringResources.photo);
				break;
			case 2:
				typeText.setText(StringResources.retained_video);
				break;
			default:
				typeText.setText(StringResources.tempvideo);
				break;
			}
		}		
		
		// -------------- upload status -----------
		boolean uploadError = false; 
		CharSequence uploadResult; 
		// Code 0 reads as yes and code 2 as in progress. Every other code becomes "no (reason)"
		// through formatFailure. Only -2, 7, -3, 3 and unlisted codes set uploadError, which later
		// relabels the upload button.
		switch (uploadCode) {
		case 0:		
			uploadResult = getText(StringResources.yes); 
			break;
		case 8:			
			uploadResult = formatFailure(StringResources.upldet_no_connection); 
			break;
		case 4:		
			uploadResult = formatFailure(StringResources.upldet_no_gps); 
			break;
		case 5:		
			uploadResult = formatFailure(StringResources.upldet_roaming); 
			break;
		case 1:
			uploadResult = formatFailure(StringResources.upldet_not_needed); 
			break;
		case 2:	
			uploadResult = getText(StringResources.upldet_in_progress); 
			break;
		case -2:	
			uploadResult = formatFailure(StringResources.upldet_visib_limit); 
			uploadError = true;
			break;
		case 6:	
			uploadResult = formatFailure(StringResources.upldet_size_limit); 
			break;
		case 7:	
			uploadResult = formatFailure(StringResources.upldet_no_space_device); 
			uploadError = true;
			break;
		case -3:	
			uploadResult = formatFailure(StringResources.upldet_unauthorized); 
			uploadError = true;
			break;
		case 3:	
			uploadResult = formatFailure(StringResources.upldet_interrupted); 
			uploadError = true;
			break;
		default:
			uploadResult = formatFailure(StringResources.upldet_generic_failure); 
			uploadError = true;
			break;
		} 
		TextView uploadResultView = ((TextView) findViewById(ViewIds.upload));
		uploadResultView.setText(uploadResult);
		
		// Upload mode hides the format and bookmark rows and sets the upload status and its label
		// in bold italic.
		if (uploadMode) {
				findViewById(ViewIds.format_row).setVisibility(View.GONE);
				findViewById(ViewIds.bookmarked_row).setVisibility(View.GONE);
			
				uploadResultView.setTypeface(null, Typeface.BOLD_ITALIC);
				((TextView) findViewById(ViewIds.upload_label)).setTypeface(null, Typeface.BOLD_ITALIC);
				
				// The overlay row is offered for every type except 1, the photo type.
				if (fileType != 1) {
					findViewById(ViewIds.ovrl_row).setVisibility(View.VISIBLE);
					findViewById(ViewIds.btn_ovrl).setOnClickListener( new UploadClickListener(this, fileId, filePath));
					findViewById(ViewIds.btn_ovrl_question).setOnClickListener( new AnswerClickListener(this));
				}

			// The upload button appears for any code except 0 and 2. For example, code 8 keeps the
			// normal label, while code 3 sets uploadError and gets the upload-again label.
			if ((uploadCode != 0) && (uploadCode != 2)) {
					findViewById(ViewIds.upload_row).setVisibility(View.VISIBLE);
					Button btn = (Button) findViewById(ViewIds.btn_upload);
					if (uploadError) {
						btn.setText( StringResources.Ff_file_cm_upload_again);
					}
					btn.setOnClickListener( new FileActionClickListener(this, uploadCode, fileId, filePath) );
				}
		}

		// Each optional row below is made visible only when its text, after trimming, is
		// non-empty.
		if (!duration.trim().equals("") ) {
			findViewById(ViewIds.duration_row).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds.duration)).setText( duration );
		}

		if (!location.trim().equals("") ) {
			findViewById(ViewIds.location_row).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds.location)).setText( location );
		}

		if (!title.trim().equals("") ) {
			findViewById(ViewIds.title_row).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds.title)).setText( title );
		}

		// The description stays hidden in upload mode even when present.
		if (!descr.trim().equals("") && !uploadMode ) {
			findViewById(ViewIds.descr_row).setVisibility(View.VISIBLE);
			((TextView) findViewById(ViewIds.descr)).setText( descr );
		}

		if (cursor != null) {
			cursor.close(); 
		}
     }

	/**
	 * Joins the no string with the given reason resource, for example "no (" plus the roaming text
	 * plus ")".
	 */
	CharSequence formatFailure(int cdId) {
		return getText(StringResources.no) + " (" + getText(cdId) + ")";
	}	
	
}
