/*
 * Shows a list of feature entries and opens the chosen one full screen. create stores the feature
 * maps as a JSON string in the fragment arguments, and onCreateView parses them back and builds a
 * ListView through TelemundoAdapterViewUtils. Each row shows a localized title and an icon, taken
 * from the item itself or, for an "opta_widget" item with no icon, from the matching entry in the
 * widgets config. A tap passes the item to TelemundoFeatureUtils.handleFeature, and any controller
 * it hands back is pushed as full content, but only when the click context is a FragmentActivity.
 */
package com.mirotor.telemundo.features;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;

import java.util.List;
import java.util.Map;

public class TelemundoFeatureListController extends LifecycleDispatchFragment {

    /**
     * Argument key shared by create, which writes the JSON, and getFeatures, which reads it back.
     */
    private static final String FEATURES_KEY = "features";

    /**
     * The list goes into the arguments rather than a field, so a fragment that the framework
     * recreates through Fragment.instantiate still finds the same features.
     */
    public static TelemundoFeatureListController create(Context ctxt, List<Map<String,?>> features) {
        Bundle bundle = new Bundle();
        bundle.putString(FEATURES_KEY, JsonUtils.toString(features));

        TelemundoFeatureListController controller = (TelemundoFeatureListController) Fragment.instantiate(ctxt,
                TelemundoFeatureListController.class.getName(),
                bundle);
        // Ad updates are inhibited on the new instance before it is returned, so the flag is
        // already set when any caller attaches it.
        TelemundoUtils.inhibitAdUpdate(controller, true);
        return controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are parsed again on every call, so each new view gets its own fresh copy
        // of the list.
        List<Map<String,?>> features = getFeatures();
        ListView listView = TelemundoAdapterViewUtils.createListView(getActivity(), features,
                new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
                    @Override
                    public View create(ViewGroup parent, View convertView, Map<String, ?> item) {
                        // A recycled row is reused as it is. This is sound because cellTypeForItem
                        // reports a single type, so every recycled view comes from the same
                        // layout.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_feature_list_cell, parent, false);
                        }
                        // The "" default makes sure a recycled row always loses its old title,
                        // even when the item has none.
                        String title = TelemundoUtils.getLocalizedStringAt(item, "title", "");
                        ViewUtils.setText(convertView, R.id.feature_cell_title, title);

                        // The item's own icon wins. The widget config is consulted only when this
                        // returns null.
                        String iconUrl = TelemundoUtils.getPlatformedStringAt(item, "icon", null);
                        if (iconUrl == null) {
                            String type = JPath.getStringAt(item, "type", "");
                            // The match ignores case, so "OPTA_WIDGET" also counts. Any other type
                            // keeps iconUrl null.
                            if (type.equalsIgnoreCase("opta_widget")) {
                                String widgetKey = JPath.getStringAt(item, "widgetKey", "");
                                // When the key is absent it defaults to "". If the widgets config
                                // has no entry for the key, widget is null and iconUrl stays null.
                                Map<String,?> widget = JPath.getObjectAt(ConfigGetters.getWidgets(), widgetKey);
                                if (widget != null) {
                                    // The default here is "", so a widget without an icon gives an
                                    // empty string. That matches neither scheme below and leaves
                                    // the image empty.
                                    iconUrl = TelemundoUtils.getPlatformedStringAt(widget, "icon", "");
                                }
                            }
                        }
                        ((ImageView) convertView.findViewById(R.id.feature_cell_image)).setImageDrawable(null);
                        // The image was cleared just above, so a null URL or one with an unknown
                        // scheme leaves the row blank instead of showing a recycled icon.
                        if (iconUrl != null) {
                            // Remote http and https URLs are handed to ViewUtils.setImageUrl to
                            // load.
                            if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                                ViewUtils.setImageUrl(convertView, R.id.feature_cell_image, iconUrl);
                            }
                            else if (iconUrl.startsWith("bundle://")) {
                                // This is a drawable attached to the APK.
                                ImageView imageView = (ImageView) convertView.findViewById(R.id.feature_cell_image);
                                imageView.setImageDrawable(DrawableUtils.createDrawableFromBundle(parent.getContext(), iconUrl));
                            }
                        }

                        return convertView;
                    }

                    @Override
                    public int cellTypeForItem(Map<String, ?> item) {
                        // Every row uses one cell type, which is what makes the unconditional
                        // convertView reuse in create valid.
                        return 0;
                    }
                },
                new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
                    @Override
                    public void onItemClick(final Context ctxt, Map<String, ?> item) {
                        // Pushing a fragment needs a FragmentActivity. With any other context a
                        // tap does nothing.
                        if (ctxt instanceof FragmentActivity) {
                            // The analytics subsection and ad id are read from this fragment at
                            // click time and passed along with the tapped item.
                            TelemundoFeatureUtils.handleFeature(ctxt, item, null, TelemundoUtils.getFragmentAnalyticsSubSection(TelemundoFeatureListController.this),
                                    TelemundoUtils.getFragmentAdId(TelemundoFeatureListController.this),
                                    new TelemundoFeatureUtils.OnController() {
                                @Override
                                public void onController(Map<String, ?> item, Fragment controller) {
                                    // The cast rests on the instanceof check above. All the
                                    // optional push arguments are left null.
                                    TelemundoUtils.pushFullContentFragment((FragmentActivity) ctxt, controller,
                                            null, null, null, null, null, null);
                                }
                            }, null, null);
                        }
                    }
                });

        // Removes the list divider and sets the off-white background on the list itself.
        listView.setDivider(null);
        listView.setBackgroundColor(getResources().getColor(R.color.offwhite_background));

        return listView;
    }

    /**
     * Reverses the JsonUtils.toString done in create. The unchecked cast assumes the stored JSON
     * is the array of objects written there.
     */
    private List<Map<String,?>> getFeatures() {
        return (List<Map<String,?>>) JsonUtils.fromJson(getArguments().getString(FEATURES_KEY));
    }
}
