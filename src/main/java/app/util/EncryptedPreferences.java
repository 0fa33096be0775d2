/*
 * Stores booleans in a private SharedPreferences file. Each value is Base64 text of a random
 * 16-byte IV followed by AES-CBC ciphertext. The key text is hashed with SHA-256 once, in the
 * constructor, and its first 16 bytes are the AES key for both writing and reading. Values
 * therefore read back only with the same key text. storedName gives the preference name used by
 * both getBoolean and putBoolean: the given name unchanged, or a digest of the key and the name.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values are stored AES-encrypted with a key made from the given text
 * (Base64, as preferences hold text); with encryptKeys the names are stored as digests too.
 */
public class EncryptedPreferences {
    private final SharedPreferences prefs;
    /**
     * The 32-byte SHA-256 of the key text. Only bytes 0 to 15 serve as the AES key. storedName
     * uses all 32 bytes.
     */
    private final byte[] keyBytes;
    private final boolean encryptKeys;

    public EncryptedPreferences(Context context, String name, String key, boolean encryptKeys) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        keyBytes = digest(key);
        this.encryptKeys = encryptKeys;
    }

    /** The stored value, or defValue when there is none or it does not decrypt. */
    public boolean getBoolean(String name, Boolean defValue) {
        String stored = prefs.getString(storedName(name), null);
        if (stored == null) {
            return defValue;
        }
        try {
            // Layout: the first 16 bytes are the IV and the rest is ciphertext.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"), new IvParameterSpec(data, 0, 16));
            byte[] plain = cipher.doFinal(data, 16, data.length - 16);
            // Any text other than "true", ignoring case, reads as false.
            return Boolean.parseBoolean(new String(plain, StandardCharsets.UTF_8));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppUtil.log("encrypted preference unreadable: " + e.getMessage());
            return defValue;
        }
    }

    public void putBoolean(String name, boolean value) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV each write makes the same value stored twice give different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            // copyOf keeps the IV and pads the array to its full length, and arraycopy fills the
            // tail with the ciphertext.
            byte[] data = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, data, 16, sealed.length);
            prefs.edit().putString(storedName(name), Base64.encodeToString(data, Base64.NO_WRAP)).commit();
        } catch (GeneralSecurityException e) {
            AppUtil.log("encrypted preference not stored: " + e.getMessage());
        }
    }

    /**
     * With encryptKeys, the stored name is the URL-safe Base64 SHA-256 of keyBytes followed by the
     * name. The same name under another key text gives another stored name, and names cannot be
     * read back.
     */
    private String storedName(String name) {
        if (!encryptKeys) {
            return name;
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] named = Arrays.copyOf(keyBytes, keyBytes.length + nameBytes.length);
        System.arraycopy(nameBytes, 0, named, keyBytes.length, nameBytes.length);
        return Base64.encodeToString(digest(named), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static byte[] digest(String text) {
        return digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide SHA-256, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
