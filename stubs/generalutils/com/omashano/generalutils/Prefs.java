// Stand-in for the com.omashano.generalutils library, which no registry serves. Written from the
// app's calls: only the members the app uses.
package com.omashano.generalutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to one SharedPreferences file. init once with a Context, then pick the file with
 * setPrefsName before reading or writing.
 */
public class Prefs {

    private static Prefs instance;

    private final Context context;
    private SharedPreferences prefs;

    private Prefs(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new Prefs(context);
    }

    public static Prefs getInstance() {
        return instance;
    }

    /**
     * Selects the SharedPreferences file the getters and edit() use.
     */
    public Prefs setPrefsName(String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return this;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
