/*
 * Shows a filterable list of athletes as a fragment. createModel builds a composite of two JSON
 * models: the filter list first and the athletes for the stored codes second. createModelView
 * turns them into a country spinner, a sport spinner and a list with inline ads. The chosen codes
 * live in the fragment's arguments bundle. Picking a different entry in a spinner overwrites that
 * bundle list with the single picked code and calls reloadModel(true). Before display, athletes
 * are also filtered locally by country code, and tapping one opens its profile page in a web view
 * fragment.
 */
package com.mirotor.telemundo.olympics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mirotor.android.modelviewcontroller.CompositeModel;
import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.utils.TelemundoAdapterViewUtils;
import com.mirotor.telemundo.web.TelemundoWebViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TelemundoAthletesViewController extends ModelViewController {
    private static final String TAG = TelemundoAthletesViewController.class.getSimpleName();

    private static final String SPORT_CODES_KEY = "sportCodes";
    private static final String COUNTRY_CODES_KEY = "countryCodes";

    /**
     * The lists are cast to ArrayList for the bundle, so callers must pass ArrayList instances or
     * the cast throws. Ad updates are inhibited on the new fragment before it is returned.
     */
    public static TelemundoAthletesViewController create(Context ctxt, List<String> sportCodes, List<String> countryCodes) {
        Bundle bund = new Bundle();
        bund.putStringArrayList(SPORT_CODES_KEY, (ArrayList<String>) sportCodes);
        bund.putStringArrayList(COUNTRY_CODES_KEY, (ArrayList<String>) countryCodes);
        TelemundoAthletesViewController frag = (TelemundoAthletesViewController) instantiate(ctxt, TelemundoAthletesViewController.class.getName(), bund);

        TelemundoUtils.inhibitAdUpdate(frag, true);

        return frag;
    }

    @Override
    public View createModelView(Model model) {
        // The composite's model order comes from the generator in createModel: index 0 holds the
        // filters and index 1 holds the athletes.
        final JsonModel filtersModel = (JsonModel) ((CompositeModel) model).getModels().get(0);
        final JsonModel athletesModel = (JsonModel) ((CompositeModel) model).getModels().get(1);

        Log.d(TAG, "Creating model view. Athletes: " + (athletesModel.getObject() == null ? "null" : "" + ((List) athletesModel.getObject()).size()));

        int initialSportIndex = 0, initialCountryIndex = 0;
        // A missing "sports" array yields an empty list, so the spinner is simply empty.
        final List<Map<String, ?>> sportFilters = JPath.getArrayAt(filtersModel.getObject(), "sports", new ArrayList<Map<String, ?>>());
        // An entry with an empty code is placed ahead of the entry it is compared with. All other
        // entries are ordered by localized title, ignoring case.
        Collections.sort(sportFilters, new Comparator<Map<String, ?>>() {
            @Override
            public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
                String lhsLabel = TelemundoUtils.getLocalizedStringAt(lhs, "title", "");
                String rhsLabel = TelemundoUtils.getLocalizedStringAt(rhs, "title", "");
                return JPath.getStringAt(lhs, "code", "").equals("") ? -1 : (JPath.getStringAt(rhs, "code", "").equals("") ? 1 : lhsLabel.compareToIgnoreCase(rhsLabel));
            }
        });

        // A spinner entry can only be preselected when exactly one code is stored. With zero or
        // several codes the selection stays at position 0, the first sorted entry. If codes
        // repeat, the last matching position wins.
        if (getSportCodes().size() == 1) {
            for (int i = 0; i < sportFilters.size(); i++) {
                String code = JPath.getStringAt(sportFilters.get(i), "code", "");
                if (code.equals(getSportCodes().get(0))) {
                    initialSportIndex = i;
                }
            }
        }

        final List<Map<String, ?>> countryFilters = JPath.getArrayAt(filtersModel.getObject(), "countries", new ArrayList<Map<String, ?>>());
        Collections.sort(countryFilters, new Comparator<Map<String, ?>>() {
            @Override
            public int compare(Map<String, ?> lhs, Map<String, ?> rhs) {
                String lhsLabel = TelemundoUtils.getLocalizedStringAt(lhs, "title", "");
                String rhsLabel = TelemundoUtils.getLocalizedStringAt(rhs, "title", "");
                return JPath.getStringAt(lhs, "code", "").equals("") ? -1 : (JPath.getStringAt(rhs, "code", "").equals("") ? 1 : lhsLabel.compareToIgnoreCase(rhsLabel));
            }
        });
        // Same preselection rule as for sports: only a single stored country code picks its
        // position, otherwise position 0 is used.
        if (getCountryCodes().size() == 1) {
            for (int i = 0; i < countryFilters.size(); i++) {
                String code = JPath.getStringAt(countryFilters.get(i), "code", "");
                if (code.equals(getCountryCodes().get(0))) {
                    initialCountryIndex = i;
                }
            }
        }

        // getView() only supplies layout parameters; the inflated tree is not attached and is
        // returned to the caller.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_athletes_view, (ViewGroup) getView(), false);

        final Spinner countryFilter = (Spinner) rootView.findViewById(R.id.athletes_country_filter);
        // Titles are added in sorted order, so spinner position i always corresponds to
        // countryFilters.get(i) in the listener.
        List<String> countryFilterStrings = new ArrayList<String>(countryFilters.size());
        for (Map<String, ?> map : countryFilters) {
            countryFilterStrings.add(TelemundoUtils.getLocalizedStringAt(map, "title", ""));
        }
        ArrayAdapter<String> countryFilterAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryFilterStrings);
        countryFilterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryFilter.setAdapter(countryFilterAdapter);
        countryFilter.setSelection(initialCountryIndex);
        // A spinner also reports its current selection, so this listener gets called without any
        // user action. shouldResetList, or skipping that first call when several codes are
        // stored, stops it from reloading the model again and again.
        countryFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each listener keeps its own flag, so the first callback is tracked separately for
            // each spinner.
            private boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                boolean initialCall = firstCall;
                firstCall = false;
                // No spinner entry stands for several codes at once. Ignoring the automatic first
                // callback keeps the multi-code set, instead of replacing it with the code at
                // position 0.
                if (initialCall && getCountryCodes().size() > 1) {
                    return;
                }
                String countryCode = JPath.getStringAt(countryFilters.get(i), "code", "");
                Log.d(TAG, "Country code selected " + countryCode);

                // Passing null for the sport tells shouldResetList to compare only the country
                // dimension.
                if (shouldResetList(countryCode, null)) {
                    Log.d(TAG, "\tNew country code! Reloading model...");
                    // The stored country list is replaced by this one code before reloading, so
                    // createModel will build its URL from it.
                    setCountryCode(countryCode);
                    reloadModel(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final Spinner sportFilter = (Spinner) rootView.findViewById(R.id.athletes_sport_filter);
        List<String> sportFilterStrings = new ArrayList<String>(sportFilters.size());
        for (Map<String, ?> map : sportFilters) {
            sportFilterStrings.add(TelemundoUtils.getLocalizedStringAt(map, "title", ""));
        }
        ArrayAdapter<String> sportFilterAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sportFilterStrings);
        sportFilterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportFilter.setAdapter(sportFilterAdapter);
        sportFilter.setSelection(initialSportIndex);
        sportFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean firstCall = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                boolean initialCall = firstCall;
                firstCall = false;
                if (initialCall && getSportCodes().size() > 1) {
                    return;
                }
                String sportCode = JPath.getStringAt(sportFilters.get(i), "code", "");
                Log.d(TAG, "Sport code selected " + sportCode);

                // Passing null for the country tells shouldResetList to compare only the sport
                // dimension.
                if (shouldResetList(null, sportCode)) {
                    Log.d(TAG, "\tNew sport code! Reloading model...");
                    setSportCode(sportCode);
                    reloadModel(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A null athletes object becomes an empty list here, which shows the "none" view instead
        // of the list.
        final List<Map<String, ?>> athletes = filterAthletes((List<Map<String, ?>>) athletesModel.getObject());
        if (athletes.size() == 0) {
            rootView.findViewById(R.id.athletes_none).setVisibility(View.VISIBLE);
        } else {
            final ViewGroup mainLayout = (ViewGroup) rootView.findViewById(R.id.athletes_main);
            // The ad key and id come from this fragment's arguments. The list view is returned
            // unattached and added to mainLayout below.
            ListView listView = TelemundoAdUtils.createListViewWithInlineAdsAndParent(
                getActivity(), TelemundoUtils.getFragmentAdKey(this), TelemundoUtils.getFragmentAdId(this),
                athletes,
                new TelemundoAdapterViewUtils.CellCreator<Map<String, ?>>() {
                    @Override
                    public View create(ViewGroup parent, View cellView, Map<String, ?> map) {
                        if (cellView == null) {
                            cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.telemundo_athlete_cell, parent, false);
                        }

                        // A missing first or last name leaves a leading or trailing space in the
                        // label.
                        String athleteName = JPath.getStringAt(map, "firstName", "") + " " + JPath.getStringAt(map, "lastName", "");

                        List<String> sports = JPath.getArrayAt(map, "sports", new ArrayList<String>());
                        // Only the athlete's first sport entry is used. With no sports the code
                        // stays "", and the title is then filled only if a filter has an empty
                        // code.
                        String sportCode = sports.isEmpty() ? "" : JPath.getStringAt(sports.get(0), "code", "");
                        String sportTitle = "";
                        // The title is looked up by a linear scan of the sorted sport filters. No
                        // match leaves it empty, and if several filters match, the last one wins.
                        for (Map<String, ?> filter : sportFilters) {
                            String code = JPath.getStringAt(filter, "code", "");
                            if (sportCode.equals(code)) {
                                sportTitle = TelemundoUtils.getLocalizedStringAt(filter, "title", "");
                            }
                        }

                        ViewUtils.setImageUrl(cellView, R.id.athlete_cell_image, JPath.getStringAt(map, "picture", ""));
                        ViewUtils.setImageUrl(cellView, R.id.athlete_cell_flag_image, JPath.getStringAt(map, "countryFlag", ""));
                        ViewUtils.setText(cellView, R.id.athlete_cell_country, JPath.getStringAt(map, "country", ""));
                        ViewUtils.setText(cellView, R.id.athlete_cell_name, athleteName);
                        ViewUtils.setText(cellView, R.id.athlete_cell_sport, sportTitle);

                        return cellView;
                    }

                    @Override
                    public int cellTypeForItem(Map<String, ?> map) {
                        // Every row uses the same cell layout, so a single cell type is reported.
                        return 0;
                    }
                },
                new TelemundoAdapterViewUtils.OnItemClick<Map<String, ?>>() {
                    @Override
                    public void onItemClick(Context ctxt, Map<String, ?> map) {
                        // A missing "profile_page" gives an empty URL, which is still passed to
                        // the web fragment.
                        String url = JPath.getStringAt(map, "profile_page", "");
                        TelemundoWebViewController frag = TelemundoWebViewController.create(getActivity(), url, true);
                        // The pushed web fragment is excluded from tracking and from ad updates.
                        TelemundoUtils.setShouldTrackFragment(frag, false);
                        TelemundoUtils.inhibitAdUpdate(frag, true);
                        TelemundoUtils.pushFullContentFragment(getActivity(), frag, null, null, null, null, null, null);
                    }
                },
                4, mainLayout);

            mainLayout.addView(listView);
        }

        return rootView;
    }

    /**
     * Callers pass null for the dimension they are not changing. The result is false when the
     * picked code already matches the stored state: an empty stored list with an empty code, or a
     * single stored code equal to it. For example, stored countries ["X"] and a pick of "X" gives
     * false, while a pick of "" gives true. Several stored codes always give true.
     */
    private boolean shouldResetList(String countryCode, String sportCode) {
        boolean reset = true;
        if (sportCode == null) {
            reset = !((getCountryCodes().size() == 0 && countryCode.equals(""))
                || (getCountryCodes().size() == 1 && getCountryCodes().get(0).equals(countryCode)));
        } else if (countryCode == null) {
            reset = !((getSportCodes().size() == 0 && sportCode.equals(""))
                || (getSportCodes().size() == 1 && getSportCodes().get(0).equals(sportCode)));
        }

        return reset;
    }

    /**
     * A new list is always returned, so the model's own list is never changed. Only the entries
     * that pass shouldDisplayAthlete are kept, in their original order.
     */
    private List<Map<String, ?>> filterAthletes(List<Map<String, ?>> athletes) {
        List<Map<String, ?>> finalAthletes;
        if (athletes == null) {
            finalAthletes = new ArrayList<Map<String, ?>>();
        } else {
            finalAthletes = new ArrayList<Map<String, ?>>(athletes.size());
            for (Map<String, ?> athlete : athletes) {
                if (shouldDisplayAthlete(athlete)) {
                    finalAthletes.add(athlete);
                }
            }
        }
        return finalAthletes;
    }

    /**
     * No stored country codes, or a single empty code, shows every athlete. Otherwise the
     * athlete's "country" value must equal one of the stored codes. Sports are not checked here;
     * they are filtered only through the request URL.
     */
    private boolean shouldDisplayAthlete(Map<String, ?> athlete) {
        if (getCountryCodes().size() == 0) {
            return true;
        }
        if (getCountryCodes().size() == 1) {
            if (getCountryCodes().get(0).equals("")) {
                return true;
            }
        }

        String athleteCountry = JPath.getStringAt(athlete, "country", "");
        for (String country : getCountryCodes()) {
            if (athleteCountry.equals(country)) {
                return true;
            }
        }

        return false;
    }

    private List<String> getSportCodes() {
        return getArguments().getStringArrayList(SPORT_CODES_KEY);
    }

    /**
     * After any user pick the stored list has exactly one element, so the first-callback skip in
     * the listeners can then no longer trigger.
     */
    private void setSportCode(String sportCode) {
        ArrayList<String> codes = new ArrayList<String>(1);
        codes.add(sportCode);
        getArguments().putStringArrayList(SPORT_CODES_KEY, codes);
    }

    private List<String> getCountryCodes() {
        return getArguments().getStringArrayList(COUNTRY_CODES_KEY);
    }

    private void setCountryCode(String countryCode) {
        ArrayList<String> codes = new ArrayList<String>(1);
        codes.add(countryCode);
        getArguments().putStringArrayList(COUNTRY_CODES_KEY, codes);
    }

    @Override
    public Model createModel() {
        Log.d(TAG, "Creating new models...");
        final JsonModel filterModel = new JsonModel();
        // The filter URL does not depend on the selected codes.
        filterModel.setJsonUrl(TelemundoAthletesUtils.getFilterUrl(), false);

        final JsonModel athletesModel = new JsonModel();
        // The codes are read from the arguments at call time, so a model created after
        // setSportCode or setCountryCode requests the new selection.
        athletesModel.setJsonUrl(TelemundoAthletesUtils.getAthletesUrl(getSportCodes(), getCountryCodes()), false);

        CompositeModel compModel = new CompositeModel();
        // The generator returns the filter model for index 0, the athletes model for index 1 and
        // null for any other index. bundle saves nothing and debundle restores nothing, since the
        // selection already lives in the arguments.
        compModel.setModelGenerator(new CompositeModel.ModelGenerator() {
            @Override
            public Model getNextModel(CompositeModel compositeModel, int idx) {
                return (idx == 0 ? filterModel : (idx == 1 ? athletesModel : null));
            }

            @Override
            public Bundle bundle() {
                return null;
            }

            @Override
            public void debundle(Bundle saved) {

            }
        }, true);

        return compModel;
    }

    @Override
    public View createLoadingView() {
        LayoutInflater infl = LayoutInflater.from(getActivity());
        return infl.inflate(R.layout.telemundo_loading_view, (ViewGroup) getView(), false);
    }

    @Override
    public View createErrorView() {
        LayoutInflater infl = LayoutInflater.from(getActivity());
        return infl.inflate(R.layout.telemundo_error_loading, (ViewGroup) getView(), false);
    }
}
