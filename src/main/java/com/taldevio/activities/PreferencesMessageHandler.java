package com.taldevio.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import app.util.ServerSync;

import com.taldevio.lib.StringResources;

class PreferencesMessageHandler extends Handler {
    private final Preferences preferences;

    PreferencesMessageHandler(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A what of -1 means a connection error, -2 carries a message string, and 0 carries a
     * SyncResult. Other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1:
                // Any exception from cancelling the progress dialog is swallowed so the error
                // toast still shows.
                try {
                    this.preferences.progressDialog.cancel();
                } catch (Exception e) {
                }
                Toast t = Toast.makeText(this.preferences, StringResources.Conn_error, Toast.LENGTH_LONG);
                t.show();
                return;
            case -2:
                Intent i = new Intent(this.preferences, DisplayMsg.class);
                i.putExtra("id", "special");
                i.putExtra("special_msg", (String) msg.obj);
                this.preferences.startActivity(i);
                return;
            case 0:
                try {
                    this.preferences.progressDialog.cancel();
                } catch (Exception e2) {
                }
                // The raw response is saved before it is checked, so "-1" is stored too. The
                // summary then shows invalid login instead of credits.
                ServerSync.SyncResult result = (ServerSync.SyncResult) msg.obj;
                this.preferences.prefsEditor.putString("ovrl_credits", result.response);
                this.preferences.prefsEditor.commit();
                PreferenceScreen creditsPref = (PreferenceScreen) this.preferences.findPreference("ovrl_credits");
                if (result.response.equals("-1")) {
                    creditsPref.setSummary(this.preferences.getText(StringResources.invalid_login));
                    return;
                } else {
                    creditsPref.setSummary(this.preferences.formatCredits(result.response));
                    return;
                }
            default:
                return;
        }
    }
}
