/*
 * Looks up the device's public IP on a background thread, then logs a "PiratedCopy" analytics
 * event carrying that IP and the reason passed as the first execute argument.
 */
package app.upload;

import android.os.AsyncTask;

import app.util.EventLogger;
import app.util.UploadHelper;

import java.util.HashMap;

public class PiracyReportTask extends AsyncTask<String, Void, String> {

    private String reason;

    @Override
    protected String doInBackground(String... params) {

        // Kept in a field because onPostExecute receives only the IP.
        reason = params[0];

        return UploadHelper.fetchPublicIp();
    }

    @Override
    protected void onPostExecute(String result) {

        sendReport(reason, result);
    }

    private void sendReport(String reportReason, String ip) {

        HashMap<String, String> data = new HashMap<>();
        data.put("Reason", reportReason);
        data.put("IP", ip);
        EventLogger.logEventWithParams("PiratedCopy", data);
    }
}
