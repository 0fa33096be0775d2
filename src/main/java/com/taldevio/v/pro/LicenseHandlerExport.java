package com.taldevio.v.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Random;

public class LicenseHandlerExport {
    
	public final static boolean releaseBuild = false;
	public static final String TAG = "AMP";
	
	//how many attempts to check for license online to let the user continue without being licensed
	private static int unlicensedRunsAllowed = 1;
	private static int checkInterval = 1000;
	
	private final byte[] SALT = new byte[20];
	
    private final Context context;
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    
    private final LicenseCheckerInterface licenseCheckerInterface;
    
    public LicenseHandlerExport(Context context, LicenseCheckerInterface licenseCheckerInterface){
    	this.context = context;
    	this.licenseCheckerInterface = licenseCheckerInterface;
    	Random random = new Random();
        // The seed is the milliseconds since boot, so the salt depends on when the instance is
        // created.
        random.setSeed(SystemClock.elapsedRealtime());
        random.nextBytes(SALT);
    }
    
    /**
     * Receives the checker's result. licenseError gets the library's error code unchanged.
     */
    public interface LicenseCheckerInterface{
    	public void licenseAccepted();
    	public void licenseDenied();
    	public void licenseError(int responseCode);
    }
    
    /**
     * How many times without being able to check for licenseactivation remains for the user to continue without being licensed
     */
    public static int getUnlicensedRunsRemaining(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	int current = prefs.getInt("unlicensedRunsCount", 0);
    	// With unlicensedRunsAllowed at 1 and no stored count, this gives 1 - 0 + 1 = 2, the
    	// number of calls shouldContinueUnlicensed will still accept.
    	return (unlicensedRunsAllowed - current + 1);
    }
    
    public static void resetUnlicensedRuns(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt("unlicensedRunsCount", 0);
        // commit writes synchronously, so a read right after this sees 0.
        editor.commit();
    }
    
    /**
     * This method should be called after verifying successfully with the license server.
     * Sets the number of runs since last server check equal to 0
     */
    public static void resetrunsSinceLastCheck(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("runsSinceLastCheck", 0);
        editor.commit();
    }
    
    public static boolean shouldCheckForLicense(Context context){
    	return true;
    }
    
    /**
     * Should continue without license validated from Google License Server
     * This allows the user to run unlicensedRunsAllowed + 1 times before denying
     */
    public static boolean shouldContinueUnlicensed(Context context){
    	boolean allow = false;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	int current = prefs.getInt("unlicensedRunsCount", 0);
    	SharedPreferences.Editor editor = prefs.edit();
        // The count is incremented and committed before the decision, so every call counts as a
        // run, whether it is allowed or refused.
        editor.putInt("unlicensedRunsCount", current + 1);
        editor.commit();
        Log.i(TAG, "unlicensedRunsCount " + String.valueOf(current));
        // The pre-increment count is compared. With an allowance of 1, counts 0 and 1 are excused
        // and the third call (count 2) is refused.
        if(current > unlicensedRunsAllowed){
	    	Log.i(TAG, "shouldNOTexcuse");
	    	allow = false;
	    	
		} else {
			Log.i(TAG, "shouldexcuse");
			allow = true;
		}
		return allow;
    }
    
    public void checkLicense() {
    	String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
       
        // Each call creates a new callback and a new checker, replacing any earlier ones held in
        // the fields.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        //construct the LicenseChecker with a Policy
        mChecker = new LicenseChecker(context, new ServerManagedPolicy(context,
                new AESObfuscator(SALT, context.getPackageName(), ANDROID_ID)),
                "YOUR_BASE64_LICENSE_PUBLIC_KEY");
        // The result arrives later on MyLicenseCheckerCallback, not as a return value.
        mChecker.checkAccess(mLicenseCheckerCallback);

    }
    
    public void destroyChecker(){
    	// mChecker is only assigned in checkLicense, so this must be called after it.
    	mChecker.onDestroy();
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int reason) {
        	// A granted license clears both counters before the listener is told, so later runs
        	// that cannot reach the server get the full allowance again.
        	resetrunsSinceLastCheck(context);
        	resetUnlicensedRuns(context);
			Log.i(TAG, "allowed");
            licenseCheckerInterface.licenseAccepted();
        }
        @Override
        public void dontAllow(int reason) {
        	// Denial and errors leave the preference counters as they are.
        	Log.i(TAG, "denied");
            licenseCheckerInterface.licenseDenied();
        }
		@Override
		public void applicationError(int errorCode) {
			Log.i(TAG, "error " + String.valueOf(errorCode));
			licenseCheckerInterface.licenseError(errorCode);
		}
    }    
}
