/*
 * Runs on a thread started by CloudManager.initAuth. It stores the given preference value, then
 * asks the service for the user login. A non-empty login saves the service's auth state; an empty
 * login or an exception writes back the previous value.
 */
package app.upload2;

import android.text.TextUtils;

import app.util.AppUtil;

class InitAuthTask implements Runnable {
    final CloudManager owner;
    final String prefKey;
    final String prefValue;

    InitAuthTask(CloudManager manager, String key, String value) {
        owner = manager;
        prefKey = key;
        prefValue = value;
    }

    @Override
    public void run() {
        // Because of the empty default, a key that was absent before is restored as an empty
        // string, not removed.
        String previousPrefVal = owner.prefs.getString(prefKey, "");
        AppUtil.log("initAuth previousPrefVal: " + previousPrefVal);
        try {
            owner.prefsEditor.putString(prefKey, prefValue).apply();
            AppUtil.log("initAuth currentPrefVal: " + prefValue);

            String res = owner.cloudStorage.getUserLogin();
            if (!TextUtils.isEmpty(res)) {
                AppUtil.log("initAuth success");
                owner.saveAuth(false);
            } else {
                AppUtil.log(owner.serviceName + " empty login");
                owner.prefsEditor.putString(prefKey, previousPrefVal).apply();
            }
        } catch (Exception e) {
            AppUtil.log(owner.serviceName + " login failed: " + e.getMessage());
            e.printStackTrace();
            owner.prefsEditor.putString(prefKey, previousPrefVal).apply();
        }
    }
}
