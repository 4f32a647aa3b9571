// Stand-in for the Urban Airship SDK: the result of running an action.
package com.urbanairship.actions;

public class ActionResult {

    private ActionResult() {
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult();
    }
}
