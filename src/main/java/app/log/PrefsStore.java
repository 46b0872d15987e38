/*
 * Reads and writes entries of a named private SharedPreferences file. getPreference chooses the
 * typed getter from the runtime type of the default value, so the default decides which type is
 * read. setPreference writes only Strings, and apply saves them in the background.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static Object getPreference(Context context, String name, String key, Object defVal) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (defVal instanceof String) {
            return sharedPreferences.getString(key, (String) defVal);
        } else if (defVal instanceof Integer) {
            return sharedPreferences.getInt(key, (int) defVal);
        } else if (defVal instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (boolean) defVal);
        } else if (defVal instanceof Float) {
            return sharedPreferences.getFloat(key, (float) defVal);
        } else if (defVal instanceof Long) {
            return sharedPreferences.getLong(key, (long) defVal);
        }
        // A default of any other type, null included, returns null without reading the store.
        return null;
    }

    /**
     * Stores a String value, which getPreference reads with a String default.
     */
    public static void setPreference(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
