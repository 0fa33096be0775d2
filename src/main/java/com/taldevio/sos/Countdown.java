/*
 * Counts down before an SOS alert and sends the alert unless the user cancels. onCreate takes the
 * remaining time and the coordinates from the intent or from saved state, then starts a one-second
 * MyCount timer whose ticks show mm:ss in alternating colors. When the timer reaches zero or the
 * user presses activate, activateSOS freezes the display, starts a worker thread running
 * doInBackground and finishes the screen. The worker asks a server for a map code, falling back to
 * a raw coordinate path, texts the link plus the stored message to each SMS contact, and may place
 * a call. remainingMillis is shared between the ticks and saved state, so a recreated screen
 * resumes where it stopped.
 */
package com.taldevio.sos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.flurry.android.FlurryAgent;
import com.nullwire.trace.ExceptionHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Countdown extends Activity {
	private static final String TAG = "Countdown";
	/**
	 * Time left as of the last tick. Zero means no countdown, so onCreate then skips the timer,
	 * and saving zero after activation keeps a recreated screen from starting again.
	 */
	long remainingMillis;
	
	TextView timeDisplay;
	TextView activeExpl;
	
	Button activateButton;
	Button cancelButton;
	
	MyCount counter;
	
	/**
	 * Coordinates as text, or "0" for an exact zero. They feed the hash, the query and the
	 * fallback link.
	 */
	String latS, lonS;
	
	boolean redColor = false;
	
	DRApp app;
	
	MediaPlayer soundPlayer;
	
	private void sendSMS(String ph_no, String msg) {
		// Cuts by character count to 160. The link comes first in the text, so any loss falls on
		// the end of the user's message.
		if (msg.length() > 160)
			msg = msg.substring(0, 160);
		
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(ph_no, null, msg, null, null);
	}
	
	private void doInBackground() {
		// The e-mail fields stay empty when no e-mail contacts are stored, so the query still
		// carries ea, es and em with no value.
		String id = "", status = "", message = "", username = "";
        SharedPreferences prefs = PreferenceManager
        	.getDefaultSharedPreferences(this);
        
    	try {
    		username = URLEncoder.encode(prefs.getString("taldevio_username", ""), "UTF-8");
    	} catch (UnsupportedEncodingException e) {}
        
        String emailContactInfos = prefs.getString("sos_email_contact_infos", "");
        if (!emailContactInfos.equals("")) {
        	try {
        		id = URLEncoder.encode(emailContactInfos, "UTF-8");
        		status = URLEncoder.encode(prefs.getString("sos_email_subj", Voyager.sosEmailSubjDefault), "UTF-8");
        		message = URLEncoder.encode(prefs.getString("sos_email", Voyager.sosEmailDefault), "UTF-8");
        	} catch (UnsupportedEncodingException e) {}
        }
        
        // The sh parameter is the md5 of the e-mail contacts joined with both coordinate strings.
        String str = md5(emailContactInfos + latS + lonS);

    	String urlStr = prefs.getString("taldevio_server_url", "") + "/sos/getcode.php?sh=" + str
    		+ "&ea=" + id + "&es=" + status + "&em=" + message
    		+ "&un=" + username + "&la=" + latS + "&lo=" + lonS;
    	
    	String mapUrl = "http://carsafe.example/SOS/";
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			// Everything travels in the query string, and the body written below is empty.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setChunkedStreamingMode(1024000); 
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");

			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.flush();
			dos.close();

			DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
			String resp = dis.readLine();
			dis.close();

			// A reply shorter than 13 characters, a null line or any network error ends in the
			// catch. That path links the raw coordinates instead, for example
			// "GPS/48.12346;11.58000".
			if (resp.length() < 13)
				throw new Exception();
			
			mapUrl += resp;
		} catch (Exception e) {
			mapUrl += "GPS/" + latS + ";" + lonS;
		}

		String sos_sms_contact_infos = prefs.getString("sos_sms_contact_infos", "");
        if (!sos_sms_contact_infos.equals("")) {
        	// The link comes first, then the stored text, separated by a space.
        	String sos_sms = mapUrl + " " + prefs.getString("sos_sms", Voyager.sosSmsDefault);
        	
        	// Numbers are split on the same separator that ContactsList joins them with.
        	String[] contactInfos = sos_sms_contact_infos.split("#-#-#");
        	for (int i = 0; i < contactInfos.length; i ++) {
        		sendSMS(contactInfos[i], sos_sms);
        	}
        }

        String sos_phone_call_number = prefs.getString("sos_phone_call_number", Voyager.sosPhoneCallNumberDefault);
        boolean sos_phone_call = prefs.getBoolean("sos_phone_call", Voyager.sosPhoneCallDefault);
        // ACTION_CALL dials at once rather than opening the dialer. An empty stored number falls
        // back to a fixed one.
        if (sos_phone_call) {
        	if (sos_phone_call_number.length() > 0)
        		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sos_phone_call_number)));
        	else
        		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:112")));
        }
	}
	
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			activateSOS();
		}

		/**
		 * Runs about once a second. The stored time feeds onSaveInstanceState, and the flag flips
		 * on each tick so the digits alternate between red and white.
		 */
		public void onTick(long millisUntilFinished) {
			remainingMillis = millisUntilFinished;
			
			if (redColor) {
				timeDisplay.setTextColor(Color.RED);
				redColor = false;
			} else {
				timeDisplay.setTextColor(Color.WHITE);
				redColor = true;
			}
			timeDisplay.setText(formatTime(millisUntilFinished));
		}
	}
	
	/**
	 * Called by the activate button and by onFinish. Zeroing remainingMillis and cancelling the
	 * timer first stops any further tick, and the screen finishes right after the worker thread
	 * starts, so the send runs on its own.
	 */
	public void activateSOS() {
		remainingMillis = 0;
		counter.cancel();

		timeDisplay.setText("00:00");
		timeDisplay.setTextColor(Color.RED);
		activeExpl.setText(R.string.sos_active_started);
		
		activateButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		
		if (soundPlayer != null)
			soundPlayer.stop();
		
		// The server request may not run on the main thread.
		new Thread(new Runnable() {
			public void run() {
				doInBackground();
			}
		}).start();
		finish();
	}
	
	public String formatTime(long millis) { 
		// Integer division drops partial seconds, and minutes wrap at 60. So 125,999 ms gives
		// "02:05", and 3,600,000 ms gives "00:00".
		long seconds = millis / 1000;
		long minutes = seconds / 60; 
		seconds     = seconds % 60;
		minutes     = minutes % 60; 

		String seconds_str = String.valueOf(seconds); 
		String minutes_str = String.valueOf(minutes); 

		if (seconds < 10) 
			seconds_str = "0" + seconds; 
		if (minutes < 10) 
			minutes_str = "0" + minutes; 
		String displayTime = minutes_str + ":" + seconds_str; 
		return displayTime; 
	}
	
	public String md5(String s) {
		// A fixed suffix is appended before hashing.
		String h4ck3d_akA_crypt3d = s+"<MD5_SALT_PLACEHOLDER>";
		
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input hashes in that
	        // encoding.
	        digest.update(h4ck3d_akA_crypt3d.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        // Two lowercase hex digits per byte give a 32-character string. If MD5 is unavailable,
	        // the caller gets an empty string.
	        for (int i=0;i<messageDigest.length;i++)
	            hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (DRApp)getApplication();
        if (DRApp.appVariant == -1) {
    		finish();
    		return;
        }
        
		Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	remainingMillis = extras.getLong("countdown_from");
        	double lat = extras.getDouble("lat");
        	double lon = extras.getDouble("lon");
        	
            // US symbols keep the decimal point a dot in every locale. The pattern has no required
            // integer digits and five fixed decimals, so 48.1234567 gives "48.12346" and 0.5 gives
            // ".50000".
            DecimalFormat df = new DecimalFormat("####.00000", DecimalFormatSymbols.getInstance(Locale.US));
        	latS = lat == 0.0 ? "0" : df.format(lat);
        	lonS = lon == 0.0 ? "0" : df.format(lon);
        }
        
        // The saved time overrides the extra, so a recreated screen continues from the last tick,
        // up to a second later than where it stopped.
        if (savedInstanceState != null)
        	remainingMillis = savedInstanceState.getLong("countdown_from");
        
		if (remainingMillis != 0) {
	        setContentView(R.layout.countdown);
	        
	        timeDisplay = (TextView) findViewById(R.id.timer);
	    	activeExpl = (TextView) findViewById(R.id.sos_active_expl);
	        
	        if (soundPlayer != null) {
	        	soundPlayer.setLooping(true);
	        	soundPlayer.start();
	        }
	        
	        activateButton = (Button) findViewById(R.id.activate_button);
	     	activateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activateSOS();
				}
	        });

	        cancelButton = (Button) findViewById(R.id.cancel_button);
	     	cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancelling the timer means onFinish never fires, so nothing is sent.
					counter.cancel();
					if (soundPlayer != null)
						soundPlayer.stop();
					
	        		finish();
				}
	        });
	     	
	     	// The one-second interval matches the mm:ss display and the color blink.
	     	counter = new MyCount(remainingMillis, 1000);
	     	counter.start();
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("countdown_from", remainingMillis);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotated screen starts its own timer from the saved time, and one left with back sends nothing.
		if (counter != null)
			counter.cancel();
	}
	
    public void onStart()
    {
       super.onStart();
       new FlurryAgent.Builder().build(this, DRApp.flurryKey);
       FlurryAgent.onStartSession(this);
       FlurryAgent.setReportLocation(false);
       ExceptionHandler.register(this, "http://www.carsafe.example/voyager/crashtrace.php");

       if (app.backgroundService != null)
    	   app.backgroundService.activityStarted();
       app.screenStarted = true;
    }
    
    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);

       // Uses the same shared screenStarted handshake as ContactsList: the stop is reported only
       // if the flag is already false.
       if (!app.screenStarted && app.backgroundService != null)
    	   app.backgroundService.activityStopped();
       app.screenStarted = false;

   	   // The sound stops only when the screen is really closing, not when it is merely hidden.
   	   if (isFinishing() && soundPlayer != null)
   		   soundPlayer.stop();
    }
}
