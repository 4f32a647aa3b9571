/*
 * Builds the fragment for the sports home screen's "Latest" list. It collects feed URLs in a fixed
 * order into one parallel JSON resource: the search URL first, then the livestreams URL, then one
 * URL per supplement feed id. It then wraps that resource in a loaded-resource controller. The
 * controller renders through a TelemundoHomeSearchRenderer that keeps the same search URL.
 */
package com.mirotor.telemundo.sports.home;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.loadedjsonresource.RemoteJsonParallelResource;
import com.android.loadedjsonresource.RemoteJsonParallelResourceParceler;
import com.android.loadedresourceviewcontroller.LoadedResourceViewController;
import com.android.parceler.BundleableClassParceler;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.norm.NormUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeportesHomeUtils {
    public static Fragment createSearchList(Context ctxt, String searchUrl,
                                            List<String> supplementUrls) {
        RemoteJsonParallelResource resource = new RemoteJsonParallelResource();
        // The order matters because TelemundoHomeSearchRenderer reads data index 0 as search
        // results, index 1 as livestreams and index 2 onward as supplement feeds. Inserting or
        // reordering URLs here would shift what each index holds.
        List<String> urls = new ArrayList<>(Arrays.asList(searchUrl, ConfigGetters.getLivestreamsURL()));
        // Each supplement entry is a feed id that NormUtils turns into a URL. An empty list leaves
        // just the two fixed URLs, so the renderer finds nothing past index 1.
        for(String feedId : supplementUrls)
            urls.add(NormUtils.getUrlForFeed(feedId));
        resource.setJsonUrls(urls, false);

        LoadedResourceViewController controller = LoadedResourceViewController.create(ctxt,
                R.layout.telemundo_loaded_resource_light_view,
                new RemoteJsonParallelResourceParceler(resource),
                new BundleableClassParceler(new TelemundoHomeSearchRenderer(searchUrl)));
        TelemundoUtils.inhibitAdUpdate(controller, true);
        return controller;
    }
}
