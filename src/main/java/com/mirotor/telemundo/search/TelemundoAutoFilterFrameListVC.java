/*
 * Loads a JSON search result from the search URL, keeps the frames of known types and lets the
 * user narrow them with two drop-down lists, a left filter and a right filter. createModelView
 * saves the frames as JSON in the fragment arguments, builds both section lists from the filter
 * definitions, fills the left list and records the chosen left section. onPresentLoadedView then
 * runs selectLeftOption, which keeps only the right sections that still match some frame and
 * selects the first of them. selectRightOption filters the frames by both sections and swaps in a
 * child frame list in the content area. The chosen sections and the bold list items are shared
 * state that every selection step updates.
 */
package com.mirotor.telemundo.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.TelemundoNormUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoAutoFilterFrameListVC extends ModelViewController
{
	/**
	 * Keys into the fragment arguments Bundle; every value stored under them is a string, with
	 * filters and frames kept as JSON text.
	 */
	private static final String SEARCH_URL_KEY = "searchUrl";
	private static final String LOADED_FRAMES_KEY = "loadedFrames";
	private static final String FIRST_FILTER_KEY = "firstFilter";
	private static final String SECOND_FILTER_KEY = "secondFilter";
	private static final String INITIAL_ITEM_ID_KEY = "initialItemId";
	
	private static final String LOG_TAG = TelemundoAutoFilterFrameListVC.class.getSimpleName();
	
	/**
	 * Items last drawn in the bold face in each list; they are set back to the regular face before
	 * a new choice is bolded.
	 */
	private GTextView currentlySelectedLeftView;
	private GTextView currentlySelectedRightView;
	/**
	 * Left section currently chosen; it outlives a model reload, so createModelView can pick the
	 * same section again by its value.
	 */
	private Map<String, String> currentLeftSection;
	/**
	 * Right sections actually shown for the current left section; their order matches the children
	 * of the right options list, which selectRightOption relies on.
	 */
	private List<Map<String, String>> currentRightSections;	
	/**
	 * Parsed filter definitions, built once and reused when the model is reloaded.
	 */
	private List<Map<String, String>> leftSections;
	private List<Map<String, String>> rightSections;
	
	/**
	 * Puts every input into the arguments Bundle as strings; a null initialItemId is stored as "",
	 * so createModelView can call length() on it without a null check.
	 */
	public static TelemundoAutoFilterFrameListVC create(Context ctxt, String searchUrl, Map<String, ?> firstFilter, Map<String, ?> secondFilter, String initialItemId)
	{
		Bundle bundle = new Bundle();
		bundle.putString(SEARCH_URL_KEY, searchUrl);
		bundle.putString(FIRST_FILTER_KEY, JsonUtils.toString(firstFilter));
		bundle.putString(SECOND_FILTER_KEY, JsonUtils.toString(secondFilter));
		bundle.putString(INITIAL_ITEM_ID_KEY, initialItemId == null ? "" : initialItemId);
		
		return (TelemundoAutoFilterFrameListVC) TelemundoAutoFilterFrameListVC.instantiate(ctxt, TelemundoAutoFilterFrameListVC.class.getName(), bundle);
	}
	
	/**
	 * Runs once the loaded view is shown, because selectLeftOption finds its views through
	 * getView(); selecting the stored left section fills the right list and shows the first frame
	 * list.
	 */
	@Override
	protected void onPresentLoadedView() {
		super.onPresentLoadedView();
		
		selectLeftOption(getView(), currentLeftSection);
	}
	
	@Override
	public View createModelView(Model model) {
		JsonModel searchModel = (JsonModel)model;
		// Frames are saved to the arguments as JSON, and all later filtering reads them back from
		// there rather than from the model.
		List<Map<String, ?>> searchFrames = TelemundoNormUtils.selectKnownTypeFrames(NormGetters.getFrames((Map<String, ?>) searchModel.getObject()));
		saveLoadedFrames(searchFrames);
		
		// Built only when still null, so a reload keeps the same sections and the stored left
		// section can still be matched.
		if (leftSections == null)
			leftSections = transformFilterDefinitionToSections(getFirstFilter());
		if (rightSections == null)
			rightSections = transformFilterDefinitionToSections(getSecondFilter());
		
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_autofiltered_view, (ViewGroup) getView(), false);
		final ViewGroup scrollArea = (ViewGroup) view.findViewById(R.id.telemundo_autofilter_scroll_area);
		final View tintArea = view.findViewById(R.id.telemundo_autofilter_dark_tint);
		final ViewGroup leftOptionsList = (ViewGroup) view.findViewById(R.id.telemundo_autofilter_left_options);
		final ViewGroup rightOptionsList = (ViewGroup) view.findViewById(R.id.telemundo_autofilter_right_options);
		
		ViewGroup leftToggleButton = (ViewGroup) view.findViewById(R.id.telemundo_autofilter_left_header_button);
		// While the drop-down area is closed, a tap opens it with the left list shown and the
		// right list hidden; while it is open, any tap closes it along with both lists.
		leftToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scrollArea.getVisibility() == View.GONE)
				{
					scrollArea.setVisibility(View.VISIBLE);
					tintArea.setVisibility(View.VISIBLE);
					ViewUtils.setImageWithResource(getActivity(), v, R.id.telemundo_autofilter_left_arrow, R.drawable.arrow_up_black);
					// The other header's arrow is looked up through this button's parent, so both
					// arrows must sit under that parent to be reset.
					ViewUtils.setImageWithResource(getActivity(), (View) v.getParent(), R.id.telemundo_autofilter_right_arrow, R.drawable.arrow_down_black);
					leftOptionsList.setVisibility(View.VISIBLE);
					rightOptionsList.setVisibility(View.GONE);
				}
				else
				{
					scrollArea.setVisibility(View.GONE);
					tintArea.setVisibility(View.GONE);
					ViewUtils.setImageWithResource(getActivity(), v, R.id.telemundo_autofilter_left_arrow, R.drawable.arrow_down_black);
					ViewUtils.setImageWithResource(getActivity(), (View) v.getParent(), R.id.telemundo_autofilter_right_arrow, R.drawable.arrow_down_black);
					leftOptionsList.setVisibility(View.GONE);
					rightOptionsList.setVisibility(View.GONE);
				}
			}
		});
	
		ViewGroup rightToggleButton = (ViewGroup) view.findViewById(R.id.telemundo_autofilter_right_header_button);
		// Mirror of the left toggle, showing the right list instead.
		rightToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (scrollArea.getVisibility() == View.GONE)
				{
					scrollArea.setVisibility(View.VISIBLE);
					tintArea.setVisibility(View.VISIBLE);
					ViewUtils.setImageWithResource(getActivity(), v, R.id.telemundo_autofilter_right_arrow, R.drawable.arrow_up_black);
					ViewUtils.setImageWithResource(getActivity(), (View) v.getParent(), R.id.telemundo_autofilter_left_arrow, R.drawable.arrow_down_black);
					rightOptionsList.setVisibility(View.VISIBLE);
					leftOptionsList.setVisibility(View.GONE);
				}
				else
				{
					scrollArea.setVisibility(View.GONE);
					tintArea.setVisibility(View.GONE);
					ViewUtils.setImageWithResource(getActivity(), v, R.id.telemundo_autofilter_right_arrow, R.drawable.arrow_down_black);
					ViewUtils.setImageWithResource(getActivity(), (View) v.getParent(), R.id.telemundo_autofilter_left_arrow, R.drawable.arrow_down_black);
					rightOptionsList.setVisibility(View.GONE);
					leftOptionsList.setVisibility(View.GONE);
				}
			}
		});
		
		String initialItemId = getInitialItemId();
		// Falls back to the first left section, so leftSections must not be empty. A stored
		// current section outranks initialItemId, and in both loops a later match overwrites an
		// earlier one, so the last match wins.
		Map<String, String> initialSection = leftSections.get(0);
		if (currentLeftSection != null)
		{
			for (int i = 0; i < leftSections.size(); ++i)
			{
				// Sections are matched by "value"; a missing value reads as "NONE", so any two
				// sections that both lack a value match each other.
				if (JPath.getStringAt(leftSections.get(i), "value", "NONE").equals(JPath.getStringAt(currentLeftSection, "value", "NONE")))
					initialSection = leftSections.get(i);
			}
		}
		else if (initialItemId.length() != 0)
		{
			for (Map<String, String> section : leftSections)
			{
				// Matches only sections whose "identifier" equals the id. The showtons branch of
				// transformFilterDefinitionToSections sets one, while manual sections have one
				// only if their JSON does.
				if (JPath.getStringAt(section, "identifier", "").equals(initialItemId))
					initialSection = section;
			}
		}
		
		Log.d(LOG_TAG, "Selected initial section: " + stringRepresentationOfSection(initialSection) + "(from \"" + initialItemId + "\")");
		
		// Stored here so that onPresentLoadedView can apply it once the view is shown.
		currentLeftSection = initialSection;

		for (final Map<String, String> section : leftSections)
		{
			GTextView textView = (GTextView) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_controller_list_item, leftOptionsList, false);
			textView.setText(TelemundoUtils.getLocalizedStringAt(section, "title", " - "));
			// Map equals compares contents, so the item for the initial section starts out bold.
			if (section.equals(initialSection))
				textView.setCustomTypeface("MuseoSans-700", Typeface.NORMAL);
			else
				textView.setCustomTypeface("MuseoSans-500", Typeface.NORMAL);			
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getView() is read at click time, so the click works on the view that is
					// attached then.
					selectLeftOption(getView(), section);
				}
			});
			leftOptionsList.addView(textView);
		}
		
		return view;
	}
	
	/**
	 * Closes the drop-down, moves the bold face to the chosen item and sets the header title. It
	 * then keeps each right section that leaves at least one frame alongside this left section,
	 * rebuilds the right list and selects its first entry.
	 */
	private void selectLeftOption(View root, Map<String, String> leftSection)
	{
		Log.d(LOG_TAG, "selectLeftOption called with: " + stringRepresentationOfSection(leftSection));
		currentLeftSection = leftSection;
		root.findViewById(R.id.telemundo_autofilter_scroll_area).setVisibility(View.GONE);
		root.findViewById(R.id.telemundo_autofilter_dark_tint).setVisibility(View.GONE);
		ViewUtils.setImageWithResource(getActivity(), root, R.id.telemundo_autofilter_left_arrow, R.drawable.arrow_down_black);
		ViewGroup leftOptionsList = (ViewGroup) root.findViewById(R.id.telemundo_autofilter_left_options);
		// When the list isn't found, nothing past this point runs, including the rebuild of the
		// right options.
		if (leftOptionsList != null)
		{
			for (int i = 0; i < leftOptionsList.getChildCount(); ++i)
			{
				String textTitle = (String) ((GTextView)leftOptionsList.getChildAt(i)).getText();
				Log.d(LOG_TAG, " - Unbolding child: " + textTitle + " (" + leftOptionsList.getChildAt(i) + ")");
				((GTextView)leftOptionsList.getChildAt(i)).setCustomTypeface("MuseoSans-500", Typeface.NORMAL);
			}
			if (currentlySelectedLeftView != null)
				currentlySelectedLeftView.setCustomTypeface("MuseoSans-500", Typeface.NORMAL);
			// The index maps to a child view only because createModelView adds one child per left
			// section, in list order; -1 for an unknown section leaves every item regular.
			int selectedIndex = leftSections.indexOf(leftSection);
			if (selectedIndex >= 0 && selectedIndex < leftSections.size())
			{
				String textTitle = (String) ((GTextView)leftOptionsList.getChildAt(selectedIndex)).getText();
				Log.d(LOG_TAG, " - Bolding child: " + textTitle + " (" + leftOptionsList.getChildAt(selectedIndex) + ")");
				((GTextView)leftOptionsList.getChildAt(selectedIndex)).setCustomTypeface("MuseoSans-700", Typeface.NORMAL);
				currentlySelectedLeftView = (GTextView) leftOptionsList.getChildAt(selectedIndex);
			}
			ViewUtils.setText(root, R.id.telemundo_autofilter_left_header_text, TelemundoUtils.getLocalizedStringAt(leftSection, "title", " - "));
			List<Map<String, String>> validRightOptions = new ArrayList<Map<String, String>>();
			// Built here too when still null, so the loop below always has a list.
			if (rightSections == null)
				rightSections = transformFilterDefinitionToSections(getSecondFilter());
			// Example: the left section is genre "drama" and the right options are All, 2015 and
			// 2016; if no drama frame has 2016, that option is dropped. All, with an empty field,
			// keeps the left result unchanged, so it stays whenever any drama frame exists.
			for (Map<String, String> potentialSection : rightSections)
			{
				List<Map<String, ?>> potentialFrames = getFilteredFramesForSections(getLoadedFrames(), currentLeftSection, potentialSection);
				if (potentialFrames.size() > 0)
				{
					validRightOptions.add(potentialSection);
				}
			}
			// When no right option leaves a frame, the first one is kept and the list shows empty.
			if (validRightOptions.isEmpty())
				validRightOptions.add(rightSections.get(0));
			// Has to run before selectRightOption, which reads currentRightSections and the
			// rebuilt child views.
			setRightOptions(root, validRightOptions);
			selectRightOption(root, validRightOptions.get(0));
		}
	}
	
	/**
	 * The parameter hides the rightSections field; only currentRightSections changes, and the full
	 * list of right sections stays as it was.
	 */
	private void setRightOptions(final View root, List<Map<String, String>> rightSections)
	{
		Log.d(LOG_TAG, "setRightOptions called: ");
		for (Map<String, String> section : rightSections)
			Log.d(LOG_TAG, " - " + stringRepresentationOfSection(section));
		
		currentRightSections = rightSections;
		ViewGroup rightOptionsList = (ViewGroup) root.findViewById(R.id.telemundo_autofilter_right_options);
		if (rightOptionsList != null)
		{
			// Cleared first so that the list shows only the options valid for the current left
			// section.
			rightOptionsList.removeAllViews();
			for (final Map<String, String> section : rightSections)
			{
				GTextView textView = (GTextView) LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_controller_list_item, rightOptionsList, false);
				textView.setText(TelemundoUtils.getLocalizedStringAt(section, "title", " - "));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the root passed in when the list was built rather than getView().
						selectRightOption(root, section);
					}
				});
				rightOptionsList.addView(textView);
			}
			// With a single option there is nothing to choose, so the arrow is hidden; the first
			// item starts out bold to match the first entry that selectLeftOption selects.
			ViewUtils.setVisible(root, R.id.telemundo_autofilter_right_arrow, rightSections.size() > 1 ? View.VISIBLE : View.GONE);
			((GTextView)rightOptionsList.getChildAt(0)).setCustomTypeface("MuseoSans-700", Typeface.NORMAL);
		}
	}
	
	/**
	 * Same closing and bolding steps as selectLeftOption, but here the index is looked up in
	 * currentRightSections. After that it filters the frames by both sections and puts a frame
	 * list for them in the content area.
	 */
	private void selectRightOption(View root, Map<String, String> rightSection)
	{
		Log.d(LOG_TAG, "selectRightOption called with: " + stringRepresentationOfSection(rightSection));
		root.findViewById(R.id.telemundo_autofilter_scroll_area).setVisibility(View.GONE);
		root.findViewById(R.id.telemundo_autofilter_dark_tint).setVisibility(View.GONE);
		ViewUtils.setImageWithResource(getActivity(), root, R.id.telemundo_autofilter_right_arrow, R.drawable.arrow_down_black);
		ViewGroup rightOptionsList = (ViewGroup) root.findViewById(R.id.telemundo_autofilter_right_options);
		if (rightOptionsList != null)
		{
			for (int i = 0; i < rightOptionsList.getChildCount(); ++i)
			{
				String textTitle = (String) ((GTextView)rightOptionsList.getChildAt(i)).getText();
				Log.d(LOG_TAG, " - Unbolding child: " + textTitle + " (" + rightOptionsList.getChildAt(i) + ")");
				((GTextView)rightOptionsList.getChildAt(i)).setCustomTypeface("MuseoSans-500", Typeface.NORMAL);
			}
			if (currentlySelectedRightView != null)
				currentlySelectedRightView.setCustomTypeface("MuseoSans-500", Typeface.NORMAL);
			int selectedIndex = currentRightSections.indexOf(rightSection);
			if (selectedIndex >= 0 && selectedIndex < currentRightSections.size())
			{
				String textTitle = (String) ((GTextView)rightOptionsList.getChildAt(selectedIndex)).getText();
				Log.d(LOG_TAG, " - Bolding child: " + textTitle + " (" + rightOptionsList.getChildAt(selectedIndex) + ")");
				((GTextView)rightOptionsList.getChildAt(selectedIndex)).setCustomTypeface("MuseoSans-700", Typeface.NORMAL);
				currentlySelectedRightView = (GTextView) rightOptionsList.getChildAt(selectedIndex);
			}
			ViewUtils.setText(root, R.id.telemundo_autofilter_right_header_text, TelemundoUtils.getLocalizedStringAt(rightSection, "title", " - "));

			Log.d(LOG_TAG, " - Current left section: " + stringRepresentationOfSection(currentLeftSection));
			// Computed now and captured by the creator below, so the child receives the frames
			// matching this exact pair.
			final List<Map<String, ?>> filteredFrames = getFilteredFramesForSections(getLoadedFrames(), currentLeftSection, rightSection);
			Log.d(LOG_TAG, " - Selected FRAMES: " + filteredFrames.size());
			Log.d(LOG_TAG, " --- LEFT: " + stringRepresentationOfSection(currentLeftSection));
			Log.d(LOG_TAG, " --- RIGHT: " + stringRepresentationOfSection(rightSection));
			
			// The tag joins both localized titles, e.g. "Drama:2016", so each pair of choices gets
			// its own tag.
			String fragmentTag = TelemundoUtils.getLocalizedStringAt(currentLeftSection, "title", " - ") + ":" + TelemundoUtils.getLocalizedStringAt(rightSection, "title", " - ");
			FragmentUtils.switchFragment(getChildFragmentManager(), R.id.telemundo_autofilter_content_area, fragmentTag, new FragmentUtils.FragmentCreator() {
				@Override
				public Fragment create() {
					TelemundoFrameListViewController controller = TelemundoFrameListViewController.create(getContext(), getSearchUrl(), filteredFrames, TelemundoNormFrameListViewController.DuplicateMode.IGNORE);
					// Pull-to-refresh reloads this controller's search model instead of the
					// child's data.
					controller.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							refresh();
						}
					});
					return controller;
				}
			});
		}
	}
	
	/**
	 * Reloads the model that createModel pointed at the search URL.
	 */
	private void refresh()
	{
		Log.d(LOG_TAG, "Refreshing list!");
		getModel().load();
	}
	
	/**
	 * Appends "key: value, " for each entry and cuts the last two characters, e.g. {field: genre,
	 * value: drama}; the entries come in the map's key-set order.
	 */
	private static String stringRepresentationOfSection(Map<String, String> section)
	{
		String initialSectionRep = "{";
		for (String key : section.keySet())
			initialSectionRep += key + ": " + section.get(key) + ", ";
		initialSectionRep = initialSectionRep.substring(0, initialSectionRep.length() - 2);
		initialSectionRep += "}";
		return initialSectionRep;
	}
	
    /**
     * Both filters must match (AND). A section with an empty field or value leaves its input
     * unchanged, so All with anything equals the other section alone.
     */
    private static List<Map<String, ?>> getFilteredFramesForSections(List<Map<String, ?>> frames, Map<String, String> firstSection, Map<String, String> secondSection)
    {
    	List<Map<String, ?>> filteredFrames = frames;
    	
    	filteredFrames = getFilteredFramesForSection(filteredFrames, firstSection);
    	filteredFrames = getFilteredFramesForSection(filteredFrames, secondSection);
    	
    	return filteredFrames;
    }
    
    /**
     * Returns the same list instance when field or value is empty. Otherwise a frame is kept when
     * its field is an array that contains the value, or a string whose comma-separated parts
     * include it. Frames where the field is missing or of another type are dropped.
     */
    private static List<Map<String, ?>> getFilteredFramesForSection(List<Map<String, ?>> frames, Map<String, String> section)
    {
    	List<Map<String, ?>> filteredFrames = frames;
    	
    	String field = JPath.getStringAt(section, "field", "");
    	String value = JPath.getStringAt(section, "value", "");
    	if (field.length() != 0 && value.length() != 0)
    	{
    		filteredFrames = new ArrayList<Map<String, ?>>();
    		for (Map<String, ?> frame : frames)
    		{
    			List<String> frameValueList = JPath.getArrayAt(frame, field, null);
    			String frameValueString = JPath.getStringAt(frame, field, null);
    			if (frameValueList != null)
				{
    				if (frameValueList.contains(value))
    					filteredFrames.add(frame);
				}
    			else if (frameValueString != null)
    			{
    				// The field may also hold a comma-separated list of values
    				List<String> arrayValue = Arrays.asList(frameValueString.split(","));
    				// Parts aren't trimmed, so for value "drama", "comedy,drama" matches but
    				// "comedy, drama" gives " drama" and does not.
    				if (arrayValue.contains(value))
    					filteredFrames.add(frame);
    			}
    		}
    	}
    	
    	return filteredFrames;
    }
    
    /**
     * The type defaults to "manual", which returns the "sections" array as given; All is used only
     * when that array is missing. The "showtons" type yields All plus one section for each known
     * showton in "mapping". Any other type, or showtons without a mapping, yields only All.
     */
    private static List<Map<String, String>> transformFilterDefinitionToSections(Map<String, ?> filterDefinition)
    {
		// All has an empty field and value, so filtering passes every frame through. Its titles
		// use the keys "title.en" and "title.es", while showton sections use a plain "title".
		Map<String, String> sectionAll = new HashMap<String, String>();
		sectionAll.put("title.en", "All");
		sectionAll.put("title.es", "Todo");
		sectionAll.put("field", "");
		sectionAll.put("value", "");
    	
    	List<Map<String, String>> defaultSections = new ArrayList<Map<String, String>>();
		defaultSections.add(sectionAll);
    	
		String type = JPath.getStringAt(filterDefinition, "type", "manual");
		if (type.equalsIgnoreCase("manual"))
		{
			defaultSections = JPath.getArrayAt(filterDefinition, "sections", defaultSections);
		}
		else if (type.equalsIgnoreCase("showtons"))
		{
			List<Map<String, String>> mappings = JPath.getArrayAt(filterDefinition, "mapping", (List<Map<String, String>>) null);
			if (mappings != null)
			{
				String field = JPath.getStringAt(filterDefinition, "field", "");
				
				List<Map<String, String>> returnedSections = new ArrayList<Map<String, String>>();
				returnedSections.add(sectionAll);
				for (Map<String, String> mapping : mappings)
				{
					// Each mapping is read as one entry, e.g. {"showA": "drama"} gives showton key
					// "showA" and section value "drama"; only the first key in keySet order is
					// used.
					String showtonKey = (String) mapping.keySet().toArray()[0];
					String sectionValue = mapping.get(showtonKey);
					
					Map<String, ?> showton = ConfigGetters.getShowtonForKey(showtonKey);
					// Keys with no configured showton produce no section.
					if (showton != null)
					{
						Map<String, String> section = new HashMap<String, String>();
						section.put("title", ShowtonGetters.getTitle(showton));
						section.put("field", field);
						section.put("value", sectionValue);
						section.put("identifier", showtonKey);
						
						returnedSections.add(section);
					}
				}
				
				defaultSections = returnedSections;
			}
		}
		
		return defaultSections;
    }
	
	// MVC STUFF BELOW
    
    @Override
	public Model createModel()
	{
		// The search URL from the arguments is the only source of frames; the loaded model is
		// handed to createModelView.
		JsonModel searchModel = new JsonModel();
		searchModel.setJsonUrl(getSearchUrl(), true);
		return searchModel;
	}
    
	@Override
	public View createLoadingView() {
		// Inflated without being attached; the controller decides where the view goes.
		return  LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
	}

	@Override
	public View createErrorView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
	}
	
    private String getSearchUrl()
    {
    	return getArguments().getString(SEARCH_URL_KEY);
    }
    
    private String getInitialItemId()
    {
    	return getArguments().getString(INITIAL_ITEM_ID_KEY);
    }
    
    /**
     * Parses the JSON stored by saveLoadedFrames, so it must be called after createModelView has
     * saved the frames.
     */
    private List<Map<String, ?>> getLoadedFrames()
    {
    	return (List<Map<String, ?>>) JsonUtils.fromJson(getArguments().getString(LOADED_FRAMES_KEY));
    }
    
    /**
     * Kept in the arguments so that later selections can filter without going back to the model.
     */
    private void saveLoadedFrames(List<Map<String, ?>> loadedFrames)
    {
    	getArguments().putString(LOADED_FRAMES_KEY, JsonUtils.toString(loadedFrames));
    }
    
    /**
     * Parses the JSON stored by create; it feeds transformFilterDefinitionToSections for the left
     * list.
     */
    private Map<String, ?> getFirstFilter()
    {
    	return (Map<String, ?>) JsonUtils.fromJson(getArguments().getString(FIRST_FILTER_KEY));
    }
	
    /**
     * Same as getFirstFilter, for the right list.
     */
    private Map<String, ?> getSecondFilter()
    {
    	return (Map<String, ?>) JsonUtils.fromJson(getArguments().getString(SECOND_FILTER_KEY));
    }


}
