/*
 * Starts a new background thread for every URL fetch and returns at once; the app lifecycle hooks
 * here do nothing.
 */
package app.http;

import com.taldevio.lib.DRApp;

public class UrlRequests {

	public static void fetchUrl(String url) {
		new UrlCallThread(url).start();
	}

	public static void onAppCreate(DRApp drapp) {
	}

	public static void onAppMessage(DRApp drapp, String msg) {
	}

	public static void onAppPause(DRApp drapp) {
	}

}
