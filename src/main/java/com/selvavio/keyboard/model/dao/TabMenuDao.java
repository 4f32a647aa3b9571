package com.selvavio.keyboard.model.dao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvavio.keyboard.R;
import com.selvavio.keyboard.interfaces.Callback;
import com.selvavio.keyboard.model.dto.Emoji;
import com.selvavio.keyboard.model.dto.Sponsor;
import com.selvavio.keyboard.model.dto.TabMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the keyboard's tab list, a JSON document of this shape:
 *
 * {"tabs":[{"tabMenuName":..., "tabMenuImageOnUrl":..., "tabMenuImageOffUrl":...,
 *           "sponsor":{"sponsorBanner":..., "sponsorSpacing":..., "sponsorBannerStart":...,
 *                      "sponsorMessagePortrait":..., "sponsorMessageLandscape":...},
 *           "emojis":[{"emojiName":..., "emojiUrlThumbnails":..., "emojiUrlFullScreen":...,
 *                      "emojiStatus":..., "emojiResourceName":..., "emojiLocalPath":...,
 *                      "appleProductId":...}]}]}
 */
public class TabMenuDao {

    private static final String TAG = "TabMenuDao";
    private static final String TABS_PATH = "/keyboard/tabs.json";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Fetches the tab list on a background thread and answers on the main thread, where the
     * caller builds its views. Each tab gets its list index as page and always has a Sponsor.
     * The sponsor's portrait and landscape images are then stored for the send splash.
     */
    public void loadEmojiTabsJson(final Context context, final Callback responseCallback) {
        final String url = serverBaseUrl(context) + TABS_PATH;
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TabMenu> tabs = null;
                try {
                    tabs = parseTabs(download(url));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Tab list not loaded from " + url, e);
                }

                final ArrayList<TabMenu> listOfTabs = tabs;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listOfTabs == null) {
                            responseCallback.onFailure();
                            return;
                        }
                        loadSponsorImages(listOfTabs, context);
                        responseCallback.onSuccess(listOfTabs);
                    }
                });
            }
        }).start();
    }

    /**
     * The system property "telemundo.server" wins over the server_base_url resource.
     */
    private static String serverBaseUrl(Context context) {
        String base = System.getProperty("telemundo.server");
        if (base == null || base.isEmpty()) {
            base = context.getString(R.string.server_base_url);
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static ArrayList<TabMenu> parseTabs(String json) throws JSONException {
        JSONArray tabsJson = new JSONObject(json).getJSONArray("tabs");
        ArrayList<TabMenu> tabs = new ArrayList<>();
        for (int i = 0; i < tabsJson.length(); i++) {
            JSONObject tabJson = tabsJson.getJSONObject(i);
            Sponsor sponsor = parseSponsor(tabJson.optJSONObject("sponsor"));

            ArrayList<Emoji> emojis = new ArrayList<>();
            JSONArray emojisJson = tabJson.optJSONArray("emojis");
            if (emojisJson != null) {
                for (int j = 0; j < emojisJson.length(); j++) {
                    emojis.add(parseEmoji(emojisJson.getJSONObject(j)));
                }
            }

            // The pager index is the list index; the more popup relies on it.
            tabs.add(new TabMenu(tabJson.getString("tabMenuName"),
                    optStringOrNull(tabJson, "tabMenuImageOnUrl"),
                    optStringOrNull(tabJson, "tabMenuImageOffUrl"),
                    placeBanners(emojis, sponsor), sponsor, i));
        }
        return tabs;
    }

    /**
     * A tab without a sponsor gets an empty one, so callers can always read its fields.
     */
    private static Sponsor parseSponsor(JSONObject sponsorJson) {
        if (sponsorJson == null) {
            return new Sponsor(null, 0, 0, null, null);
        }
        return new Sponsor(optStringOrNull(sponsorJson, "sponsorBanner"),
                sponsorJson.optInt("sponsorSpacing", 0),
                sponsorJson.optInt("sponsorBannerStart", 0),
                optStringOrNull(sponsorJson, "sponsorMessagePortrait"),
                optStringOrNull(sponsorJson, "sponsorMessageLandscape"));
    }

    /**
     * Name, both URLs and the resource name are required: the downloads and the cache file names
     * are built from them.
     */
    private static Emoji parseEmoji(JSONObject emojiJson) throws JSONException {
        return new Emoji(emojiJson.getString("emojiName"),
                emojiJson.getString("emojiUrlThumbnails"),
                emojiJson.getString("emojiUrlFullScreen"),
                emojiJson.optBoolean("emojiStatus", true),
                emojiJson.getString("emojiResourceName"),
                optStringOrNull(emojiJson, "emojiLocalPath"),
                optStringOrNull(emojiJson, "appleProductId"));
    }

    /**
     * Puts the sponsor itself among the emojis where its banner shows: before emoji number
     * sponsorBannerStart, then again every sponsorSpacing emojis (once only when the spacing is 0
     * or less). No banner when the sponsor has no banner URL or the start is negative.
     */
    private static ArrayList<Object> placeBanners(ArrayList<Emoji> emojis, Sponsor sponsor) {
        ArrayList<Object> items = new ArrayList<>();
        int start = sponsor.getSponsorBannerStart();
        int spacing = sponsor.getSponsorSpacing();
        boolean hasBanner = sponsor.getSponsorBanner() != null && start >= 0;
        for (int i = 0; i < emojis.size(); i++) {
            if (hasBanner && (i == start || (i > start && spacing > 0 && (i - start) % spacing == 0))) {
                items.add(sponsor);
            }
            items.add(emojis.get(i));
        }
        return items;
    }

    /**
     * Stores the sponsor splash images as files/Sponsor/<tab>SponsorPortrait.image and
     * ...SponsorLandscape.image, the names the service looks up when an emoji is sent.
     */
    private static void loadSponsorImages(ArrayList<TabMenu> tabs, Context context) {
        SponsorDao sponsorDao = new SponsorDao();
        for (TabMenu tab : tabs) {
            Sponsor sponsor = tab.getSponsor();
            if (sponsor.getSponsorMessagePortrait() != null) {
                sponsorDao.loadImageByName(tab.getTabMenuName() + "SponsorPortrait.image", sponsor.getSponsorMessagePortrait(), context);
            }
            if (sponsor.getSponsorMessageLandscape() != null) {
                sponsorDao.loadImageByName(tab.getTabMenuName() + "SponsorLandscape.image", sponsor.getSponsorMessageLandscape(), context);
            }
        }
    }

    private static String optStringOrNull(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
