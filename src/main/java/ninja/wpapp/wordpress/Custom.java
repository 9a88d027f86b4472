/*
 * Wraps SharedPreferences for an activity. Every key gets its own private preference file named
 * after the key, and the value is stored under that same key inside the file. String and array
 * writes also record key_timestamp in milliseconds, and arrays are stored as key_count plus one
 * key_seq_i entry per element. All writes use apply(), so the in-memory values change at once
 * while the disk write happens in the background.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

class Custom {

    /**
     * Used only to open preference files through getSharedPreferences.
     */
    private final Activity activity;

    public Custom(Activity activity) {
        this.activity = activity;
    }

    // Lire les parametres stockes en prefences . ex : vert
    public String GetPref(String key) {
        // Returns "" for a key that was never saved, and callers compare against that.
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

    // Ecrire les parametres en prefences
    public void SavePref(String key, String valuepref) {
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key + "_timestamp", System.currentTimeMillis());
        editor.putString(key, valuepref);
        editor.apply();
    }

    // Reseter pour recharger le cache .ex : vert
    public void ResetCache(String key) {
        // Only the timestamp is set to 0, the earliest possible epoch value; the stored string is
        // left as it is.
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key + "_timestamp", 0);
        editor.apply();
    }

    // Lire les parametres entiers stockes en prefences
    public Integer Read(String valuepref) {
        SharedPreferences sharedPref = activity.getSharedPreferences(valuepref, Context.MODE_PRIVATE);
        // Unset NIGHTMODE and vibreur read as 0, and every other unset key reads as 1.
        // CommentReadActivity relies on the 0 to start in day mode.
        if (valuepref.equals("NIGHTMODE") || valuepref.equals("vibreur")) {
            return sharedPref.getInt(valuepref, 0);
        } else {
            return sharedPref.getInt(valuepref, 1);
        }
    }

    // Valeur de test : retourne toujours 0
    public Integer ReadTest(String valuepref) {
        return 0;
    }

    // Ecrire les parametres en prefences
    public void Write(String valuepref, Integer value) {
        SharedPreferences sharedPref = activity.getSharedPreferences(valuepref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(valuepref, value);
        editor.apply();
    }

    // Ecrire les parametres en prefences
    public void WriteIntArray(String key, int[] values) {
        SharedPreferences sharedPref;
        sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // For example, {4, 7} under "k" writes k_count = 2, k_seq_0 = 4 and k_seq_1 = 7 into the
        // file named "k".
        editor.putInt(key + "_count", values.length);
        editor.putLong(key + "_timestamp", System.currentTimeMillis());
        int i = 0;

        for (int value : values) {
            editor.putInt(key + "_seq_" + i, value);
            i++;
        }
        editor.apply();
    }

    // Lire les parametres stockes en prefences
    public int[] ReadIntArray(String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);

        // A missing count reads as 0 and gives an empty array, and a missing element reads as 0.
        // Entries left beyond the count of a shorter rewrite stay in the file, but they are never
        // read.
        int count = sharedPref.getInt(key + "_count", 0);
        int[] values = new int[count];

        for (int i = 0; i < count; i++)
            values[i] = sharedPref.getInt(key + "_seq_" + i, 0);

        return values;
    }

    // Ecrire les parametres en prefences
    public void WriteStringArray(String key, String[] values) {
        SharedPreferences sharedPref;
        sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(key + "_count", values.length);
        editor.putLong(key + "_timestamp", System.currentTimeMillis());
        int i = 0;

        for (String value : values) {
            editor.putString(key + "_seq_" + i, value);
            i++;
        }
        editor.apply();
    }

    // Lire les parametres stockes en prefences
    public String[] ReadStringArray(String key) {
        SharedPreferences sharedPref = activity.getSharedPreferences(key, Context.MODE_PRIVATE);

        // Works like ReadIntArray, except that a missing element comes back as "".
        int count = sharedPref.getInt(key + "_count", 0);
        String[] values = new String[count];

        for (int i = 0; i < count; i++)
            values[i] = sharedPref.getString(key + "_seq_" + i, "");

        return values;
    }

}
