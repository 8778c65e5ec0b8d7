/*
 * Stores favourites as one JSON array string under a single key in a private preferences file.
 * Each add or remove reads the whole list, changes it, and writes it all back with apply. Entries
 * are plain strings compared with equals, so strings that differ in any character count as
 * different favourites.
 */
package maruti.apps.cutecouplewallpaper.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps the favourite entries ("id]url]count", compared whole) as a JSON array in
 * SharedPreferences, so they survive a restart.
 */
public class FavoriteStore {
    private static final String PREFS_NAME = "favorites";
    private static final String KEY = "favorite_list";

    /**
     * Null when nothing has been stored yet.
     */
    public ArrayList<String> getFavorites(Context context) {
        String stored = prefs(context).getString(KEY, null);
        // Nothing stored yet is reported as null, which is distinct from the empty list left after
        // every favourite is removed.
        if (stored == null) {
            return null;
        }
        ArrayList<String> favorites = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                favorites.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Unparseable stored text is also reported as null. The next add then starts a fresh
            // list that overwrites it.
            return null;
        }
        return favorites;
    }

    public void addFavorite(Context context, String favorite) {
        ArrayList<String> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Duplicates are not checked, so adding the same entry twice stores it twice.
        favorites.add(favorite);
        save(context, favorites);
    }

    public void removeFavorite(Context context, String favorite) {
        ArrayList<String> favorites = getFavorites(context);
        if (favorites != null) {
            // ArrayList.remove(Object) drops only the first equal entry.
            favorites.remove(favorite);
            save(context, favorites);
        }
    }

    private void save(Context context, ArrayList<String> favorites) {
        prefs(context).edit().putString(KEY, new JSONArray(favorites).toString()).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
