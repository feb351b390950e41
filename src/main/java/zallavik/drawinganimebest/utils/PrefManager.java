/*
 * Stores unlocked image names as one string set. addToUnlocked reads the set, adds the name to a
 * copy and writes it back asynchronously with apply. getAllUnlockedData returns a list copy with
 * no fixed order.
 */
package zallavik.drawinganimebest.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The names of the images unlocked by a rewarded video, kept in SharedPreferences across runs.
 */
public class PrefManager {

    private static final String PREF_NAME = "UnlockedPrefs";
    private static final String KEY_UNLOCKED = "unlocked_images";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void addToUnlocked(Context context, String imageName) {
        // The set from getStringSet must not be edited in place, so a copy is changed; adding a
        // name twice leaves the set unchanged.
        Set<String> unlocked = new HashSet<>(prefs(context).getStringSet(KEY_UNLOCKED, new HashSet<>()));
        unlocked.add(imageName);
        prefs(context).edit().putStringSet(KEY_UNLOCKED, unlocked).apply();
    }

    public static List<String> getAllUnlockedData(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_UNLOCKED, new HashSet<>()));
    }
}
