/*
 * Runs on a thread started by CloudManager.logout: it asks the service to log out, then clears the
 * stored auth even when logout threw.
 */
package app.upload2;

import app.util.AppUtil;

class LogoutTask implements Runnable {
    final CloudManager owner;

    LogoutTask(CloudManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        AppUtil.log(owner.serviceName + " logout");
        try {
            owner.cloudStorage.logout();
        } catch (Exception e) {
            AppUtil.log(owner.serviceName + " logout failed: " + e.getMessage());
            e.printStackTrace();
        }
        owner.saveAuth(true);
    }
}
