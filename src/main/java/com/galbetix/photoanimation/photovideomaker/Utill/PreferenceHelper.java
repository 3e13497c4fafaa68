/*
 * Stores the server flag, push id and update details in the private "USER_PREF" preferences file.
 * Every setter writes one key with apply, and the matching getter reads the same key. The update
 * values are stored as strings, including the version code.
 */
package com.galbetix.photoanimation.photovideomaker.Utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored server flag, push id and update info.
 */
public class PreferenceHelper {
    public final SharedPreferences preferences;
    /**
     * The key names are public so other code can read or write the same entries through
     * preferences.
     */
    public final String flagKey = "flag";
    public final String gcmIdKey = "gcm_id";
    public final String optionalUpdateKey = "optional_update_shown";

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty default, not null, when no id has been stored.
     */
    public String getGcmId() {
        return preferences.getString(gcmIdKey, "");
    }

    public void setUpdateId(String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences.edit().putString("update_id", value).apply();
    }

    public void setUpdateStatus(String value) {
        preferences.edit().putString("update_status", value).apply();
    }

    public String getUpdateStatus() {
        // The update getters return null when nothing was ever stored, which tells "no update
        // info" apart from a stored empty value.
        return preferences.getString("update_status", null);
    }

    public void setUpdateUrl(String value) {
        preferences.edit().putString("update_url", value).apply();
    }

    public String getUpdateUrl() {
        return preferences.getString("update_url", null);
    }

    public void setUpdateVersionCode(String value) {
        preferences.edit().putString("update_version_code", value).apply();
    }

    public String getUpdateVersionCode() {
        return preferences.getString("update_version_code", null);
    }

    public void setUpdateMessage(String value) {
        preferences.edit().putString("update_message", value).apply();
    }

    public String getUpdateMessage() {
        return preferences.getString("update_message", null);
    }

    public void setUpdateType(String value) {
        preferences.edit().putString("update_type", value).apply();
    }

    public String getUpdateType() {
        return preferences.getString("update_type", null);
    }

    public void setOptionalUpdateShown(boolean shown) {
        preferences.edit().putBoolean(optionalUpdateKey, shown).apply();
    }
}
