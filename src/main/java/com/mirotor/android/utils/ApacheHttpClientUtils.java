/*
 * Wraps Apache HttpClient for form requests. It builds a URL-encoded body from alternating
 * name/value strings and a request that carries that body under any method name. It then runs the
 * request through AsyncUtils with success and error callbacks. The response body is buffered so it
 * stays readable after the client is closed, and any status of 400 or above is reported as an
 * error.
 */
package com.mirotor.android.utils;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@Deprecated
public class ApacheHttpClientUtils {
    /**
     * Reads properties as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and an unsupported encoding gives null.
     */
    public static UrlEncodedFormEntity createNameValuePairsList(String... properties) {
        ArrayList<BasicNameValuePair> result = new ArrayList<>();
        for (int i = 0; i < properties.length; i += 2) {

            result.add(new BasicNameValuePair(properties[i], properties[i + 1]));

        }
        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(result);
        } catch (UnsupportedEncodingException e) {
            entity = null;
        }
        return entity;
    }

    public static HttpUriRequest createHttpRequest(final String method, String url, HttpEntity entity) {
        // The anonymous subclass returns the given string from getMethod, so any method name can
        // carry an entity.
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return method;
            }
        };
        try {
            request.setURI(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // An unparseable URL yields null, so callers must check before executing.
            return null;
        }
        request.setEntity(entity);
        return request;
    }

    public static interface OnSuccess {
        public void trigger(HttpRequest request, HttpResponse response);
    }

    public static interface OnError {
        public void trigger(HttpRequest request, Exception error);
    }

    @Deprecated
    public static void performHttpRequest(final HttpUriRequest request, final OnSuccess onSuccess, final OnError onError) {
        Log.d("NetworkUtils", "performHttpRequest: " + request.getMethod() + " " + request.getURI());

        AsyncUtils.performAsyncTask(new AsyncUtils.OnBackground() {
            @Override
            public Object trigger(AsyncTask task) {
                AndroidHttpClient client = null;
                try {
                    client = AndroidHttpClient.newInstance(null);
                    final HttpResponse response = client.execute(request);
                    // A status of 400 or above comes back as an Exception holding the status line;
                    // the client is closed on every path.
                    if (response.getStatusLine().getStatusCode() >= 400) {
                        client.close();
                        return new Exception(response.getStatusLine().toString());
                    } else {
                        // The body is copied into memory before close, because closing releases
                        // the connection the entity reads from. The wrapper then serves a fresh
                        // stream over those bytes on each getContent call.
                        final byte[] content = EntityUtils.toByteArray(response.getEntity());
                        client.close();
                        response.setEntity(new HttpEntityWrapper(response.getEntity()) {
                            @Override
                            public InputStream getContent() throws IOException {
                                return new ByteArrayInputStream(content);
                            }
                        });
                        return response;
                    }
                } catch (Exception e) {
                    if (client != null) {
                        client.close();
                    }
                    return e;
                }
            }
        }, new AsyncUtils.OnCompletion() {
            @Override
            public void trigger(AsyncTask task, Object result) {
                // This runs on the main thread. The result's type picks the callback, and an
                // outcome whose callback is null is dropped.
                if (result instanceof Exception && onError != null) {
                    onError.trigger(request, (Exception) result);
                } else if (result instanceof HttpResponse && onSuccess != null) {
                    onSuccess.trigger(request, (HttpResponse) result);
                }
            }
        });
    }

}
