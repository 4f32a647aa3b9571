/*
 * Builds the URLs for the athletes feed and its filter list. Both start from a base URL read from
 * app settings under "athletesBaseUrl", with the static BASE_URL as the fallback. getAthletesUrl
 * joins each code list with commas into the sport and country query parameters.
 */
package com.mirotor.telemundo.olympics;

import com.mirotor.android.utils.JPath;
import com.mirotor.telemundo.config.ConfigGetters;

import java.util.List;
import java.util.Map;

public class TelemundoAthletesUtils {
    public static String BASE_URL;

    public static String getBaseUrl() {
        Map<String, ?> appSettings = ConfigGetters.getAppSettings();
        String urlString = JPath.getStringAt(appSettings, "athletesBaseUrl", BASE_URL);
        return urlString;
    }

    public static String getAthletesUrl(List<String> sportCodes, List<String> countryCodes) {
        String sports = joinStringList(sportCodes);
        String countries = joinStringList(countryCodes);
        // When both lists have codes, the country parameter is sent empty. For example, sports
        // ["a", "b"] and countries ["c"] give "?sport=a,b&country=".
        if (sportCodes.size() > 0 && countryCodes.size() > 0) {
            countries = "";
        }
        return getBaseUrl() + "?sport=" + sports + "&country=" + countries;
    }

    public static String getFilterUrl() {
        return getBaseUrl() + "_filters.json";
    }

    /**
     * An empty list gives "" and a single element is returned without a comma.
     */
    private static String joinStringList(List<String> strings) {
        String result = "";
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) {
                result += ",";
            }
            result += strings.get(i);
        }
        return result;
    }
}
