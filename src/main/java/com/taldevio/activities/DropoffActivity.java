/*
 * Shows a driver's drop-off screen with a toolbar and up button, a passenger line, an underlined
 * address, a duration and a swipe strip. Tapping the address card opens a map through
 * DropoffCardClickListener, which reads the address field and the app's coordinates. A right
 * swipe, handled by SwipeToConfirmListener, writes through the editor field and closes the screen.
 * onStart and onStop report to the app's background service and share the app-wide screenStarted
 * flag with the other screens.
 */
package com.taldevio.activities;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;

public class DropoffActivity extends AppCompatActivity {
	DRApp app;
	
	private SharedPreferences preferences;
	SharedPreferences.Editor editor;
	String address = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (DRApp) getApplication();
		// An appVariant of -1 closes the activity before any layout is set, and the early return
		// keeps the rest of onCreate from running.
		if (DRApp.appVariant == -1)
		{
			this.finish();
			return;
		}
		
		setContentView(R.layout.driver_dropoff_activity);
		
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is kept in a field because SwipeToConfirmListener writes driver_in_job
        // through it.
        editor = preferences.edit();
		
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
  		setSupportActionBar(toolbar);
  		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null)
		{
    		actionBar.setTitle(StringResources.driver_proceed_dropoff);
    		actionBar.setDisplayHomeAsUpEnabled(true);
    		actionBar.setDisplayShowHomeEnabled(true);
		}
		
    	TextView passengerName = (TextView)findViewById(ViewIds.passenger_name);
		CardView dropoffCard = (CardView)findViewById(ViewIds.dropoff_card);
    	TextView dropoffAddress = (TextView)findViewById(ViewIds.dropoff_address);
    	TextView dropoffDuration = (TextView)findViewById(ViewIds.dropoff_duration);
    	TextView swipeText = (TextView)findViewById(ViewIds.swipe_text);
    	LinearLayout rootLayout = (LinearLayout)findViewById(ViewIds.swipe_layout);
    	
   		// The touch listener sits on the swipe layout, but swipeText is the view it animates out
   		// on a right swipe.
   		rootLayout.setOnTouchListener(new SwipeToConfirmListener(this, this, true, swipeText));
   		dropoffAddress.setPaintFlags(dropoffAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
   		
   		// address is kept in a field because the card's click listener reads it when opening the
   		// map.
   		address = "1 Sample Street, Exampletown, ZZ1 1ZZ";
   		passengerName.setText("Passenger Name (3)");
   		dropoffAddress.setText(address);
   		dropoffDuration.setText("01:30");
   		dropoffCard.setOnClickListener(new DropoffCardClickListener(this));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// The animation is set right after finish so that it applies to this closing
			// transition. With no break, the home case still reaches super.onOptionsItemSelected.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        if (app.backgroundService != null)
        	app.backgroundService.activityStarted();
        // The next screen's onStart runs before the left screen's onStop, so this flag tells that
        // onStop another screen has taken over.
        app.screenStarted = true;
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	
    	// activityStopped runs only if no other activity started since this one did; the flag is then
    	// reset for the next hand-off.
    	if (!app.screenStarted && app.backgroundService != null)
 			app.backgroundService.activityStopped();
    	app.screenStarted = false;
    }

}
