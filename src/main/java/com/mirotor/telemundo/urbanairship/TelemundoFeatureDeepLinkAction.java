package com.mirotor.telemundo.urbanairship;

import com.mirotor.telemundo.TelemundoUtils;
import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;

import java.net.URLDecoder;

public class TelemundoFeatureDeepLinkAction extends Action {

    @Override
    public boolean acceptsArguments(ActionArguments arguments)
    {
        String path = arguments.getValue().getString();
        // A missing string value is rejected, so perform only runs on a value that contains the
        // prefix.
        if (path != null)
        {
            return path.contains("deportes://feature/");
        }
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public ActionResult perform(ActionArguments arguments)
    {
        // replace removes every occurrence of the prefix, wherever it appears. Decoding then turns
        // "a%20b" into "a b", and the single-argument URLDecoder.decode uses the platform default
        // charset.
        String jsonString = arguments.getValue().getString().replace("deportes://feature/", "");
        System.out.println("DEEPLINK: " + URLDecoder.decode(jsonString));
        TelemundoUtils.pushFeature(URLDecoder.decode(jsonString));
        return ActionResult.newEmptyResult();
    }
}
