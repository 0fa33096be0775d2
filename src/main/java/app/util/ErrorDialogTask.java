/*
 * Runnable that DocumentCheckTask posts to the main looper; when run it shows a SystemAlert with
 * the Error title, the Retain_problems message and an OK button.
 */
package app.util;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SystemAlert;

class ErrorDialogTask implements Runnable {
	final DocumentCheckTask owner;
	
	ErrorDialogTask(DocumentCheckTask documentCheckTask) {
		owner = documentCheckTask;
	}

	@Override
	public void run() {
		SystemAlert alert = new SystemAlert(DRApp.getAppContext(), true);
		alert.showAlert(StringResources.Error, StringResources.Retain_problems, StringResources.OK, -1, -1);
	}
}
