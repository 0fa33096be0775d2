package com.taldevio.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import android.view.MenuItem;
import android.widget.TextView;

import com.taldevio.lib.R;
import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.services.BckgrService;

/**
 * Shows the accepted job before pickup. A right swipe marks the driver as in a job, opens the map
 * to pickup, and closes the screen.
 */
public class DriverPickupActivity extends AppCompatActivity {
    DRApp app;
    String pickupAddress = "";
    String dropoffAddress = "";
    /**
     * Package-visible because SwipeTouchListener commits the in-job flag through it.
     */
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (DRApp) getApplication();
        // An appVariant of -1 closes the screen before any layout is set, and the rest of onCreate
        // is skipped.
        if (DRApp.appVariant == -1) {
            finish();
            return;
        }
        setContentView(R.layout.driver_pickup_activity);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringResources.driver_proceed_pickup);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        TextView passengerName = (TextView) findViewById(ViewIds.passenger_name);

        CardView pickupCard = (CardView) findViewById(ViewIds.pickup_card);
        TextView pickupAddress = (TextView) findViewById(ViewIds.pickup_address);
        TextView pickupDate = (TextView) findViewById(ViewIds.pickup_date);
        TextView pickupTime = (TextView) findViewById(ViewIds.pickup_time);
        TextView pickupRemaining = (TextView) findViewById(ViewIds.pickup_remaining);

        CardView dropoffCard = (CardView) findViewById(ViewIds.dropoff_card);
        TextView dropoffAddress = (TextView) findViewById(ViewIds.dropoff_address);
        TextView dropoffDate = (TextView) findViewById(ViewIds.dropoff_date);
        TextView dropoffTime = (TextView) findViewById(ViewIds.dropoff_time);

        TextView swipeText = (TextView) findViewById(ViewIds.swipe_text);
        // The swipe listener gets this activity both as owner and as context.
        findViewById(ViewIds.swipe_layout).setOnTouchListener(new SwipeTouchListener(this, this, true, swipeText));

        // 8 = Paint.UNDERLINE_TEXT_FLAG
        pickupAddress.setPaintFlags(pickupAddress.getPaintFlags() | 8);
        dropoffAddress.setPaintFlags(dropoffAddress.getPaintFlags() | 8);

        // Kept in fields because the swipe and card listeners read them when used.
        this.pickupAddress = "Stansted Airport";
        this.dropoffAddress = "10 Sample Road, Exampleville, AB1 2CD";

        passengerName.setText("Passenger Name (3)");
        pickupAddress.setText(this.pickupAddress);
        pickupDate.setText("15 Sep 2017 (today)");
        pickupTime.setText("23:30");
        pickupRemaining.setText("1:01:05");
        dropoffAddress.setText(this.dropoffAddress);
        dropoffDate.setText("16 Sep 2017 (tomorrow)");
        dropoffTime.setText("01:30");

        pickupCard.setOnClickListener(new PickupCardClickListener2(this));
        dropoffCard.setOnClickListener(new DropoffCardClickListener2(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // overridePendingTransition must directly follow finish() to animate this exit.
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the start to the background service when one exists, then sets screenStarted.
        BckgrService service2 = this.app.backgroundService;
        if (service2 != null) {
            service2.activityStarted();
        }
        this.app.screenStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();


        // The service is told only when screenStarted was already false before this stop. The
        // flag is cleared either way.
        if (!this.app.screenStarted) {
            BckgrService service = this.app.backgroundService;
            if (service != null) {
                service.activityStopped();
            }
        }
        this.app.screenStarted = false;
    }
}
