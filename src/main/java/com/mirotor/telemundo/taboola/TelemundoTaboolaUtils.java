package com.mirotor.telemundo.taboola;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TelemundoTaboolaUtils {

    /**
     * The recommendations service; set at app start.
     */
    public static String BASE_URL = null;

    /**
     * The kind of page the recommendations are shown on, with the source type sent for it.
     */
    public enum TaboolaSourceType {
        TaboolaSourceTypeArticle("text"),
        TaboolaSourceTypeGallery("photo");

        private final String sourceType;

        TaboolaSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceType() {
            return sourceType;
        }
    }

    /**
     * For example, an article at http://a.example/b gives
     * BASE_URL + "/recommendations?source.type=text&source.url=http%3A%2F%2Fa.example%2Fb".
     */
    public static String getRecommendationsUrl(String pageUrl, TaboolaSourceType sourceType) {
        try {
            return BASE_URL + "/recommendations?source.type=" + sourceType.getSourceType() + "&source.url=" + URLEncoder.encode(pageUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
