/*
 * Mirrors favorite changes onto push tag subscriptions: each added favorite id is subscribed to as
 * a tag through TagManagementUtils, and each removed id is unsubscribed.
 */
package com.mirotor.telemundo.favorites;

import android.content.Context;

import com.mirotor.telemundo.urbanairship.TagManagementUtils;

public class FavoritesMessagingObserver implements FavoritesManager.TelemundoFavoritesObserver {

    public FavoritesMessagingObserver(Context context) {
        this.context = context.getApplicationContext();
    }
    
    @Override
    public void onFavoriteAdded(String favoriteId) {
        TagManagementUtils.subscribeToTag(favoriteId);
    }

    @Override
    public void onFavoriteRemoved(String favoriteId) {
        TagManagementUtils.unsubscribeFromTag(favoriteId);
    }

    protected Context context;
}
