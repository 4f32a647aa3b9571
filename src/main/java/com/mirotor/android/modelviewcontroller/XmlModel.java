/*
 * Model that parses an XML document from a URL in a background step run through AsyncUtils and
 * keeps the resulting DOM. load() notifies the listener and sets the loading flag. The background
 * step then builds a parser and parses the URL. The completion step stores the document on success
 * or reports failure. Any exception during setup or parsing is caught and yields null, which the
 * completion step treats as a failure. Only the URL is bundled.
 */
package com.mirotor.android.modelviewcontroller;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mirotor.android.utils.AsyncUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XmlModel implements Model {
    
    //
    //  Attributes
    //
    
    protected Listener listener;
    
    protected boolean isLoading = false;
    
    protected String url;
    protected Document document;
    
    public void setXmlUrl(String url, boolean load) {
        this.url = url;
        if (load) {
            load();
        }
    }
    
    public String getXmlUrl() {
        return url;
    }
    
    
    //
    //  Model
    //
    
    @SuppressLint("NewApi")
    @Override
    public void load() {
        if (getListener() != null) {
            getListener().adapterWillStartLoading(this);
        }
        isLoading = true;
        AsyncUtils.performAsyncTask(
            new AsyncUtils.OnBackground() {
                @Override
                public Object trigger(AsyncTask task) {
                    Document document = null;
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Keep external entities out of the parsed document
                        try {
                            // If the factory rejects either flag, the exception is caught and
                            // parsing goes ahead with the factory's defaults.
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException unsupported) {
                            // The platform parser does not support these features
                        }
                        DocumentBuilder db = factory.newDocumentBuilder();
                        // parse(String) treats url as a URI and fetches it itself. The field is
                        // read here, during the background step, not when load() was called.
                        document = db.parse(url);
                    } catch (Exception e) { }
                    // Stays null if setup or parsing threw, which sends the completion step to the
                    // failure branch.
                    return document;
                }
            },
            new AsyncUtils.OnCompletion() {
                @Override
                public void trigger(AsyncTask task, Object result) {
                    isLoading = false;
                    // The instanceof check also rejects null, so both a caught exception and a
                    // missing result count as failure.
                    if (result instanceof Document) {
                        document = (Document)result;
                        didFinishLoad();
                        if (getListener() != null) {
                            getListener().adapterDidFinishLoading(XmlModel.this);
                        }
                    } else {
                        didFailLoad();
                        if (getListener() != null) {
                            getListener().adapterLoadFailed(XmlModel.this);
                        }
                    }
                }
            });
    }
    
    public void didFinishLoad() {}
    
    public void didFailLoad() {}
    
    @Override
    public Listener getListener() {
        return listener;
    }

    @Override
    public void setListener(Listener listen) {
        listener = listen;
    }

    
    @Override
    public boolean isLoaded() {
        // A failed reload keeps the document from any earlier success, so this can stay true after
        // a failure.
        return document != null;
    }
    
    @Override
    public boolean isLoading() {
        return isLoading;
    }
    
    public Document getDocument() {
        return document;
    }
    
    
    //
    //  Bundleable
    //
    
    @Override
    public Bundle bundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getXmlUrl());
        return bundle;
    }
    
    @Override
    public void debundle(Bundle bundle) {
        setXmlUrl(bundle.getString("url"), false);
    }

}
