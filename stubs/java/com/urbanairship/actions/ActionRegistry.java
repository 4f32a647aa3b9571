// Stand-in for the Urban Airship SDK: actions registered under their names.
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {

    private final Map<String, Entry> entries = new HashMap<>();

    public synchronized Entry registerAction(Action action, String... names) {
        Entry entry = new Entry(action);
        for (String name : names) {
            entries.put(name, entry);
        }
        return entry;
    }

    /**
     * Null when no action is registered under that name.
     */
    public synchronized Entry getEntry(String name) {
        return entries.get(name);
    }

    public static final class Entry {

        private final Action action;

        private Entry(Action action) {
            this.action = action;
        }

        public Action getDefaultAction() {
            return action;
        }
    }
}
