/*
 * Shows one of several fixed info screens, chosen by the "id" intent extra. It fills a main text
 * view and a trailing text view from string resources and reports the screen name to Firebase
 * Analytics. Some screens reveal a rate button. The ad-related screens may load a banner, and
 * onPause, onResume and onDestroy then forward to it. onStart and onStop use the application's
 * screenStarted flag to tell the background service when screens become visible or stop. After the
 * texts are set, web addresses in the main text become links whenever the chosen branch enabled
 * linking.
 */
package com.taldevio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldevio.lib.AdUtils;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.MessageFormat;

import app.util.UploadHelper;

public class DisplayMsg extends Activity {

	/**
	 * Default shared preferences, read for show_ads, serial_nr, the overlay-seen keys and the ad
	 * network choice.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private DRApp app;
	/**
	 * Stays null unless showAdBanner created a banner, so every lifecycle callback checks it
	 * before forwarding pause, resume or destroy.
	 */
	private com.google.android.gms.ads.AdView adView;
	private Button rateButton;
	
	/**
	 * Reveals the layout's rate button and gives its click listener the screenCode, so the
	 * listener knows which screen the tap came from.
	 */
	private void showRateButton(final String screenCode) {
		rateButton.setVisibility(View.VISIBLE);
		rateButton.setOnClickListener(new RateButtonListener(this, screenCode));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String messageId = intent.getStringExtra("id");
		// Without an id there is nothing to show, so the screen closes before any layout is set.
		if (messageId == null) {
			finish();
			return;
		}
		

		app = (DRApp) getApplication();
		// An appVariant of -1 closes the screen at once. Otherwise the variant later selects which
		// address the About text receives.
		if (DRApp.appVariant == -1) {
			finish();
			return;
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		
		setContentView(R.layout.display_msg);
		TextView textView = (TextView) findViewById(ViewIds.msg_text);
		TextView textView_End = (TextView) findViewById(ViewIds.msg_text_end);
		rateButton = (Button) findViewById(ViewIds.rate_button);
		
		boolean linkEnabled = false;

		// Ids are tested in this order. Any id not listed falls through to the last branch, which
		// shows the special_msg extra.
		if (messageId.equals("about")) {
			setTitle(getText(StringResources.About) + " (" + DRApp.getAppVersionName() +")");
			textView_End.setText(StringResources.About_text_end);
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "About", null);
			
			// Each variant fills the same About_text pattern with a different address as argument
			// {0}. Variants 1, 4 and 6, and any unlisted variant, also show the rate button.
			switch (DRApp.appVariant) {
			case 1: 		case 4:	{
					textView
							.setText(MessageFormat.format(
									getString(StringResources.About_text),
									"https://www.vendor.example/app/"));
					showRateButton("rate_about");
					break;
				}
			case 2:
				textView.setText(MessageFormat.format(
						getString(StringResources.About_text),
						"http://tracking.vendor.example"));
				break;
			case 3:
				textView.setText(MessageFormat.format(
						getString(StringResources.About_text),
						"http://www.partner-one.example"));
				break;
			case 5:
				textView.setText(MessageFormat.format(
						getString(StringResources.About_text),
						"http://www.partner-two.example"));
				break;
			case 6:
				textView.setText(MessageFormat.format(
						getString(StringResources.About_text),
						"http://partner-three.example"));
				showRateButton("rate_about");
				break;
			case 7:
				textView.setText(MessageFormat.format(
						getString(StringResources.About_text),
						"https://www.partner-four.example/device/?DVR"));
				break;
			default:  {
				textView
						.setText(MessageFormat.format(
								getString(StringResources.About_text),
								"https://www.vendor.example/app/"));
				showRateButton("rate_about");
				break;
			}
			}
			linkEnabled = true;
		} else
		if (messageId.equals("news")) {
			setTitle(getText(StringResources.Version_news));
			textView.setText(StringResources.Version_news_changelog);
			textView_End.setVisibility(View.GONE);
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "News", null);
			showRateButton("rate_news");
		} else
		if (messageId.equals("issues")) {
			setTitle(getText(StringResources.Issues));
			textView.setText(MessageFormat.format(
					getString(StringResources.Issues_text),
					"https://www.vendor.example/app/stats.php",
					"https://www.vendor.example/app/m/issues",
					"https://www.vendor.example/app/m/comments",
					"https://www.vendor.example/app/m/download"));
			textView_End.setText(StringResources.Issues_text_end);
			linkEnabled = true;
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "Issues", null);
		} else
		if (messageId.equals("ovrl_answer")) {
			setTitle(getText(StringResources.Ovrl_question));
			// If either overlay-seen key exists, the longer answer pattern is used, which takes an
			// extra store address before the shared overlay label and address.
			if (prefs.contains("dro_1_seen")  || prefs.contains("dro_2_seen")  ) {
				textView.setText(MessageFormat.format(
						getString(StringResources.Ovrl_answer_dro),
						"http://play.google.com/store/apps/details?id=com.example.overlays",
						getString(StringResources.Ff_file_cm_overlay)	,
						"https://www.vendor.example/overlays/" 
					)
				);
			} else {
				textView.setText(MessageFormat.format(
						getString(StringResources.Ovrl_answer),
						getString(StringResources.Ff_file_cm_overlay)	,
						"https://www.vendor.example/overlays/" 
					)
				);
			}
			textView_End.setVisibility(View.GONE);
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "Ovrl question", null);
			linkEnabled = true;
		} else
		if (messageId.equals("visib_rules")) {
			setTitle(getText(StringResources.Visib_rules));
			textView.setText(MessageFormat.format(
					getString(StringResources.Visib_rules_answer),
					"https://www.vendor.example/app/m/upload_limits"));
			textView_End.setVisibility(View.GONE);
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "Server visib", null);
			linkEnabled = true;
		} else
		if (messageId.equals("why_ads")) {
			setTitle(getText(StringResources.Why_ads));
			// show_ads defaults to true when never set. The banner additionally needs
			// UploadHelper.isOnline(true) to report a connection.
			if (prefs.getBoolean("show_ads", true)) {
				textView.setText(StringResources.Ads_answer);
			} else {
				textView.setText(StringResources.Ads_answer_no);
			}
			textView_End.setText(StringResources.Ads_answer_end);
			if (prefs.getBoolean("show_ads", true) && UploadHelper.isOnline(true))
				showAdBanner();  
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "Why ads", null);
			linkEnabled = true;
		} else
		if (messageId.equals("why_donate")) {
			// Same content as why_ads. Only the title and the analytics screen name differ.
			setTitle(getText(StringResources.Why_donate));
			if (prefs.getBoolean("show_ads", true)) {
				textView.setText(StringResources.Ads_answer);	
			} else {
				textView.setText(StringResources.Ads_answer_no);
			}
			textView_End.setText(StringResources.Ads_answer_end);
			if (prefs.getBoolean("show_ads", true) && UploadHelper.isOnline(true))
				showAdBanner();   	
			FirebaseAnalytics.getInstance(this).setCurrentScreen( this, "Why donate", null);
			linkEnabled = true;
		} else
		if (messageId.equals("serial")) {
			// Only the title carries content here: the stored serial number is formatted into it,
			// and both text views are hidden.
			String serial = prefs.getString("serial_nr","");
			setTitle( MessageFormat.format(getString(StringResources.Serial_number), serial));
			textView.setVisibility(View.GONE);
			textView_End.setVisibility(View.GONE);
			linkEnabled = true;

		} else {
			// Fallback for any other id: the special_msg extra is shown as plain text under a
			// generic title.
			setTitle(getText(StringResources.Special_msg));
			Intent specialMsg = getIntent();
			String msgId = specialMsg.getStringExtra("special_msg");
			textView.setText(msgId);
			textView_End.setVisibility(View.GONE);
			linkEnabled = true;
		}
		
		// Only the main text view is scanned for links, never the end view. A NullPointerException
		// from Linkify is printed and ignored, so the screen still opens.
		if (linkEnabled) {
			try {
				Linkify.addLinks( textView, Linkify.WEB_URLS);
			} catch (NullPointerException e) {e.printStackTrace(); }
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down. The pause and resume callbacks
		// below follow the same null check.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The background service is notified only when the application currently holds one.
		if (app.backgroundService != null)
			app.backgroundService.activityStarted();

		// The flag is true from here until onStop. backgroundService.activityStopped() runs there only if
		// something cleared the flag while the screen was visible.
		app.screenStarted = true;
	}  

	
	@Override
	protected void onStop() {
		super.onStop();
   		// super.onStop runs before the check. The flag is reset afterwards either way, so it reads
   		// false until the next onStart sets it.
   		if (!app.screenStarted && (app.backgroundService != null)) app.backgroundService.activityStopped();
		app.screenStarted = false;
	}


	/**
	 * Makes the ad container visible, then creates and loads a banner only when
	 * adspace_dialog_network is 0, its default. Any other value leaves the container visible but
	 * empty.
	 */
	private void showAdBanner() {
		RelativeLayout l = (RelativeLayout) findViewById(ViewIds.ad_layout);
		l.setVisibility(View.VISIBLE);
		boolean otherNetwork = prefs.getInt("adspace_dialog_network", 0) != 0;
		if (!otherNetwork) {

				// Banner ad
				adView = AdUtils.createBannerAd(this, "ca-app-pub-0000000000000000/0000000000");
				// The listener is attached before loadAd, so it receives the outcome of this
				// request.
				adView.setAdListener(new AdLoadedListener(this));

				l.addView(adView);

				// The ad request is built from the latitude and longitude stored on the
				// application object.
				adView.loadAd( AdUtils.createAdRequest( app.latitude, app.longitude ));

		}
	}
	

}
