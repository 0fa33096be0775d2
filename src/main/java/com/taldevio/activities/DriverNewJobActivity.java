package com.taldevio.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.taldevio.lib.StringResources;
import com.taldevio.lib.ViewIds;
import com.taldevio.services.BckgrService;

/**
 * Shows an incoming job with a timed decision. The screen closes on accept, reject, up navigation,
 * or when the countdown expires.
 */
public class DriverNewJobActivity extends AppCompatActivity {
    DRApp app;
    String pickupAddress = "";
    String dropoffAddress = "";
    TextView decisionTimeView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set only by startCountdown and cleared by cancelCountdown.
     */
    private CountDownTimer countdownTimer = null;
    private long countdownDeadline = 0L;

    public void onClickAccept(View v) {
        finish();
    }

    public void onClickReject(View v) {
        finish();
    }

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
        setContentView(R.layout.driver_newjob_activity);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringResources.driver_new_job);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        TextView passengerName = (TextView) findViewById(ViewIds.passenger_name);

        CardView pickupCard = (CardView) findViewById(ViewIds.pickup_card);
        TextView pickupAddress = (TextView) findViewById(ViewIds.pickup_address);
        TextView pickupDate = (TextView) findViewById(ViewIds.pickup_date);
        TextView pickupTime = (TextView) findViewById(ViewIds.pickup_time);

        CardView dropoffCard = (CardView) findViewById(ViewIds.dropoff_card);
        TextView dropoffAddress = (TextView) findViewById(ViewIds.dropoff_address);
        TextView dropoffDate = (TextView) findViewById(ViewIds.dropoff_date);
        TextView dropoffTime = (TextView) findViewById(ViewIds.dropoff_time);

        this.decisionTimeView = (TextView) findViewById(ViewIds.decision_time);

        // 8 = Paint.UNDERLINE_TEXT_FLAG
        pickupAddress.setPaintFlags(pickupAddress.getPaintFlags() | 8);
        dropoffAddress.setPaintFlags(dropoffAddress.getPaintFlags() | 8);


        // Kept in fields because the card click listeners read them when tapped.
        this.pickupAddress = "Stansted Airport";
        this.dropoffAddress = "10 Sample Road, Exampleville, AB1 2CD";

        passengerName.setText("Passenger Name (3)");
        pickupAddress.setText(this.pickupAddress);
        pickupDate.setText("15 Sep 2017 (today)");
        pickupTime.setText("23:30");
        dropoffAddress.setText(this.dropoffAddress);
        dropoffDate.setText("16 Sep 2017 (tomorrow)");
        dropoffTime.setText("01:30");

        pickupCard.setOnClickListener(new PickupCardClickListener(this));
        dropoffCard.setOnClickListener(new SecondCardClickListener(this));

        // The decision window is 180000 ms, three minutes, ticking every 1000 ms.
        startCountdown(180000L);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the call still reaches super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.countdownTimer == null && this.countdownDeadline > 0L) {
            startCountdown(Math.max(0L, this.countdownDeadline - SystemClock.elapsedRealtime()));
        }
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

    /**
     * Cancels any running timer first so two never tick onto decisionTimeView.
     */
    private void startCountdown(long timeoutMillis) {
        cancelCountdown();
        this.countdownDeadline = SystemClock.elapsedRealtime() + timeoutMillis;
        this.countdownTimer = new DecisionCountdownTimer(this, timeoutMillis, 1000);
        this.countdownTimer.start();
    }

    /**
     * Nulling the field lets repeated calls do nothing, as from onPause after a cancel.
     */
    private void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }
}
