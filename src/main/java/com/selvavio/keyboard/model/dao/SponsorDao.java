/*
 * Downloads sponsor images by HTTP POST with an api_key header. loadBannerSponsor hands the
 * downloaded file straight to an ImageCallback. loadImageByName moves the download into a
 * "Sponsor" folder under the app's files directory, using the given name, and reports nothing
 * back. In both methods a failed download only prints to standard output.
 */
package com.selvavio.keyboard.model.dao;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selvavio.keyboard.interfaces.ImageCallback;

import java.io.File;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

public class SponsorDao {

    /**
     * Same check as in EmojiDao: true only when the target's canonical path lies under the
     * folder's canonical path plus a separator. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    public void loadBannerSponsor(String url, final Context context, final ImageCallback imageCallback){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(url, null, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.print("onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The callback gets the handler's download location; the file is not moved into
                // the Sponsor folder.
                imageCallback.onSuccessImage(file);
            }
        });
    }

    public void loadImageByName(final String name, String url, final Context context){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(url, null, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.print("onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                File sponsorPath = new File(context.getFilesDir(), "Sponsor");
                if (!sponsorPath.exists()) {
                    sponsorPath.mkdirs();
                }
                // The given name is used as the file name. A name that resolves outside the
                // Sponsor folder makes the method delete the download and stop.
                File sponsorFile = new File(sponsorPath, name);
                if (!isInsideFolder(sponsorPath, sponsorFile)) {
                    file.delete();
                    return;
                }
                file.renameTo(sponsorFile);
                file.delete();

            }
        });
    }
}
