// Stand-in for the Urban Airship SDK: the value an action is run with.
package com.urbanairship.actions;

public class ActionValue {

    private final Object value;

    private ActionValue(Object value) {
        this.value = value;
    }

    public static ActionValue wrap(String value) {
        return new ActionValue(value);
    }

    /**
     * Null when the value is not a string.
     */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
