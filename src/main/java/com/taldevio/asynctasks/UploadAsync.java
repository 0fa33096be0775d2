/*
 * Uploads one local file to an HTTP endpoint as a multipart form on a background thread, then
 * reports success or a numeric error code to an optional listener on the UI thread. The
 * constructor fixes the record id, file type, previous upload code, overlay flag, metadata flag
 * and total part count, and execute receives the path of the file to send. Before posting, a check
 * request may ask whether the server already has this part and skip the upload. Credentials and
 * display settings come from default shared preferences, and doInBackground stores its error code
 * in a field that onPostExecute passes to onUploadError.
 */
package com.taldevio.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.util.DbHelper;
import com.taldevio.util.FileHelper;
import com.taldevio.util.Helper;
import com.taldevio.util.NetworkHelper;
import com.flurry.android.FlurryAgent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UploadAsync extends AsyncTask<String, Void, Boolean> {

	public interface OnUploadListener {
		public void onUploadSuccess();
		public void onUploadError(int errorCode);
	}
	
	private final static int HTTP_CODE_UNAUTHORIZED = 401;
	/**
	 * Upper bound in bytes on each read from the file, which also sizes the single read buffer.
	 */
	private final static int MAX_BUFFER_SIZE = 100000;
	
	private final Context mContext;
	private final DbHelper mDbHelper;
	private final SharedPreferences mSettings;
	private OnUploadListener mOnUploadListener;
	private final long mDbId;
	private final int mFileType;
	private final int mPreviousUploadCode;
	private final boolean mIsOverlays;
	private final boolean mAddParams;
	private final long mTotalParts;
	/**
	 * Written at the end of doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the UI thread.
	 */
	private int mErrorCode;
	
	public UploadAsync(long dbId, int fileType, int previousUploadCode, boolean isOverlays, boolean addParams, long totalParts) {
		this.mDbId = dbId;
		this.mFileType = fileType;
		this.mPreviousUploadCode = previousUploadCode;
		this.mIsOverlays = isOverlays;
		this.mAddParams = addParams;
		this.mTotalParts = totalParts;
		
		this.mContext = DRApp.getAppContext();
		this.mDbHelper = DbHelper.getInstance(mContext);
		this.mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String dstFileName = params[0];
		// Only the name part of the path goes into the check query; the form below sends the full
		// path as its filename.
		String partFileName = FileHelper.getFileOrFolderName(dstFileName);

		boolean isSuccess = false;

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		int errorCode = 0;

		try {
			String urlString = "http://www.uploads.example/voyager/upload2.php";
			// The overlay flag takes priority over the app type when the endpoint is chosen.
			if (mIsOverlays) {
				urlString = "http://www.uploads.example/overlays/upload2.php";
			} else if (DRApp.sAppType == 2) {
				urlString = "http://dev.uploads.example/tracking/upload.php";
			}

			// ask the server whether this part was already uploaded
			if (mIsOverlays || urlString.equals("http://www.uploads.example/voyager/upload2.php") && mFileType != 1
					&& (mPreviousUploadCode == -1 || mPreviousUploadCode == 3)) {
				// This check runs for overlay uploads, or for the main endpoint when the file type
				// is not 1 and the previous upload code is -1 or 3; the password is sent as an MD5
				// with a random suffix, just as in the form.
				String urlCheck = urlString + "?check=true";
				urlCheck += "&u=" + URLEncoder.encode(mSettings.getString("taldevio_username", ""), "UTF-8");
				urlCheck += "&p=" + Helper.addRandomSuffix(Helper.md5(mSettings.getString(
						"taldevio_password", "")));
				urlCheck += "&partFile="
						+ URLEncoder.encode(partFileName, "UTF-8");
				String res = NetworkHelper.getHttpResponse(urlCheck);
				// A reply of "0" means the server already has the part, so the task returns
				// success without posting and the listener gets onUploadSuccess.
				if (res.equals("0")) {
					return true;
				}
			}
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// Chunked streaming sends the body in pieces of up to 1024000 bytes instead of
			// buffering the whole request in memory.
			conn.setChunkedStreamingMode(1024000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The boundary must match the "--*****" delimiters written around the file part below.
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

			dos = new DataOutputStream(conn.getOutputStream());
			NetworkHelper.writeHttpParam(dos, "u", mSettings.getString("taldevio_username", ""));
			NetworkHelper.writeHttpParam(dos, "p", Helper.addRandomSuffix(Helper.md5(mSettings.getString(
					"taldevio_password", ""))));
			// The server is told how many parts make up the whole file.
			NetworkHelper.writeHttpParam(dos, "to", String.valueOf(mTotalParts));
			if (!mIsOverlays) {
				NetworkHelper.writeHttpParam(dos, "v", mSettings.getString("taldevio_visib", Voyager.taldevioVisibPrefDef));
			}
			if (mAddParams) {
				String appTypeStr = "DRV";
				// Maps the app type to the label sent as "s"; any value not listed falls back to
				// "DRV".
				switch (DRApp.sAppType) {
				case 1:
					appTypeStr = "DRT";
					break;
				case 2:
					appTypeStr = "DRV_PRO";
					break;
				case 4:
					appTypeStr = "DR_SOURCENEXT";
					break;
				default:
					appTypeStr = "DRV";
					break;
				}
				NetworkHelper.writeHttpParam(dos, "s", appTypeStr);
				Cursor fetchCursor = mDbHelper.fetch(mDbId);
				try {
				// With a null or empty cursor the track fields are left out, and the finally block
				// closes the cursor even if a write throws.
				if (fetchCursor != null && fetchCursor.getCount() > 0) {
					NetworkHelper.writeHttpParam(dos, "la",
							fetchCursor
									.getString(fetchCursor.getColumnIndex("latSeq")));
					NetworkHelper.writeHttpParam(dos, "lo",
							fetchCursor
									.getString(fetchCursor.getColumnIndex("lonSeq")));
					NetworkHelper.writeHttpParam(dos, "sp",
							fetchCursor.getString(fetchCursor.getColumnIndex("speedSeq")));
					NetworkHelper.writeHttpParam(dos, "el",
							fetchCursor
									.getString(fetchCursor.getColumnIndex("elevSeq")));
					if (!mIsOverlays) {
						NetworkHelper.writeHttpParam(dos, "t",
								fetchCursor.getString(fetchCursor.getColumnIndex("title")));
					}
					if (!mIsOverlays) {
						NetworkHelper.writeHttpParam(dos, "d",
								fetchCursor.getString(fetchCursor.getColumnIndex("descr")));
					}
				}
				} finally {
					if (fetchCursor != null) {
						fetchCursor.close();
					}
				}

				// Overlay uploads also send the locale and display preferences, and log an
				// analytics event with the locale's English display name.
				if (mIsOverlays) {
					Locale locale = Locale.getDefault();
					NetworkHelper.writeHttpParam(dos, "lang", locale.toString());
					NetworkHelper.writeHttpParam(dos, "date",
							mSettings.getString("date_format", Voyager.dateFormatPrefDef));
					NetworkHelper.writeHttpParam(dos, "unit",
							mSettings.getString("unit", Voyager.unitPrefDef));
					NetworkHelper.writeHttpParam(dos, "speed",
							mSettings.getString("video_speed", Voyager.videoSpeedPrefDef));
					NetworkHelper.writeHttpParam(dos, "time",
							mSettings.getString("video_time", Voyager.videoSpeedPrefDef));
					NetworkHelper.writeHttpParam(dos, "elev",
							mSettings.getString("video_elev", Voyager.videoElevPrefDef));
					NetworkHelper.writeHttpParam(dos, "gps",
							mSettings.getString("video_gps", Voyager.videoGpsPrefDef));

					Map<String, String> flurryParams = new HashMap<String, String>();
					flurryParams.put("locale", locale.getDisplayName(Locale.ENGLISH));
					FlurryAgent.logEvent("ovrlExport", flurryParams);
				}

				NetworkHelper.writeHttpVdb(dos, mContext);
			}

			// The file part header has no Content-Type line; a blank line separates it from the
			// raw bytes.
			dos.writeBytes("--*****\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
					+ dstFileName + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			fileInputStream = new FileInputStream(dstFileName);

			// available() bounds each read; for an empty file the buffer has length 0, read
			// returns 0 and the loop writes nothing.
			int bytesAvailable = Math.min(fileInputStream.available(), MAX_BUFFER_SIZE);
			byte[] buffer = new byte[bytesAvailable];

			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);

			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);

				bytesAvailable = Math.min(fileInputStream.available(), MAX_BUFFER_SIZE);
				bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
			}

			// send multipart form data necesssary after file data...
			dos.writeBytes("\r\n");
			dos.writeBytes("--*****--\r\n");

			// close streams
			fileInputStream.close();

			dos.flush();
			dos.close();

			// read response; the first line holds the result code
			DataInputStream inStream = new DataInputStream(conn.getInputStream());
			// The first line holds the result code; it is logged when metadata was sent or the
			// code is not "0", and all later lines are always logged.
			String resultCode = inStream.readLine();
			if (mAddParams || !"0".equals(resultCode)) {
				Helper.writeDebug("server response: " + resultCode);
			}
			while(true) {
				String result = inStream.readLine();
				if (result == null) {
					break;
				}
				Helper.writeDebug("server response: " + result);
			}
			inStream.close();
			
			try {
				// A non-numeric or missing line makes parseInt throw, which gives -1, so only a
				// reply of exactly 0 counts as success.
				errorCode = Integer.parseInt(resultCode);
			} catch (NumberFormatException e) {
				errorCode = -1;
			}

			if (errorCode == 0) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}

		} catch (OutOfMemoryError e) {
			// Allocating the read buffer can run out of memory; that is reported as error -1.
			Helper.writeDebug("upload error: " + e.getMessage());
			e.printStackTrace();
			isSuccess = false;
			errorCode = -1;
		} catch (IOException e) {
			Helper.writeDebug("upload exception: " + e.getMessage());
			errorCode = -1;
			// After an IO failure the HTTP status is read; 401 becomes -3, and any other status
			// leaves -1.
			if (conn != null) {
				try {
					int res = conn.getResponseCode();
					Helper.writeDebug("upload code: " + res);
					
					if (res == HTTP_CODE_UNAUTHORIZED) {
						errorCode = -3;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			isSuccess = false;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The connection is released only after both streams are closed.
			if (conn != null) {
				conn.disconnect();
			}
		}

		mErrorCode = errorCode;
		return isSuccess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mOnUploadListener != null) {
			// The boxed result is unboxed here; a failed upload passes the stored error code,
			// either -1, -3 or the server's nonzero code.
			if (result.booleanValue()) {
				mOnUploadListener.onUploadSuccess();
			} else {
				mOnUploadListener.onUploadError(mErrorCode);
			}
		}
	}
	
	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.mOnUploadListener = onUploadListener;
	}
}
