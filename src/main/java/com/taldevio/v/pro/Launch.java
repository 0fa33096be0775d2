/*
 * Serves as the entry activity, which holds the user at two checks before moving on to another
 * screen. onCreate first calls verifySignature. That method rebuilds a reference char array, sums
 * it and the app's first signing certificate, and returns false after sending a report when the
 * scrambled sums differ. If the signature passes, a "license_accepted" flag is read from
 * EncryptedPreferences. If the flag is set, openNextScreen runs at once; otherwise a
 * LicenseChecker is started with this activity as its listener. Its callbacks either store the
 * flag and continue or show a failure toast, and onDestroy stops any check still running.
 */
package com.taldevio.v.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import app.upload.PiracyReportTask;
import app.util.EncryptedPreferences;

import com.taldevio.activities.IntroActivity;
import com.taldevio.activities.Voyager;

/**
 * Implements LicenseChecker.ResultListener so that the checker created in onCreate reports back
 * through onAllowed, onDenied or onError on this same instance.
 */
public class Launch extends Activity implements LicenseChecker.ResultListener {

    // Compares a checksum of the decoded reference data with one of the app's signing certificate.
    public static boolean verifySignature(Context ctx)
    {
        try
        {
            char[] pwdChars = "dsfhsjete.vjobf9()-34".toCharArray();
            // The array is stored reversed and masked, and the two loops below restore it in
            // place, so it only holds comparable values after both have run.
            char[] dataChars = { '\u9ef5', '\u9e96', '\u9eb4', '\u9edd', '\u9ebd', '\u9ed4', '\u9e89', '\u9ef3', '\u9e99',
                    '\u9e82', '\u9e99', '\u9ee9', '\u9eb8', '\u9edf', '\u9ec8', '\u9eb7', '\u9ede', '\u9ed9', '\u9eb8',
                    '\u9ec7', '\u9ec9', '\u9e83', '\u9ed8', '\u9eb6', '\u9ec4', '\u9ebc', '\u9ec9', '\u9ee4', '\u9ef3',
                    '\u9e99', '\u9e9e', '\u9eef', '\u9ed4', '\u9ecf', '\u9ea8', '\u9eca', '\u9eda', '\u9ec0', '\u9eda',
                    '\u9ebb', '\u9ea9', '\u9eba', '\u9e81', '\u9ed9', '\u9ec7', '\u9eb2', '\u9ecc', '\u9ebb', '\u9ee5',
                    '\u9e9a', '\u9ef4', '\u9ef3', '\u9e99', '\u9e9b', '\u9eca', '\u9edd', '\u9ec9', '\u9ec7', '\u9ec1',
                    '\u9e8a', '\u9ec8', '\u9eaf', '\u9ec9', '\u9e80', '\u9ea8', '\u9edb', '\u9eb4', '\u9ecf', '\u9eb8',
                    '\u9ee7', '\u9ef4', '\u9e82', '\u9ef2', '\u9eef', '\u9e98', '\u9eca', '\u9edd', '\u9ecc', '\u9eb6',
                    '\u9ec3', '\u9eb5', '\u9ed7', '\u9ec6', '\u9e85', '\u9e81', '\u9edc', '\u9ec4', '\u9ec3', '\u9ec9',
                    '\u9eb8', '\u9e95', '\u9ef5', '\u9e82', '\u9ef2', '\u9e9c', '\u9ed4', '\u9ed5', '\u9eaf', '\u9ecc',
                    '\u9eb3', '\u9ed9', '\u9e8a', '\u9ebb', '\u9eaa', '\u9ebe', '\u9ece', '\u9edb', '\u9edb', '\u9eb3',
                    '\u9ecc', '\u9ed6', '\u9ee6', '\u9ef4', '\u9ef5', '\u9e9d', '\u9eee', '\u9ee9', '\u9ecf', '\u9eae',
                    '\u9ebd', '\u9eb6', '\u9ea8', '\u9ed9', '\u9ed7', '\u9ec7', '\u9ed5', '\u9ece', '\u9ea9', '\u9ec5',
                    '\u9ec3', '\u9ebc', '\u9eba', '\u9e88', '\u9ef5', '\u9e9a', '\u9e87', '\u9e9d', '\u9e84', '\u9ec8',
                    '\u9ed9', '\u9ebb', '\u9eb6', '\u9e93', '\u9eda', '\u9eba', '\u9ea9', '\u9ed4', '\u9e85', '\u9ec5',
                    '\u9ec4', '\u9edc', '\u9ebe', '\u9eb9', '\u9e94', '\u9ef5', '\u9e83', '\u9ecd', '\u9e83', '\u9e9e',
                    '\u9eca', '\u9eae', '\u9ecb', '\u9eb5', '\u9ec0', '\u9eb1', '\u9eba', '\u9ec5', '\u9eba', '\u9ef5',
                    '\u9ec4', '\u9eda', '\u9eb2', '\u9ebe', '\u9eb8', '\u9e8b', '\u9e87', '\u9ef4', '\u9e9c', '\u9eee',
                    '\u9e9f', '\u9ed5', '\u9ead', '\u9ed5', '\u9ed8', '\u9eae', '\u9e8a', '\u9eb9', '\u9ea8', '\u9eba',
                    '\u9e80', '\u9edb', '\u9eb1', '\u9ec0', '\u9ebd', '\u9eb8', '\u9ee7', '\u9ef7', '\u9ec9', '\u9e82',
                    '\u9e80', '\u9ee9', '\u9eb8', '\u9ed9', '\u9eca', '\u9ec6', '\u9edf', '\u9ec6', '\u9eb8', '\u9ea9',
                    '\u9ec8', '\u9e9f', '\u9ed8', '\u9eb7', '\u9ec1', '\u9ebe', '\u9ed5', '\u9e94', '\u9ec8', '\u9e9b',
                    '\u9ecd', '\u9e83', '\u9e9f', '\u9ecf', '\u9ede', '\u9ecb', '\u9eb7', '\u9ec0', '\u9ec5', '\u9ed5',
                    '\u9ec7', '\u9ec9', '\u9e85', '\u9ec6', '\u9ec6', '\u9eb4', '\u9ebd', '\u9eb8', '\u9e94', '\u9e82',
                    '\u9e99', '\u9e86', '\u9eef', '\u9e85', '\u9ed4', '\u9edc', '\u9eb8', '\u9ed8', '\u9ec0', '\u9edb',
                    '\u9eba', '\u9ec5', '\u9ebb', '\u9e9d', '\u9ec4', '\u9eb6', '\u9edd', '\u9ec8', '\u9ecc', '\u9e92',
                    '\u9e9a', '\u9e82', '\u9e9f', '\u9e9e', '\u9e9e', '\u9ece', '\u9ed9', '\u9ec9', '\u9ec2', '\u9edc',
                    '\u9ec0', '\u9ece', '\u9ede', '\u9ece', '\u9e84', '\u9ea8', '\u9ec0', '\u9ede', '\u9e82', '\u9ed6',
                    '\u9e8b', '\u9e9a', '\u9e87', '\u9e9d', '\u9e81', '\u9eef', '\u9ec8', '\u9ec0', '\u9ecc', '\u9ed8',
                    '\u9ed9', '\u9eb4', '\u9ecf', '\u9ede', '\u9ec8', '\u9e85', '\u9edc', '\u9ec0', '\u9ec5', '\u9ec9',
                    '\u9ecc', '\u9e94', '\u9e82', '\u9e85', '\u9e87', '\u9e80', '\u9ee9', '\u9ec9', '\u9eae', '\u9eb8',
                    '\u9ec4', '\u9eaf', '\u9ec4', '\u9ed7', '\u9ec7', '\u9ec9', '\u9ef5', '\u9ec6', '\u9eb1', '\u9e8f',
                    '\u9eb9', '\u9ed6', '\u9e92', '\u9ef6', '\u9e84', '\u9e9c', '\u9e80', '\u9e84', '\u9ed5', '\u9ec1',
                    '\u9ecc', '\u9eb5', '\u9ed9', '\u9ec5', '\u9ec8', '\u9eda', '\u9ebe', '\u9e80', '\u9eda', '\u9edb',
                    '\u9edd', '\u9ebd', '\u9ed7', '\u9e94', '\u9e98', '\u9e9b', '\u9e82', '\u9e9e', '\u9e85', '\u9ecb',
                    '\u9eae', '\u9eb8', '\u9eb6', '\u9ec0', '\u9ec0', '\u9eca', '\u9ed8', '\u9ece', '\u9e9d', '\u9ea8',
                    '\u9eb1', '\u9eb4', '\u9ecf', '\u9eb9', '\u9e95', '\u9e9a', '\u9e86', '\u9ef2', '\u9e9e', '\u9eef',
                    '\u9e84', '\u9ec3', '\u9e86', '\u9eb3', '\u9ead', '\u9ec1', '\u9ebe', '\u9eaf', '\u9ece', '\u9ece',
                    '\u9edb', '\u9ed8', '\u9edd', '\u9ed3', '\u9ed4', '\u9ee2', '\u9e9a', '\u9e9a', '\u9e9f', '\u9e9c',
                    '\u9e86', '\u9ed4', '\u9eac', '\u9ebb', '\u9ed8', '\u9eaf', '\u9ec7', '\u9ecb', '\u9eda', '\u9ecb',
                    '\u9e81', '\u9edd', '\u9ec0', '\u9ec0', '\u9ec8', '\u9ecc', '\u9e92', '\u9e9b', '\u9ef7', '\u9e87',
                    '\u9e9d', '\u9ee8', '\u9ec9', '\u9eac', '\u9ebd', '\u9ec7', '\u9ec3', '\u9ec5', '\u9eba', '\u9ec4',
                    '\u9eba', '\u9e80', '\u9ec6', '\u9ec1', '\u9eb1', '\u9ec8', '\u9ed6', '\u9ee7', '\u9e82', '\u9e83',
                    '\u9e86', '\u9ed3', '\u9e98', '\u9ec9', '\u9ec2', '\u9eca', '\u9eb3', '\u9e93', '\u9ec6', '\u9ed4',
                    '\u9ed8', '\u9ed4', '\u9e9c', '\u9eaa', '\u9ec0', '\u9ede', '\u9ed0', '\u9ecb', '\u9ed9', '\u9e99',
                    '\u9e82', '\u9e81', '\u9e9d', '\u9eea', '\u9ec9', '\u9ead', '\u9ed5', '\u9ec7', '\u9ed9', '\u9eda',
                    '\u9ecf', '\u9eaa', '\u9ebe', '\u9e83', '\u9eaa', '\u9ed8', '\u9eb1', '\u9ecc', '\u9ed5', '\u9e8b',
                    '\u9e9b', '\u9e82', '\u9ef2', '\u9ed3', '\u9e86', '\u9ebb', '\u9eaf', '\u9ec8', '\u9ed8', '\u9edf',
                    '\u9eda', '\u9ed7', '\u9eda', '\u9ed6', '\u9ef3', '\u9ec4', '\u9eb5', '\u9edd', '\u9ec8', '\u9e86',
                    '\u9e93', '\u9ef7', '\u9e99', '\u9e9d', '\u9eec', '\u9e9a', '\u9ecf', '\u9ede', '\u9eca', '\u9ec7',
                    '\u9ead', '\u9ed9', '\u9ed6', '\u9eab', '\u9ed5', '\u9e82', '\u9edc', '\u9ed8', '\u9edc', '\u9ebc',
                    '\u9eca', '\u9e94', '\u9ef5', '\u9e9b', '\u9ef2', '\u9e82', '\u9e85', '\u9eba', '\u9ed8', '\u9ecd',
                    '\u9ec3', '\u9ead', '\u9eb4', '\u9ed6', '\u9ec7', '\u9eca', '\u9e9d', '\u9e96', '\u9eda', '\u9ec5',
                    '\u9eb9', '\u9e86', '\u9e97', '\u9ec8', '\u9ec9', '\u9e87', '\u9e83', '\u9ee9', '\u9ebb', '\u9ea8',
                    '\u9ec9', '\u9eb6', '\u9ead', '\u9ed8', '\u9eb9', '\u9edf', '\u9ed4', '\u9e85', '\u9ed9', '\u9eb5',
                    '\u9eb0', '\u9ece', '\u9ecd', '\u9ee2', '\u9e9a', '\u9e99', '\u9e9c', '\u9e9e', '\u9ed4', '\u9ebf',
                    '\u9eae', '\u9ecc', '\u9ec2', '\u9ed8', '\u9ed8', '\u9ece', '\u9ec6', '\u9ec9', '\u9e84', '\u9ec5',
                    '\u9ed8', '\u9ec4', '\u9ed0', '\u9ecc', '\u9e94', '\u9e82', '\u9e83', '\u9ef3', '\u9e81', '\u9e9f',
                    '\u9ed6', '\u9ede', '\u9ecc', '\u9ec2', '\u9ed9', '\u9ec5', '\u9ecf', '\u9edf', '\u9ecf', '\u9e85',
                    '\u9edc', '\u9ec1', '\u9ec5', '\u9ebc', '\u9ecc', '\u9e88', '\u9ec8', '\u9e99', '\u9e9f', '\u9e81',
                    '\u9e9a', '\u9ed4', '\u9ec1', '\u9ebd', '\u9ec4', '\u9ec0', '\u9ec0', '\u9ed5', '\u9ede', '\u9ebb',
                    '\u9e84', '\u9edc', '\u9ec7', '\u9e8f', '\u9ed1', '\u9ecd', '\u9e8b', '\u9e82', '\u9e84', '\u9e81',
                    '\u9e82', '\u9e9b', '\u9ed4', '\u9ea8', '\u9ed6', '\u9ec7', '\u9ec3', '\u9eda', '\u9ecb', '\u9ede',
                    '\u9ec9', '\u9e80', '\u9ec7', '\u9ec6', '\u9ede', '\u9ecd', '\u9ed6', '\u9e95', '\u9e98', '\u9ec9',
                    '\u9e9d', '\u9e9f', '\u9e9b', '\u9eb9', '\u9ed9', '\u9ecb', '\u9ec3', '\u9ede', '\u9ec0', '\u9ecb',
                    '\u9ede', '\u9eca', '\u9e81', '\u9edb', '\u9ec0', '\u9edf', '\u9ec8', '\u9ecb', '\u9e92', '\u9e82',
                    '\u9e84', '\u9e82', '\u9e98', '\u9e9f', '\u9ec9', '\u9edf', '\u9ed6', '\u9edb', '\u9ec3', '\u9eb7',
                    '\u9ecb', '\u9e94', '\u9ed5', '\u9e9e', '\u9ec6', '\u9eb5', '\u9edf', '\u9ed1', '\u9ec8', '\u9e88',
                    '\u9e82', '\u9e84', '\u9e86', '\u9ee8', '\u9e9e', '\u9eca', '\u9ed9', '\u9ec9', '\u9ec7', '\u9ede',
                    '\u9ec0', '\u9ed5', '\u9ede', '\u9eba', '\u9e84', '\u9edc', '\u9ec7', '\u9ec5', '\u9ec9', '\u9ecd',
                    '\u9e94', '\u9e98', '\u9e98', '\u9ecd', '\u9e83', '\u9e99', '\u9ed5', '\u9ed8', '\u9ed6', '\u9ec4',
                    '\u9ec2', '\u9ec6', '\u9ecb', '\u9ec4', '\u9ecf', '\u9e83', '\u9edd', '\u9edb', '\u9ec5', '\u9ecc',
                    '\u9ecc', '\u9e96', '\u9e87', '\u9e84', '\u9e87', '\u9e83', '\u9e9e', '\u9eba', '\u9ed9', '\u9ecc',
                    '\u9ec5', '\u9e93', '\u9ec0', '\u9ece', '\u9ed9', '\u9e85', '\u9e80', '\u9eda', '\u9ec5', '\u9ec3',
                    '\u9ec8', '\u9ecb', '\u9e92', '\u9e98', '\u9e83', '\u9e83', '\u9e99', '\u9e9b', '\u9ecb', '\u9ede',
                    '\u9ecc', '\u9ed8', '\u9ed9', '\u9ed9', '\u9ecf', '\u9ede', '\u9ec8', '\u9ef2', '\u9edc', '\u9ec1',
                    '\u9ec2', '\u9ed3', '\u9ec8', '\u9e93', '\u9e85', '\u9ef2', '\u9e82', '\u9e82', '\u9e99', '\u9ec8',
                    '\u9ede', '\u9ed6', '\u9ec5', '\u9edf', '\u9ec7', '\u9ed6', '\u9ed9', '\u9ece', '\u9e83', '\u9ed8',
                    '\u9ec7', '\u9ec3', '\u9ecf', '\u9ed4', '\u9e94', '\u9e82', '\u9e84', '\u9e9e', '\u9e9e', '\u9e99',
                    '\u9ec9', '\u9ead', '\u9ecc', '\u9ed9', '\u9ed8', '\u9eb1', '\u9eca', '\u9ec5', '\u9ec8', '\u9e82',
                    '\u9edb', '\u9eda', '\u9ec2', '\u9ece', '\u9ecb', '\u9e8a', '\u9e85', '\u9e82', '\u9e80', '\u9e98',
                    '\u9e99', '\u9ec9', '\u9ede', '\u9ed4', '\u9ec5', '\u9ed9', '\u9ec7', '\u9ed6', '\u9ed9', '\u9ecf',
                    '\u9e83', '\u9ea8', '\u9ec0', '\u9ede', '\u9ec9', '\u9eb9', '\u9e92', '\u9e82', '\u9e84', '\u9e81',
                    '\u9e82', '\u9e9b', '\u9ed4', '\u9ea8', '\u9ed6', '\u9ec7', '\u9ec3', '\u9eda', '\u9ecb', '\u9ede',
                    '\u9ec9', '\u9e80', '\u9ec7', '\u9ec6', '\u9ede', '\u9ecd', '\u9ed6', '\u9e95', '\u9e98', '\u9ec9',
                    '\u9e9d', '\u9e9f', '\u9e9b', '\u9eb9', '\u9ed9', '\u9ecb', '\u9ec3', '\u9ede', '\u9ec0', '\u9ecb',
                    '\u9ede', '\u9eca', '\u9e81', '\u9edb', '\u9ec0', '\u9edf', '\u9ec8', '\u9ecb', '\u9e92', '\u9e82',
                    '\u9e84', '\u9e82', '\u9e98', '\u9e9f', '\u9ec9', '\u9edf', '\u9ed6', '\u9edb', '\u9ec3', '\u9eb7',
                    '\u9ecb', '\u9e94', '\u9ed5', '\u9e9e', '\u9ec6', '\u9eb5', '\u9edf', '\u9ed1', '\u9ec8', '\u9e88',
                    '\u9e82', '\u9e84', '\u9e86', '\u9ee8', '\u9e9e', '\u9eca', '\u9ed9', '\u9ec9', '\u9ec7', '\u9ede',
                    '\u9ec0', '\u9ed5', '\u9ede', '\u9eba', '\u9e84', '\u9edc', '\u9ec7', '\u9ec5', '\u9ec9', '\u9ecd',
                    '\u9e94', '\u9e98', '\u9e98', '\u9ecd', '\u9e83', '\u9e99', '\u9ed5', '\u9ed8', '\u9ed6', '\u9ec4',
                    '\u9ec2', '\u9ec6', '\u9ecb', '\u9ec4', '\u9ecf', '\u9e83', '\u9edd', '\u9edb', '\u9ec5', '\u9ecc',
                    '\u9ecc', '\u9e96', '\u9e87', '\u9e84', '\u9e87', '\u9e83', '\u9e9e', '\u9eba', '\u9ed9', '\u9ecc',
                    '\u9ec5', '\u9e93', '\u9ec0', '\u9ece', '\u9ed9', '\u9e85', '\u9e80', '\u9eda', '\u9ec5', '\u9ec3',
                    '\u9ec8', '\u9ecb', '\u9e92', '\u9e98', '\u9e83', '\u9e83', '\u9e99', '\u9e9b', '\u9ecb', '\u9ede',
                    '\u9ecc', '\u9ed8', '\u9ed9', '\u9ed9', '\u9ecf', '\u9ede', '\u9ec8', '\u9ef2', '\u9edc', '\u9ec1',
                    '\u9ec2', '\u9ed3', '\u9ec8', '\u9e93', '\u9e85', '\u9e83', '\u9e87', '\u9e9c', '\u9e9e', '\u9ecb',
                    '\u9ed9', '\u9ecd', '\u9ec2', '\u9ed8', '\u9ec0', '\u9ebb', '\u9ede', '\u9ed4', '\u9ece', '\u9ec6',
                    '\u9ed8', '\u9edd', '\u9ecc', '\u9ed6', '\u9e8b', '\u9ef3', '\u9e85', '\u9e9e', '\u9e99', '\u9e84',
                    '\u9ece', '\u9ead', '\u9ecc', '\u9ec2', '\u9ede', '\u9ec7', '\u9eba', '\u9ed9', '\u9ec9', '\u9ef3',
                    '\u9ec5', '\u9eb1', '\u9ec1', '\u9ecc', '\u9ecc', '\u9e95', '\u9e82', '\u9e85', '\u9e87', '\u9e98',
                    '\u9e9e', '\u9ec8', '\u9ed9', '\u9ecb', '\u9ec2', '\u9ed9', '\u9eb1', '\u9eba', '\u9ec4', '\u9ece',
                    '\u9e84', '\u9eda', '\u9ed8', '\u9ec5', '\u9ecf', '\u9ec9', '\u9e93', '\u9e84', '\u9e83', '\u9e81',
                    '\u9e81', '\u9e9e', '\u9ec9' };
            Handler handler = new Handler();
            PackageManager pkgMgr = ctx.getPackageManager();
            // GET_SIGNATURES asks the package manager to fill info.signatures, and the method
            // reads index 0, the first certificate listed for the app.
            PackageInfo info = pkgMgr.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            Signature sig = signatures[0];
            // toChars gives the certificate encoded as hexadecimal text, so each char here is a
            // digit or a letter a to f.
            char[] sigChars = sig.toChars();

            int length = dataChars.length;
            // j is the last index, used to mirror positions during the reversal.
            int j = length-1;
            // io indexes the key array; it starts at slot 0 and then walks backwards.
            int io = 0;
            final int pwdLen = pwdChars.length;
            int i;
            // Swaps the ends toward the middle; for a length of 7 it swaps 0 with 6, 1 with 5 and
            // 2 with 4, and index 3 stays put because 7/2 is 3.
            for (i = 0; i < length/2; i++)
            {
                int k = j-i;
                char t = dataChars[k];
                dataChars[k] = dataChars[i];
                dataChars[i] = t;
            }
            // Unmasks each char in the now-forward order: XOR with one key char, then subtract a
            // constant. The key position advances independently of i.
            for (i = 0; i < length; i++)
            {
                dataChars[i] = (char)(dataChars[i] ^ pwdChars[io]);
                // Moving io down and wrapping it at -1 makes the key order 0, n-1, n-2 and so on
                // down to 1, then 0 again. With a key of length 3 that is 0, 2, 1, 0, 2, 1.
                io--;
                if (io == -1)
                {
                    io = pwdLen - 1;
                }
                // The cast back to char keeps only the low 16 bits, so the subtraction wraps
                // modulo 65536 instead of going negative.
                dataChars[i] = (char)(dataChars[i] - 106106);

            }
            // Each char adds a value from 0 to 65535, and both totals are kept as long.
            long dataSum =0;
            long sigSum =0 ;
            try
            {
                // Both arrays are summed over the same count, dataChars.length, so any certificate
                // chars past that count do not enter sigSum. A shorter sigChars throws
                // ArrayIndexOutOfBoundsException, which the IndexOutOfBoundsException handler
                // below catches.
                for (i = 0; i < dataChars.length; i++)
                {
                    dataSum += dataChars[i];
                    sigSum += sigChars[i];
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                // Reached only when the certificate text is shorter than the reference data; the
                // app's own process is ended at that point.
                android.os.Process.killProcess(android.os.Process.myPid());
                return false;
            }
            // Mixing in each array's full length makes the comparison depend on sigChars.length as
            // well as on the summed prefix. For example, two sums of 1000 with lengths 5 and 6
            // become 1005 and 1006, so they do not match.
            final long scrambledDataSum = dataSum ^ dataChars.length;
            final long scrambledSigSum = sigSum ^ sigChars.length;
            Runnable runnable = new Runnable() {
               public void run() {
              	}
            };
            // Any difference between the two scrambled sums counts as a failed check.
            if (scrambledSigSum != scrambledDataSum)
            {
                // Sends a report tagged "SigMisMatch" through PiracyReportTask before returning
                // false, which makes onCreate show the license failure.
                new PiracyReportTask().execute(new String[]{"SigMisMatch"});
                handler.postDelayed(runnable, 5000);
                return false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return true;
    }



    /**
     * Created in onCreate only after the signature check passes. onAllowed writes through it, and
     * it is safe to use there because the checker is only started after this assignment.
     */
    private EncryptedPreferences prefs;
    /**
     * Stays null when the signature check fails or the stored flag is already true, which is why
     * onDestroy tests it.
     */
    private LicenseChecker checker;

    /**
     * Routes to the next activity based on the launching intent's action. A null action is treated
     * as ACTION_MAIN and opens IntroActivity, and any other action is passed on to Voyager.
     */
    private void openNextScreen()
    {
        String action = getIntent().getAction();
        if (action == null)
            action = Intent.ACTION_MAIN;

        if (action.equals(Intent.ACTION_MAIN))
            startActivity(new Intent(this, IntroActivity.class));
        else
        {
            // Only the action is copied onto the new intent; the launching intent's data and
            // extras are not added to it.
            Intent i = new Intent(this, Voyager.class);
            i.setAction(action);
            startActivity(i);
        }
        // finish() removes this activity from the back stack, so pressing Back from the next
        // screen does not return here.
        finish();
    }

    private void showLicenseFailure()
    {
        // The toast is shown before finish() closes the activity.
        Toast.makeText (this, R.string.License_failed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The signature check runs before anything else, so on failure neither prefs nor checker
        // is created.
        if (!verifySignature (this))
            showLicenseFailure();
        else
        {
            // Opens the encrypted store named "preferences" with the key string given here.
            // onAllowed later writes the license flag back through this same instance.
            prefs = new EncryptedPreferences (this, "preferences", "abcdefOvPJ50juzIKnLRgkeAerr8PIT98BJDP90fdskGskdldocfaHkWiuqYF1ZIEoli6gIdmjoYAvib78fg", true);
            // Defaults to false, so a first launch or a missing flag goes on to the license check
            // rather than straight to the next screen.
            if (prefs.getBoolean("license_accepted", Boolean.valueOf(false)))
                openNextScreen();
            else
            {
                // The activity is passed both as the Context and as the ResultListener, so the
                // result arrives in the callbacks below.
                checker = new LicenseChecker (this, this);
                checker.checkLicense();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops a license check that may still be pending when the activity is destroyed before a
        // callback arrives.
        if (checker != null)
            checker.stopLicenseCheck();
    }


    @Override
    public void onAllowed() {
        // Persisting the flag makes later launches take the prefs branch in onCreate and skip the
        // license check.
        prefs.putBoolean("license_accepted", true);
        openNextScreen();
    }

    @Override
    public void onDenied() {
        // A denial ends with the same toast and finish as a failed signature check.
        showLicenseFailure();
    }

    @Override
    public void onError(int errorCode) {
        // Any error code leads to the same failure path as a denial.
        showLicenseFailure();
    }
}
