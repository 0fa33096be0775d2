package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.AppUtil;
import app.util.UploadHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The vendor's server side of purchases: its web pages for the user's account, the purchase
 * notices and the paid check. The server's address is the taldevio_server_url setting.
 */
public class PurchaseTools {

    /** The vendor's account page, logged in; suffix adds parameters such as "&r=files". */
    public static String buildUrl(SharedPreferences prefs, String suffix) {
        return prefs.getString("taldevio_server_url", "") + "/app/m/account?" + loginQuery(prefs) + suffix;
    }

    /** The vendor's login page with the user's login filled in. */
    public static String buildLoginUrl(SharedPreferences prefs, String suffix) {
        return prefs.getString("taldevio_server_url", "") + "/app/m/login?" + loginQuery(prefs) + suffix;
    }

    /**
     * Tells the server of a purchase (data is Play's purchase JSON). Notices wait in the
     * purchase_notify setting, one a line, until the server has taken them; empty data just
     * sends those that wait.
     */
    public static void notifyPurchase(Context context, String data, String sku, String currency) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (data.length() > 0) {
            String notice = "&data=" + encode(data) + "&sku=" + encode(sku) + "&cur=" + encode(currency);
            synchronized (PurchaseTools.class) {
                String waiting = prefs.getString("purchase_notify", "");
                prefs.edit().putString("purchase_notify", waiting.length() > 0 ? waiting + "\n" + notice : notice).commit();
            }
        }
        final String waiting = prefs.getString("purchase_notify", "");
        if (waiting.length() == 0) {
            return;
        }
        new Thread("purchase notice") {
            @Override
            public void run() {
                for (String notice : waiting.split("\n")) {
                    try {
                        String answer = UploadHelper.fetchUrl(prefs.getString("taldevio_server_url", "")
                                + "/app/purchase.php?" + loginQuery(prefs) + notice);
                        if (!"0".equals(answer)) {
                            AppUtil.log("purchase notice refused: " + answer);
                            continue;
                        }
                    } catch (IOException e) {
                        AppUtil.log("purchase notice: " + e.getMessage());
                        continue;
                    }
                    synchronized (PurchaseTools.class) {
                        String left = ("\n" + prefs.getString("purchase_notify", "") + "\n").replace("\n" + notice + "\n", "\n").trim();
                        if (left.length() > 0) {
                            prefs.edit().putString("purchase_notify", left).commit();
                        } else {
                            prefs.edit().remove("purchase_notify").commit();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the server whether the user's account has paid; if so the ads go off (show_ads).
     */
    public static void verifyPurchase(Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        new Thread("paid check") {
            @Override
            public void run() {
                try {
                    String answer = UploadHelper.fetchUrl(prefs.getString("taldevio_server_url", "")
                            + "/app/paid.php?" + loginQuery(prefs));
                    if ("1".equals(answer)) {
                        prefs.edit().putBoolean("show_ads", false).commit();
                    }
                } catch (IOException e) {
                    AppUtil.log("paid check: " + e.getMessage());
                }
            }
        }.start();
    }

    /** The user's login as the server takes it: the name and the password's MD5 with random hex after it. */
    private static String loginQuery(SharedPreferences prefs) {
        return "u=" + encode(prefs.getString("taldevio_username", ""))
                + "&p=" + AppUtil.appendRandomHex(AppUtil.md5(prefs.getString("taldevio_password", "")));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
