/*
 * Fetches an XML document from a URL on an AsyncTask and parses it into a DOM Document. load()
 * first tells the listener, parses on a background thread, then stores the result and reports
 * success or failure on the UI thread. A subclass can reject a parsed document through
 * documentLoaded and react to success through didFinishLoad. The isLoading flag and xmlObject hold
 * the state that isLoading(), isLoaded() and getResource() read.
 */
package com.android.loadedxmlresource;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.android.loadedresource.LoadedResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class RemoteXmlResource implements LoadedResource {

    protected boolean isLoading = false;
    protected Document xmlObject;
    protected String url;
    protected LoadedResource.Listener listener;

    /**
     * With load true the fetch starts at once, and the background step reads this URL when it
     * runs.
     */
    public void setXmlUrl(String url, boolean load) { this.url = url; if (load) load(); }
    public String getXmlUrl() { return url; }

    @Override
    @SuppressLint("NewApi")
    public void load() {
        if (getListener() != null) getListener().adapterWillStartLoading(this);
        // Set before the task starts so isLoading() is true at once. Any earlier document stays in
        // xmlObject until onPostExecute replaces it.
        isLoading = true;
        // Inside the anonymous task, this names the task, so the outer object is captured here for
        // the listener calls.
        final LoadedResource resource = this;
        AsyncTask<Void, Void, Document> task = new AsyncTask<Void, Void, Document>() {
            @Override
            protected Document doInBackground(Void... params) {
                InputStream urlStream = null;
                try {
                    URL url = new URL(getXmlUrl());
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.setRequestProperty("User-Agent", "telemundo/1.0 (android) libgloto/1.0");
                    urlStream = urlConnection.getInputStream();
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Keep the remote document from pulling in external entities or DTDs
                    for (String feature : new String[] {
                            "http://xml.org/sax/features/external-general-entities",
                            "http://xml.org/sax/features/external-parameter-entities",
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
                        try {
                            // Each feature is set on its own, so a parser that rejects one still
                            // has the others turned off.
                            dbf.setFeature(feature, false);
                        } catch (ParserConfigurationException ignored) {
                            // Feature not supported by this parser
                        }
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(urlStream);
                    // A document the subclass rejects falls through to return null, which
                    // onPostExecute treats as a failed load.
                    if (documentLoaded(doc)) return doc;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (urlStream != null) {
                        try {
                            urlStream.close();
                        } catch (IOException ignored) {
                            // Nothing more to release
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Document result) {
                isLoading = false;
                // Runs on the UI thread. A failed load clears any earlier document, so isLoaded()
                // becomes false.
                xmlObject = result;
                if (xmlObject != null) {
                    // The hook runs before the listener so that whatever a subclass sets up is
                    // ready when the listener is told.
                    didFinishLoad();
                    if (getListener() != null) getListener().adapterDidFinishLoading(resource);
                } else {
                    xmlObject = null;
                    if (getListener() != null) getListener().adapterLoadFailed(resource);
                }
            }
        };
        // From API 11, plain execute() runs tasks one at a time, so the thread pool is used to let
        // several resources load in parallel.
        if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else task.execute(new Void[0]);
    }

    /**
     * Runs on the background thread right after parsing. Returning false makes the load fail, and
     * this default accepts every document.
     */
    protected boolean documentLoaded(Document doc) {
        return true;
    }

    /**
     * Subclass hook, run on the UI thread before the listener hears of success; empty here.
     */
    protected void didFinishLoad() {
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and closes it even if reading throws. A
     * null stream gives null.
     */
    public static String read(InputStream is) throws IOException {
        String result = null;
        if (is != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            result = writer.toString();
        }
        return result;
    }

    @Override
    public LoadedResource.Listener getListener() { return listener; }
    @Override
    public void setListener(LoadedResource.Listener listener) {
        this.listener = listener;
    }
    @Override
    public boolean isLoaded() { return xmlObject != null; }
    @Override
    public boolean isLoading() { return isLoading; }
    @Override
    public Document getResource() { return xmlObject; }
}
