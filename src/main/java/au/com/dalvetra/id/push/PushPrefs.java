/*
 * Stores the push device id and an accent colour in an encrypted preference file, reached through
 * one shared instance. Each call reopens the file through prefs, so no handle is kept between
 * calls. Writes use apply, so they return before the data reaches disk.
 */
package au.com.dalvetra.id.push;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class PushPrefs {

    public static final PushPrefs INSTANCE = new PushPrefs();

    private PushPrefs() { }

    private static final String FILE = "tyoid_push_prefs";

    private static final String KEY_DEVICE_ID = "device_id";

    private static final String KEY_ACCENT = "accent_color";

    /**
     * Any key or file failure comes back as an unchecked IllegalStateException, so every public
     * method here can throw it.
     */
    private static SharedPreferences prefs(Context ctx) {
        // Build the key, then open the preference file with it
        try {
            MasterKey.Builder keyBuilder = new MasterKey.Builder(ctx);
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            return EncryptedSharedPreferences.create(ctx, FILE, keyBuilder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public long deviceId(Context ctx) {
        // -1 means no device id has been saved, or it has been cleared.
        return prefs(ctx).getLong(KEY_DEVICE_ID, -1L);
    }

    public void saveDeviceId(Context ctx, long id) {
        prefs(ctx).edit().putLong(KEY_DEVICE_ID, id).apply();
    }

    public Integer accentColor(Context ctx) {
        SharedPreferences p = prefs(ctx);
        // contains is checked first so that a stored 0 can be told apart from no colour at all;
        // when the colour is absent the result is null.
        return p.contains(KEY_ACCENT) ? p.getInt(KEY_ACCENT, 0) : null;
    }

    public void saveAccentColor(Context ctx, int color) {
        prefs(ctx).edit().putInt(KEY_ACCENT, color).apply();
    }

    public void clear(Context ctx) {
        prefs(ctx).edit().remove(KEY_DEVICE_ID).remove(KEY_ACCENT).apply();
    }
}
