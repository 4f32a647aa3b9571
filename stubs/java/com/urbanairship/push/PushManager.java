// Stand-in for the Urban Airship SDK: the push manager's tag set, kept in the app's preferences, so a
// device's tags outlive a restart as the SDK keeps them.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final SharedPreferences preferences;

    public PushManager(Context context) {
        preferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    /**
     * A mutable copy: changes take effect only through setTags.
     */
    public synchronized Set<String> getTags() {
        return new HashSet<>(preferences.getStringSet("tags", new HashSet<String>()));
    }

    public synchronized void setTags(Set<String> tags) {
        preferences.edit().putStringSet("tags", new HashSet<>(tags)).commit();
    }
}
