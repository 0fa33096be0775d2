/*
 * Started service that carries out requests sent as intent extras and replies through the
 * Messenger passed under "messenger". The "request" code picks one of five jobs. It can write a
 * video's stored timestamps and its speed, elevation, latitude and longitude sequences to five
 * text files under card_path/Conversions on an AsyncTask. It can also send back current settings,
 * delete those files, store a new input path, or look up video lengths in FileDatabase. Each reply
 * is a Message whose Bundle echoes the request code. mMessenger is replaced on every start
 * command, so GenerateFilesTask captures it when created.
 */
package com.taldevio.v.pro;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.taldevio.activities.Voyager;

import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.GeoUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SendService extends Service {
	// Tag.
	private static final String TAG = "DRO: ";

	// Bundle's values.
	private static final String INPUT_PATH = "input_path";
	/**
	 * These are Bundle and extra keys, not preference keys: PREF_UNITS is "units" in the reply,
	 * while the stored preference is read as "unit".
	 */
	private static final String REQUEST = "request";
	private static final String FILE_NAME = "file_name";
	private static final String INFO_RESULT = "info_result";
	private static final String FILES_NAMES = "files_names";
	private static final String FILES_DETAILS = "files_details";
	private static final String VIDEO_LENGTH = "video_length";
	private static final String MESSENGER = "messenger";
	private static final String PREF_PATH = "path";
	private static final String PREF_LOGGING = "logging";
	private static final String PREF_DATE_FORMAT = "date_format";
	private static final String PREF_UNITS = "units";
	private static final String PREF_DECIMAL_MARK = "decimal_mark";
	
	// Requests.
	public static final int REQUEST_DELETE = 4;
	/**
	 * Matched against the "request" extra. A missing extra reads as 0, which matches no case, so
	 * the command does nothing.
	 */
	public static final int REQUEST_INPUT_PATH = 5;
	public static final int REQUEST_FILES_DETAILS = 6;
	public static final int REQUEST_NEW_INPUT_PATH = 7;
	/**
	 * Private, yet echoed back in replies so the client can tell which answer it got.
	 */
	private static final int REQUEST_INFORMATION = 1;
	private static final int REQUEST_PREFERENCES = 2;
	public static final int REQUEST_FILE_DETAILS = 3;



	// Preferences editor.
	private SharedPreferences.Editor mPrefEditor;

	// Handler to send messages.
	private Messenger mMessenger;
	
	// Extensions.
	private static final String EXT_TIME = "_time.txt";
	/**
	 * Suffixes added to the video's base name. Generation and deletion use the same five, so they
	 * stay in step.
	 */
	private static final String EXT_SPEED = "_speed.txt";
	private static final String EXT_ELEV = "_elev.txt";
	private static final String EXT_LAT = "_lat.txt";
	private static final String EXT_LON = "_lon.txt";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. Clients talk only through start intents that carry a
		// Messenger.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If there is no intent, then stop processing.
		if (intent == null){
			AppUtil.logPlain(TAG + "intent null");
			// A restarted sticky service gets a null intent. It stays sticky and does nothing.
			return Service.START_STICKY;
		}

		// Get messenger to send messages back.
		mMessenger = (Messenger) intent.getParcelableExtra(MESSENGER);
		
		// Needed to send messages.
		Bundle bundle = new Bundle();
		// A single Bundle and Message per command. Only the branches that reply right away fill
		// and send them.
		Message message = new Message();
		
		// Get preferences.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept in a field, but only REQUEST_INPUT_PATH writes through it.
		mPrefEditor = prefs.edit();

		// Handle the intent.
		switch (intent.getIntExtra(REQUEST, 0)){
		
			// Request for sending the information to a txt file.
			case REQUEST_INFORMATION :
				// Get the file name.
				String fileName = intent.getStringExtra(FILE_NAME);
				// Get the needed settings.
				String outputPath = prefs.getString("card_path", Voyager.cardPathDefault) + "/" + "Conversions";
				// Date format, units and decimal mark come from the request extras. Only the
				// output folder comes from preferences.
				String dateFormat = intent.getStringExtra(PREF_DATE_FORMAT);
				String units = intent.getStringExtra(PREF_UNITS);
				String decimalMark = intent.getStringExtra(PREF_DECIMAL_MARK);
				AppUtil.logPlain(TAG + "request for info: " + dateFormat + " | " + units + " | " + decimalMark + " | " + fileName);
				
				// The array order must match the params indexes in doInBackground: name, date
				// format, units, decimal mark.
				new GenerateFilesTask(outputPath).execute(new String[]{fileName, dateFormat, units, decimalMark});
				break;

			// Request for sharing the preferences.
			case REQUEST_PREFERENCES :
				AppUtil.logPlain(TAG + "request for settings");
				// Unset preferences fall back to the defaults held in Voyager.
				bundle.putString(PREF_PATH, prefs.getString("card_path", Voyager.cardPathDefault));
				bundle.putString(PREF_LOGGING, prefs.getString("logging", Voyager.loggingDefault));
				bundle.putString(PREF_DATE_FORMAT, prefs.getString("date_format", Voyager.dateFormatDefault));
				bundle.putString(PREF_UNITS, prefs.getString("unit", Voyager.unitDefault));
				bundle.putInt(REQUEST, REQUEST_PREFERENCES);
				message.setData(bundle);
				try {
					// Needs the request to carry a Messenger extra, since mMessenger is taken
					// straight from it.
					mMessenger.send(message);
				} catch (RemoteException e) {
					AppUtil.logPlain(TAG + "RemoteException " + e.getMessage());
					e.printStackTrace();
				}
				break;
				
			// Request for deleting the text files generated for a given video.
			case REQUEST_DELETE :
				// The same folder that REQUEST_INFORMATION writes to, so the files it made are the
				// ones removed.
				outputPath = prefs.getString("card_path", Voyager.cardPathDefault) + "/" + "Conversions";
				deleteTextFiles(outputPath, intent.getStringExtra(FILE_NAME));
				break;
				
			// Request for changing the input path.
			case REQUEST_INPUT_PATH :
				String inputPath = intent.getStringExtra(INPUT_PATH);
				AppUtil.logPlain(TAG + "input path changed to " + inputPath);
				// commit stores the path synchronously, under "dro_input_path".
				mPrefEditor.putString("dro_input_path", inputPath).commit();
				break;

			// Request for the details for some files.
			case REQUEST_FILES_DETAILS :
				AppUtil.logPlain(TAG + "request for files");
				// The request must include the FILES_NAMES list in its extras.
				ArrayList<String> namesList = intent.getExtras().getStringArrayList(FILES_NAMES);
				ArrayList<ContentValues> detailsList = new ArrayList<ContentValues>();
				FileDatabase db = FileDatabase.getInstance(this);
				// For each video, retrieve the details.
				for (int i=0; i < namesList.size(); i++){
					Cursor c = db.queryByFileName(namesList.get(i));
					// If the video is not found, add a null reference in the list.
					if (c == null || c.getCount() == 0){
						AppUtil.logPlain(TAG + namesList.get(i) + " not found");
						// The null entry keeps detailsList aligned by index with namesList. For
						// names [a, b] with only a found, the reply is [values, null].
						detailsList.add(null);
					// If it is found, get the details.
					} else {
						ContentValues values = new ContentValues();
						// Only the video length is returned, under VIDEO_LENGTH.
						values.put(VIDEO_LENGTH, c.getInt(c.getColumnIndex("length")));
						detailsList.add(values);
					}
					// The cursor is closed whether or not it had rows.
					if (c != null)
						c.close();
				}
				bundle.putParcelableArrayList(FILES_DETAILS, detailsList);
				bundle.putInt(REQUEST, REQUEST_FILES_DETAILS);
				message.setData(bundle);
				try {
					mMessenger.send(message);
				} catch (RemoteException e) {
					AppUtil.logPlain(TAG + "RemoteException " + e.getMessage());
					e.printStackTrace();
				}
				break;
		}

		return Service.START_STICKY;
	}
	
	/**
	 * Returns false at the first failing step, leaving any files already written in place.
	 * fileName must contain a '.', because the base name is cut at its last dot.
	 */
	private boolean generateTextFiles(String outputPath, String fileName, String dateFormat, String units, String decimalMark){
		// Generate the names.
		String name = fileName.substring(0, fileName.lastIndexOf("."));
		
		// Create the output folder.
		File folder = new File(outputPath);
		// The mkdirs result is ignored. The exists check below also covers a folder that was
		// already there.
		folder.mkdirs();
		
		// Check that it exists.
		if (!folder.exists()){
			AppUtil.logPlain(TAG + "could not create output folder: " + outputPath);
			return false;
		}
		
		// Get info from the database.
		String[] speed = null, elev = null, lat = null, lon = null;
		// Stays 0 when no row is found, which leads to the false return below.
		int length = 0;
		// Open the database.
		FileDatabase db = FileDatabase.getInstance(this);
		// Fetch by name.
		Cursor mCursor = db.queryByFileName(fileName);
		// Each sequence is a semicolon-separated string. A null or empty column leaves its array
		// null, and that file is then written empty.
		if (mCursor != null && mCursor.getCount() > 0){
			// File length.
			length = mCursor.getInt(mCursor.getColumnIndex("length"));
			// Speed sequence.
			String temp = mCursor.getString(mCursor.getColumnIndex("speedSeq"));
			if (temp != null && temp.length() > 0)
				speed = temp.split(";");
			// Elevation sequence.
			temp = mCursor.getString(mCursor.getColumnIndex("elevSeq"));
			if (temp != null && temp.length() > 0)
				elev = temp.split(";");
			// Lat sequence.
			temp = mCursor.getString(mCursor.getColumnIndex("latSeq"));
			if (temp != null && temp.length() > 0)
				lat = temp.split(";");
			// Lon sequence.
			temp = mCursor.getString(mCursor.getColumnIndex("lonSeq"));
			if (temp != null && temp.length() > 0)
				lon = temp.split(";");
		}
		if (mCursor != null)
			mCursor.close();
		
		// Zero or negative length means no row or no usable data, so no files are written at all.
		if (length <= 0){
			AppUtil.logPlain(TAG + length +" is an invalid video length");
			return false;
		}
		
		// Timestamps.
		Calendar date = AppUtil.parseDateTime(fileName);
		// The requested date pattern plus a fixed time of day. Locale.US keeps the digits and the
		// month names fixed.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat + " HH:mm:ss", Locale.US);
		FileWriter writer = null;
		try {
			writer = new FileWriter(outputPath + "/" + name + EXT_TIME, false);
			// Writes length + 1 lines, one per second, counted from the start time parsed from the
			// file name. A length of 3 gives the 0, 1, 2 and 3 second marks.
			for (int i=0; i <= length; i++){
				writer.write(sdf.format(date.getTime()) + "\n");
				date.add(Calendar.SECOND, 1);
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// Releases the writer when writing fails partway.
			FileManager.closeQuietly(writer);
			AppUtil.logPlain(TAG + "could not create timestamp file");
			return false;
		}
		
		// Does the file have GPS info?
		boolean hasGps = GeoUtil.hasNonZeroCoords(lat, lon);
		
		// Speed.
		try {
			// The file is always created or truncated. Lines are written only when there is speed
			// data and the coordinates include a non-zero position.
			writer = new FileWriter(outputPath + "/" + name + EXT_SPEED, false);
			if (speed != null && hasGps){
				// Convert to miles, if required.
				for (int i=0; i < speed.length; i++){
					String temp;
					// "-" marks a missing sample and is written as "---".
					if (speed[i].equals("-")){
						temp = "---";
					} else { 
						// Any unit other than "m" is treated as imperial. A stored 100 km/h
						// becomes round(62.14) = 62 mph.
						if (!units.equals("m")){
							try{
								temp = "" + Math.round(Integer.parseInt(speed[i]) * 0.621371192);
							} catch (NumberFormatException e){
								// A value that is not an integer is written as missing rather than
								// stopping the file.
								temp = "---";
							}
						} else {
							temp = speed[i];
						}
					}
					// Write to the file.
					String text = units.equals("m") ? temp + " km/h" : temp + " mph";
					writer.write(text + "\n");
				}
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FileManager.closeQuietly(writer);
			AppUtil.logPlain(TAG + "could not create speed file");
			return false;
		}
		
		// Elevation.
		try {
			writer = new FileWriter(outputPath + "/" + name + EXT_ELEV, false);
			if (elev != null && hasGps){
				// Convert to feet or yards, if required.
				for (int i=0; i < elev.length; i++){
					String temp;
					if (elev[i].equals("-")){
						temp = "---";
					} else {
						try {
							// "ft" multiplies by 3.28 and "yd" by 1.0936. Anything else keeps the
							// stored value. 100 gives 328 ft or 109 yd.
							temp = units.equals("ft") ? "" + Math.round(Integer.parseInt(elev[i]) * 3.28) : (units.equals("yd") ? "" + Math.round(Integer.parseInt(elev[i]) * 1.0936) : "" + elev[i]); 
						} catch (NumberFormatException e) {
							// A value that is not an integer is written as "---".
							temp = "---";
						}
					}
					// Write to the file.
					writer.write(temp + " " + units + "\n");
				}
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FileManager.closeQuietly(writer);
			AppUtil.logPlain(TAG + "could not create elevation file");
			return false;
		}
		
		// Lat.
		try {
			writer = new FileWriter(outputPath + "/" + name + EXT_LAT, false);
			if (lat != null && hasGps){
				for (int i=0; i < lat.length; i++){
					String temp;
					// "0" is taken as no position and written as "-".
					if (lat[i].equals("0")){
						temp = "-";
					} else {
						// Change the decimal mark, if needed.
						if (decimalMark.equals(",")){
							temp = lat[i].replace('.', ',');
						} else {
							temp = lat[i].replace(',', '.');
						}
					}
					// Write to the file.
					writer.write(getText(R.string.lat) + ": " + temp + "\n");
				}
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FileManager.closeQuietly(writer);
			AppUtil.logPlain(TAG + "could not create lat file");
			return false;
		}
		
		// Lon.
		try {
			writer = new FileWriter(outputPath + "/" + name + EXT_LON, false);
			if (lon != null && hasGps){
				for (int i=0; i < lon.length; i++){
					String temp;
					if (lon[i].equals("0")){
						temp = "-";
					} else {
						// Change the decimal mark, if needed.
						if (decimalMark.equals(",")){
							temp = lon[i].replace('.', ',');
						} else {
							temp = lon[i].replace(',', '.');
						}
					}
					// Write to the file.
					writer.write(getText(R.string.lon) + ": " + temp + "\n");
				}
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FileManager.closeQuietly(writer);
			AppUtil.logPlain(TAG + "could not create lon file");
			return false;
		}

		AppUtil.logPlain(TAG + "files generated into " + outputPath);
		
		return true;
	}
	
	/**
	 * Each File.delete result is only logged. A missing file logs false and the loop goes on.
	 * fileName must contain a '.'.
	 */
	private void deleteTextFiles(String outputPath, String fileName){
		// Generate the names.
		String name = fileName.substring(0, fileName.lastIndexOf("."));
		
		String path = outputPath + "/" + name + EXT_TIME;
		AppUtil.logPlain(TAG + "deleting " + path + " - " + new File(path).delete());

		path = outputPath + "/" + name + EXT_SPEED;
		AppUtil.logPlain(TAG + "deleting " + path + " - " + new File(path).delete());
		
		path = outputPath + "/" + name + EXT_ELEV;
		AppUtil.logPlain(TAG + "deleting " + path + " - " + new File(path).delete());
		
		
		path = outputPath + "/" + name + EXT_LAT;
		AppUtil.logPlain(TAG + "deleting " + path + " - " + new File(path).delete());
		
		path = outputPath + "/" + name + EXT_LON;
		AppUtil.logPlain(TAG + "deleting " + path + " - " + new File(path).delete());
	}
	
	/**
	 * Runs generateTextFiles off the main thread. onPostExecute then sends the Boolean result on
	 * the main thread.
	 */
	private class GenerateFilesTask extends AsyncTask<String, Void, Boolean>{

		// Output path.
		private final String mOutputPath;
		
		// Messenger of the client that made the request.
		private final Messenger mReplyTo = mMessenger;
		
		/**
		 * mReplyTo is set from mMessenger as the task is constructed, so a later command cannot
		 * redirect this reply.
		 */
		public GenerateFilesTask(String outputPath) {
			mOutputPath = outputPath;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Generate the txt files.
			boolean result = generateTextFiles(mOutputPath, params[0], params[1], params[2], params[3]);
			AppUtil.logPlain(TAG + "result is " + result);
			// False covers a missing row, zero length, a folder that could not be made, and any
			// write failure.
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// Send the result back.
			Bundle bundle = new Bundle();
			// The reply carries the output folder and whether every file was written.
			bundle.putInt(REQUEST, REQUEST_INFORMATION);
			bundle.putString(PREF_PATH, mOutputPath);
			bundle.putBoolean(INFO_RESULT, result);
			Message message = new Message();
			message.setData(bundle);
			try {
				mReplyTo.send(message);
			} catch (RemoteException e) {
				AppUtil.logPlain(TAG + "RemoteException " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
