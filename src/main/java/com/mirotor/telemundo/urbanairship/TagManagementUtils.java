/*
 * Reads and changes the push tag set that the Urban Airship push manager holds for this device,
 * and aligns that set with the favorites stored on the device. Each change method takes the
 * current tags, edits that set and hands it back through setTags. synchronizeTags is built from
 * the single-tag calls, so it writes the tag set once for each tag that differs.
 */
package com.mirotor.telemundo.urbanairship;

import android.content.Context;

import com.mirotor.telemundo.favorites.FavoritesManager;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagManagementUtils {

    /**
     * Exact, case-sensitive match found by a linear scan of the current tags.
     */
    public static boolean isSubscribedToTag(String tagToCheck){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        for(String tag : tags){
            if(tag.equals(tagToCheck)){
                return true;
            }
        }
        return false;
    }


    public static void subscribeToTag(String aTag){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.add(aTag);
        UAirship.shared().getPushManager().setTags(tags);
    }


    public static void subscribeToTags(Set<String> aTags){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.addAll(aTags);
        UAirship.shared().getPushManager().setTags(tags);
    }


    public static void unsubscribeFromTag(String rTag){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.remove(rTag);
        UAirship.shared().getPushManager().setTags(tags);
    }


    public static void unsubscribeFromTags(Set<String> rTags){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.removeAll(rTags);
        UAirship.shared().getPushManager().setTags(tags);
    }


    /**
     * The regex must match the whole tag, because Matcher.matches is used: "team_.*" selects
     * "team_5" but not "my_team_5". Matching tags are collected first and then removed with one
     * setTags call through unsubscribeFromTags.
     */
    public static void unsubscribePattern(String rTagPatt){
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        Set<String> rTags = new HashSet<>();
        Pattern p = Pattern.compile(rTagPatt);
        Matcher m;
        for(String t : tags){
            m = p.matcher(t);
            if(m.matches()){
                rTags.add(t);
            }
        }
        unsubscribeFromTags(rTags);
    }


    /**
     * The device favorites decide the result: push tags that are not favorites are removed first,
     * then favorites that are missing from the push tags are added.
     */
    public static void synchronizeTags(Context ctxt){
        Set<String> deviceTags = FavoritesManager.get(ctxt).getFavorites();
        Set<String> uaTags = UAirship.shared().getPushManager().getTags();
        for(String uaTag: uaTags){
            if(!deviceTags.contains(uaTag)){
                unsubscribeFromTag(uaTag);
            }
        }
        for(String deviceTag: deviceTags){
            if(!uaTags.contains(deviceTag)){
                subscribeToTag(deviceTag);
            }
        }
    }

}
