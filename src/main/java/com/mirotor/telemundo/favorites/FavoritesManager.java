/*
 * Stores a set of favorite ids as one comma-joined string in private shared preferences and tells
 * registered observers when an id is added or removed. No copy is cached in memory: every call
 * re-reads the stored string. Add and remove read the set, change it, write it back with a
 * synchronous commit and notify observers only when the set actually changed. One shared instance
 * is built lazily by get from the application context.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class FavoritesManager {
    public FavoritesManager(Context ctx) {
        // Holding the application context rather than ctx keeps this long-lived object from
        // referencing the caller's activity or other short-lived context.
        context = ctx.getApplicationContext();
        observers = new HashSet<TelemundoFavoritesObserver>();
    }

    public static interface TelemundoFavoritesObserver {
        public void onFavoriteAdded(String favoriteId);
        public void onFavoriteRemoved(String favoriteId);
    }

    /**
     * The context is used only on the first call. Later calls return that first instance and
     * ignore ctx, so they may pass null, as FavoritesUtils does; a first call with null throws a
     * NullPointerException.
     */
    public static FavoritesManager get(Context ctx) {
        if (singleton == null) {
            singleton = new FavoritesManager(ctx.getApplicationContext());
        }
        return singleton;
    }

    /**
     * Returns false, with no write and no notification, when the id is already stored. Ids must
     * not contain the ',' separator, since "a,b" would be read back as the two ids "a" and "b".
     */
    public boolean addFavorite(String favoriteId) {
        boolean added = false;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> favorites = getStringSet(preferences);
        if (favorites.add(favoriteId)) {
            // The write happens before observers are told, so an observer that calls isFavorite
            // already sees the new state.
            putStringSet(preferences, favorites);
            notifyObserversAdded(favoriteId);
            added = true;
        }

        return added;
    }

    /**
     * Returns false, with no write and no notification, when the id was not stored.
     */
    public boolean removeFavorite(String favoriteId) {
        boolean removed = false;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> favorites = getStringSet(preferences);
        if (favorites.remove(favoriteId)) {
            putStringSet(preferences, favorites);
            notifyObserversRemoved(favoriteId);
            removed = true;
        }

        return removed;
    }
    
    /**
     * Each call builds a fresh HashSet from preferences, so changing the returned set does not
     * change what is saved.
     */
    public Set<String> getFavorites() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return getStringSet(preferences);
    }

    public boolean isFavorite(String favoriteId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> favorites = getStringSet(preferences);
        return favorites.contains(favoriteId);
    }

    /**
     * Observers are matched by equals, so registering the same observer twice leaves one entry and
     * one callback per change.
     */
    public void addObserver(TelemundoFavoritesObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * The set is joined in HashSet iteration order, so the stored string's order is not defined;
     * commit blocks until the value is written.
     */
    protected void putStringSet(SharedPreferences preferences, Set<String> keys) {
        SharedPreferences.Editor editor = preferences.edit();
        String keyString = StringUtils.join(keys, SEPARATOR);
        editor.putString(PREFS_KEY, keyString);

        // Use synchronous save.
        editor.commit();
    }

    /**
     * A missing key yields "", which StringUtils.split turns into an empty array and so an empty
     * set. Adjacent separators count as one, so "a,,b" gives {a, b} and no empty id.
     */
    protected Set<String> getStringSet(SharedPreferences preferences) {
        String keyString = preferences.getString(PREFS_KEY, "");
        String[] split = StringUtils.split(keyString, SEPARATOR);
        return new HashSet<String>(Arrays.asList(split));
    }

    /**
     * Observers are called in HashSet order, which is not defined, on the caller's thread.
     */
    protected void notifyObserversAdded(String favoriteId) {
        for (TelemundoFavoritesObserver observer : observers) {
            observer.onFavoriteAdded(favoriteId);
        }
    }
    
    protected void notifyObserversRemoved(String favoriteId) {
        for (TelemundoFavoritesObserver observer : observers) {
            observer.onFavoriteRemoved(favoriteId);
        }
    }
    
    protected Context context;
    protected HashSet<TelemundoFavoritesObserver> observers;

    /**
     * Preferences file name, key and separator together fix the stored format; changing any of
     * them hides ids already saved.
     */
    private static final String PREFS_NAME = "TelemundoFavoritesManager";
    private static final String PREFS_KEY = "favorites";
    private static final String SEPARATOR = ",";

    private static FavoritesManager singleton = null;
}
