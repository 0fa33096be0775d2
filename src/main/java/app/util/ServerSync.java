package app.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.taldevio.lib.DRApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the vendor's server (the taldevio_server_url setting) for the user's overlay credits,
 * telling it of a purchase (itemId, currency) when there is one. The answer goes to the handler:
 * what -1 no connection, -2 a message of the server (String), 0 a SyncResult.
 */
public class ServerSync {

    public static class SyncResult {
        /** The file the credits are wanted for (0 for none) and its path. */
        public final long fileId;
        public final String fileName;
        /** Credits: a number, a date (yyyy-MM-dd) while a month pass runs, -1 bad login. */
        public final String response;

        SyncResult(long fileId, String fileName, String response) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.response = response;
        }
    }

    public static void startSync(final Handler handler, final String user, final String pass, final String itemId,
                                 final String currency, final long fileId, final String srcPath) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DRApp.getAppContext());
        new Thread("server sync") {
            @Override
            public void run() {
                String answer;
                try {
                    String url = prefs.getString("taldevio_server_url", "") + "/app/sync.php?u=" + encode(user)
                            + "&p=" + encode(AppUtil.appendRandomHex(AppUtil.md5(pass)));
                    if (itemId != null) {
                        url += "&item=" + encode(itemId) + "&cur=" + encode(currency);
                    }
                    answer = UploadHelper.fetchUrl(url).trim();
                } catch (IOException e) {
                    AppUtil.log("server sync: " + e.getMessage());
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(-1));
                    }
                    return;
                }
                AppUtil.log("server sync: " + answer);
                if (handler == null) {
                    return;
                }
                if (answer.matches("-?\\d+|\\d{4}-\\d\\d-\\d\\d")) {
                    handler.sendMessage(handler.obtainMessage(0, new SyncResult(fileId, srcPath, answer)));
                } else {
                    handler.sendMessage(handler.obtainMessage(-2, answer));
                }
            }
        }.start();
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
