/*
 * Helpers for HttpURLConnection: they install and flush a response cache and set up a connection
 * with a method and request headers taken from name/value pairs. The request then runs either
 * through AsyncUtils with callbacks or synchronously. Both paths read the whole body into memory
 * and disconnect before returning it, and both treat a status of 400 or above as an error.
 */
package com.mirotor.android.utils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
    static String LOG_TAG = "HttpUtils";

    public static void createCache(Context context, int sizeMB) {
        try {
            File httpCacheDir = new File(context.getCacheDir(), "http");
            // For example, a sizeMB of 10 gives 10485760 bytes in the "http" folder under the
            // cache directory.
            long httpCacheSize = sizeMB * 1024 * 1024;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            // A failed install is only logged, and requests still run without a cache.
            Log.i(LOG_TAG, "HTTP response cache installation failed:" + e);
        }

    }

    public static void flushCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    public static List<BasicNameValuePair> createPropertiesList(String... properties) {
        ArrayList<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
        // The same key, value layout as the form helper; an odd count throws on the last key.
        for (int i = 0; i < properties.length; i += 2) {
            result.add(new BasicNameValuePair(properties[i], properties[i + 1]));
        }
        return result;
    }

    public static HttpURLConnection createUrlConnection(final String method, String url, List<BasicNameValuePair> properties) {
        HttpURLConnection cnx;
        try {
            URL parsedUrl = new URL(url);
            cnx = (HttpURLConnection) parsedUrl.openConnection();
            cnx.setRequestMethod(method);
            if (properties != null) {
                for (BasicNameValuePair pair : properties) {
                    // Each pair becomes a request header; openConnection does not connect, so
                    // headers can still be set.
                    cnx.setRequestProperty(pair.getName(), pair.getValue());
                }
            }
        } catch (Exception e) {
            // A malformed URL, a non-HTTP URL that fails the cast, or an unknown method name each
            // end in a logged error and null.
            Log.e(LOG_TAG, e.toString());
            cnx = null;
        }

        return cnx;
    }

    public static interface OnSuccess {
        public void trigger(HttpURLConnection cnx, InputStream contentStream);
    }

    public static interface OnError {
        public void trigger(HttpURLConnection cnx, Exception error);
    }

    public static void performRequest(final HttpURLConnection connection, final OnSuccess onSuccess, final OnError onError) {

        AsyncUtils.performAsyncTask(new AsyncUtils.OnBackground() {
            @Override
            public Object trigger(AsyncTask self) {
                Object result;
                try {
                    connection.connect();
                    if (connection.getResponseCode() >= 400) {
                        result = new Exception("HTTP ERROR CODE: " + connection.getResponseCode());
                        connection.disconnect();
                    } else {
                        // The body is copied before disconnect, so the stream passed to onSuccess
                        // stays readable after the connection closes.
                        result = new ByteArrayInputStream(StreamUtils.asBytes(connection.getInputStream()));
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                    if (connection != null) {
                        connection.disconnect();
                    }
                    result = e;
                }

                return result;
            }
        }, new AsyncUtils.OnCompletion() {
            @Override
            public void trigger(AsyncTask self, Object result) {
                // This runs on the main thread: an Exception goes to onError and a stream goes to
                // onSuccess. An outcome whose callback is null is dropped.
                if (onError != null && (result == null || result instanceof Exception)) {
                    onError.trigger(connection, (Exception) result);
                } else if (onSuccess != null && result instanceof InputStream) {
                    onSuccess.trigger(connection, (InputStream) result);
                }
            }
        });

    }

    /**
     * Blocks the calling thread until the body is read. disconnect runs in finally whether the
     * bytes are returned or the status check throws.
     */
    public static byte[] performSynchronousRequest(final HttpURLConnection connection) throws IOException, Exception {
        connection.connect();
        try {
        if (connection.getResponseCode() >= 400) {
            throw new Exception("HTTP ERROR CODE: " + connection.getResponseCode());
        } else {
            return StreamUtils.asBytes(connection.getInputStream());
        }
        } finally {
            connection.disconnect();
        }

    }
}
