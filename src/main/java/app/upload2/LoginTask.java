/*
 * Runs on a thread started by CloudManager.login. A non-empty user login from the service counts
 * as success and persists the service's serialized auth state. An empty login or an exception is
 * only logged.
 */
package app.upload2;

import android.text.TextUtils;

import app.util.AppUtil;

class LoginTask implements Runnable {
    final CloudManager owner;

    LoginTask(CloudManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        AppUtil.log(owner.serviceName + " login");
        try {
            String res = owner.cloudStorage.getUserLogin();
            if (!TextUtils.isEmpty(res)) {
                AppUtil.log("login success");
                owner.saveAuth(false);
            } else {
                AppUtil.log(owner.serviceName + " empty login");
            }
        } catch (Exception e) {
            AppUtil.log(owner.serviceName + " login failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
