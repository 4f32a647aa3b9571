/*
 * Downloads emoji images by HTTP POST with an api_key header and moves each download into an
 * "Emojis" folder under the app's files directory, reporting through EmojiCallBack. The thumbnail
 * is stored under the emoji's resource name, and the detected MIME type also sets the emoji's
 * type. The full-screen image gets a name built from the emoji name plus an extension chosen by
 * MIME type, and it replaces any earlier file with that name. Both downloads report failure, after
 * deleting the download, when the destination name resolves outside the folder.
 */
package com.selvavio.keyboard.model.dao;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selvavio.keyboard.interfaces.EmojiCallBack;
import com.selvavio.keyboard.model.dto.Emoji;
import com.selvavio.keyboard.model.dto.TypeEmoji;
import com.selvavio.keyboard.util.Util;

import java.io.File;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

public class EmojiDao {

    private RequestQueue queue;

    /**
     * Returns true only when the target's canonical path starts with the folder's canonical path
     * plus a separator. For example, folder .../files/Emojis and name "../x.png" canonicalize to
     * .../files/x.png, which fails the check. The added separator keeps a sibling such as
     * .../files/EmojisOld from matching, and an IOException during canonicalization counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void loadEmojiThumbnail(final Emoji emoji, final Context context, final EmojiCallBack responseCallback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        // The download posts no body. On failure responseCallback.onFailure() is invoked.
        client.post(emoji.getEmojiUrlThumbnails(), null, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.print("onFailure");
                responseCallback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                System.out.print("onSuccess");
                // The MIME type picks the emoji type: null and image/png give IMAGE, and image/gif
                // gives GIF. Any other type leaves the emoji's current type unchanged.
                String mimeType = Util.getMimeTypeOfFile(file.getPath());
                if (mimeType == null) {
                    emoji.setEmojiType(TypeEmoji.IMAGE);
                } else {
                    if (mimeType.contains("image/gif")) {
                        emoji.setEmojiType(TypeEmoji.GIF);
                    } else if (mimeType.contains("image/png")) {
                        emoji.setEmojiType(TypeEmoji.IMAGE);
                    }
                }

                // mkdirs also creates any missing parent folders, so the rename below has a
                // destination folder.
                File emojiPath = new File(context.getFilesDir(), "Emojis");
                if (!emojiPath.exists()) {
                    emojiPath.mkdirs();
                }
                // The resource name is used as-is, so a name with path parts that leads outside
                // the folder is caught here. The temporary download is then deleted and failure is
                // reported.
                File emojiFile = new File(emojiPath, emoji.getEmojiResourceName());
                if (!isInsideFolder(emojiPath, emojiFile)) {
                    file.delete();
                    responseCallback.onFailure();
                    return;
                }
                // The callback gets the destination file together with the emoji whose type was
                // just updated.
                file.renameTo(emojiFile);
                file.delete();

                responseCallback.onSuccessEmoji(emojiFile, emoji);

            }
        });
    }

    /**
     * Works like loadEmojiThumbnail, but with a 3000 ms timeout, and it does not change the
     * emoji's type.
     */
    public void loadEmojiFullScreen(final Emoji emoji, final Context context, final EmojiCallBack responseCallback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(3000);

        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(emoji.getEmojiUrlFullScreen(), null, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                responseCallback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                String mimeType = Util.getMimeTypeOfFile(file.getPath());
                // For example, "Happy Face" with image/gif becomes "HappyFaceshare.gif", and a
                // null MIME type gives "HappyFaceshare.emoji". The name depends only on the emoji
                // name and type, so downloading the same emoji again reuses the same path.
                String fileName = emoji.getEmojiName().replace(" ", "")+"share";
                if (mimeType == null) {
                    fileName = fileName+".emoji";
                } else {
                    if (mimeType.contains("image/gif")) {
                        fileName = fileName+".gif";
                    } else if (mimeType.contains("image/png")) {
                        fileName = fileName+".png";
                    } else {
                        // unknown types are stored as gif
                        fileName = fileName+".gif";
                    }
                }
                File emojiPath = new File(context.getFilesDir(), "Emojis");
                if (!emojiPath.exists()) {
                    emojiPath.mkdirs();
                }
                File lastEmojiFullScreen = new File(emojiPath,fileName);
                if (!isInsideFolder(emojiPath, lastEmojiFullScreen)) {
                    file.delete();
                    responseCallback.onFailure();
                    return;
                }
                // Removes the earlier copy so that the new download takes its place at this path.
                if(lastEmojiFullScreen.exists()){
                    lastEmojiFullScreen.delete();
                }

                file.renameTo(new File(emojiPath, fileName));
                file.delete();

                // Points to the same path as lastEmojiFullScreen, where the download was moved.
                File emojiFile = new File(emojiPath, fileName);
                responseCallback.onSuccessEmoji(emojiFile,emoji);
            }
        });


    }
}
