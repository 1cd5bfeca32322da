/*
 * Wraps one private preferences file of string values behind a shared instance from getInstance.
 * saveData, getData, removeData and clearAllData read and write that file, and the three write
 * methods each commit before returning.
 */
package com.nortezo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceEditor {

    public final static String SHARED_PREFERENCE = "SHARED_PREFERENCE";
    SharedPreferences sharedpreferences;
    private static SharedPreferenceEditor sharedpreferencesEditor;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @param mContext
     */
    public static SharedPreferenceEditor getInstance(Context mContext) {
        // Later calls ignore their context and reuse the instance built from the first one.
        if (sharedpreferencesEditor == null) {
            sharedpreferencesEditor = new SharedPreferenceEditor(mContext);
        }
        return sharedpreferencesEditor;
    }

    public SharedPreferenceEditor(Context mContext)
    {
        sharedpreferences= mContext.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);

    }

    public void saveData(String KEY,String value){
        SharedPreferences.Editor prefseditor=sharedpreferences.edit();
        prefseditor.putString(KEY,value);
        prefseditor.commit();
    }

    public String getData(String KEY) {
        // An absent key gives the same empty result as a stored empty string, so callers cannot
        // tell the two apart.
        return sharedpreferences != null && containData(KEY) ? sharedpreferences.getString(KEY, "") : "";
    }

    private boolean containData(String key) {
        return sharedpreferences != null && sharedpreferences.contains(key);
    }

    public void removeData(String key) {
        SharedPreferences.Editor prefsEditor = sharedpreferences.edit();
        // Removing and committing only when the key exists avoids a disk write for a missing key.
        if (containData(key)) {
            prefsEditor.remove(key);
            prefsEditor.commit();
        }
    }

    public void clearAllData() {
        if (sharedpreferences != null) {
            sharedpreferences.edit().clear().commit();
        }
    }


}
