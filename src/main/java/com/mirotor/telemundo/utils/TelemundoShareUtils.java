package com.mirotor.telemundo.utils;

import android.content.Intent;

public class TelemundoShareUtils {

    /**
     * A chooser for sharing plain text: the title as the subject, and the title followed by the
     * url as the text. A null or empty url shares the title alone.
     */
    public static Intent createShareIntent(String title, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, url == null || url.length() == 0 ? title : title + "\n" + url);
        return Intent.createChooser(share, null);
    }
}
