/*
 * Posted to the main looper by CloudManager.showDialog; passes the two stored ids and
 * StringResources.OK to a SystemAlert built on the application context.
 */
package app.upload2;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.StringResources;
import com.taldevio.util.ui.SystemAlert;

class ShowDialogTask implements Runnable {
    final CloudManager owner;
    final int messageRes;
    final int titleRes;

    ShowDialogTask(CloudManager manager, int msg, int title) {
        owner = manager;
        messageRes = msg;
        titleRes = title;
    }

    @Override
    public void run() {
        new SystemAlert(DRApp.getAppContext(), true).showAlert(messageRes, titleRes,
                StringResources.OK, -1, -1);
    }
}
