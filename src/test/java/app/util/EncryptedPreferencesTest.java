/*
 * Checks EncryptedPreferences against the real SharedPreferences file it writes to. A value put by
 * one instance is read back by a fresh instance with the same file name and key. The raw file
 * holds neither the plain key nor the plain value, and an instance with a different key reads only
 * the caller's default.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values are stored encrypted, and read back only with the same key. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundTripStoresNoPlainText() {
        new EncryptedPreferences(context, "secure", "the key", true).putBoolean("shown_intro", true);

        assertTrue(new EncryptedPreferences(context, "secure", "the key", true).getBoolean("shown_intro", false));
        SharedPreferences file = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        assertFalse(file.contains("shown_intro"));
        // Every stored value, under whatever stored key, must be free of the plain text true.
        for (Object stored : file.getAll().values()) {
            assertFalse(stored.toString().contains("true"));
        }
    }

    @Test
    public void anotherKeyReadsTheDefault() {
        new EncryptedPreferences(context, "secure", "the key", false).putBoolean("shown_intro", true);

        assertFalse(new EncryptedPreferences(context, "secure", "other key", false).getBoolean("shown_intro", false));
    }
}
