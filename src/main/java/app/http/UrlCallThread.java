/*
 * Fetches one URL on its own background thread and logs the request, then either the response text
 * or the error message; nothing is returned to the caller.
 */
package app.http;

import app.util.AppUtil;
import app.util.UploadHelper;

import java.net.MalformedURLException;

final class UrlCallThread extends Thread {

	final String url;

	UrlCallThread(String url) {
		super();
		this.url = url;
	}

	@Override
	public void run() {
		try {
			AppUtil.log("---callUrl: "+url);
            AppUtil.log("---callUrl response: "  + UploadHelper.fetchUrl(url));
		} catch (MalformedURLException e) {
			AppUtil.log("---callUrl MalformedURLException: "+e.getMessage());			
		} catch (Exception e) {
			AppUtil.log("---callUrl IOException: "+e.getMessage());
		}
	}
}
