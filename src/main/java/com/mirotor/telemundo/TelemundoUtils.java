/*
 * Static helpers with process-wide state shared by the app's screens: the advertising ID, the
 * registered root activity and at most one queued feature JSON. pushFeature either pushes a
 * feature into R.id.content at once or queues it until registerRootActivity finds that view.
 * Fragments carry ad and analytics settings as argument Bundle keys; the add* methods write them,
 * and updateAd and the getters read them back. launchControllerForURL routes a URL by its scheme
 * to a web view fragment, an app launch dialog or a showton controller. Every fragment pushed here
 * goes through pushFullContentFragment into R.id.content.
 */
package com.mirotor.telemundo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mirotor.android.cb.MediaType;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.IntentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.features.TelemundoFeatureUtils;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.show.TelemundoSingleFeatureShowtonController;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.web.TelemundoWebViewController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixdenor.analytics.mobile.tel.MoatFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * All members are static, so the ID, the root activity and the queued feature are shared by every
 * caller while the class stays loaded.
 */
public class TelemundoUtils {

	/************************************************************************************************
	 * Advertising ID
	 ************************************************************************************************/
	private static String advertisingId = null;
	/**
	 * The lookup runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and
	 * may not be called on the main thread. The method returns at once, and advertisingId is
	 * filled in later.
	 */
	public static void populateDeviceAdId(final Context ctxt) {
		//- Retrieve the Advertising ID
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctxt);
                    // When the user has limited ad tracking, no ID is stored, and advertisingId
                    // keeps whatever value it held before.
                    if(!idInfo.isLimitAdTrackingEnabled()) {
                    	advertisingId = idInfo.getId();
                    }
                    else {
                    	Log.i(TelemundoUtils.class.getSimpleName(), "Limit ad tracking enabled");
                    }
                } catch (Exception e) {
                	// Any failure is only logged. String.valueOf turns a null exception message
                	// into the text "null".
                	Log.e(TelemundoUtils.class.getSimpleName(), String.valueOf(e.getMessage()));
                }
            }
        }).start();
	}
	/**
	 * Returns null until the background lookup in populateDeviceAdId finishes, and stays null when
	 * tracking is limited or the lookup failed.
	 */
	public static String getDeviceAdId() {
		return advertisingId;
	}
	
	/************************************************************************************************
	 * Root Lifecycle
	 ************************************************************************************************/
	public static void registerRootActivity(TelemundoRootActivity act) {
		// The root is set before resolveQueue runs because resolveQueue looks up R.id.content on
		// it. A queued feature is pushed now only if the activity already has that view; otherwise
		// it stays queued.
		rootActivity = act;
		resolveQueue();
	}
	public static void deregisterRootActivity() {
		// After this, pushFeature queues again. A feature still in the queue is kept for the next
		// registration.
		rootActivity = null;
	}
	
	/**
	 * Activity that receives pushed features; null before the first registration and after
	 * deregistration.
	 */
	private static TelemundoRootActivity rootActivity = null;
	
	/**
	 * Supplies a custom action bar: a background image URL, bar and tint colors, a main view and
	 * the views for the right side. setOnActionBarUpdate hands it the callback it reports changes
	 * through.
	 */
	public static interface ActionBarCustomizer {
		public String getBarBackgroundImageURL();
		public int getBarColor();
		public int getBarTintColor();
		public View getMainView();
		public List<View> getRightBarViews();
		public void setOnActionBarUpdate(OnActionBarUpdate onActionBarUpdate);
	}
	
	public static interface OnActionBarUpdate {
		public void onActionBarUpdate(ActionBarCustomizer customizer);
	}
	
	/************************************************************************************************
	 * Feature Queueing
	 ************************************************************************************************/
	private static String queuedFeatureString = null;
	/**
	 * Only one feature is held until a registered root activity has built its UI (R.id.content).
	 * A second call before then replaces the first.
	 */
	public static void pushFeature(String featureJsonString) {
		// Checking the content view as well covers an activity that is registered before its
		// layout exists. Until that view is found, the feature is queued.
		if (rootActivity == null || rootActivity.findViewById(R.id.content) == null) {
			queuedFeatureString = featureJsonString;
		}
		else {
			pushStringFeatureAsFragment(featureJsonString);
		}
	}
	
	private static void resolveQueue() {
		// Runs only from registerRootActivity, so rootActivity is the activity just registered.
		// The queue is cleared after the push, so a queued feature is pushed once.
		if (queuedFeatureString != null && rootActivity.findViewById(R.id.content) != null) {
			pushStringFeatureAsFragment(queuedFeatureString);
			queuedFeatureString = null;
		}
	}
	
	private static void pushStringFeatureAsFragment(String featureJsonString) {
		// The JSON is parsed into a Map. handleFeature builds a controller fragment and returns it
		// through OnController, which pushes it into R.id.content with no tag, ad or analytics
		// values.
		Map feature = (Map)JsonUtils.fromJson(featureJsonString);
		TelemundoFeatureUtils.handleFeature(
			rootActivity,
			feature,
			null,
			null,
			null,
			new TelemundoFeatureUtils.OnController() {
			    @Override
			    public void onController(Map<String, ?> item, Fragment controller) {
				    pushFullContentFragment(rootActivity, controller, null, null, null, null, null, null);
			    }
			},
			null,
			null
		);
	}
	
	/************************************************************************************************
	 * Form Factors
	 ************************************************************************************************/
	public static boolean handsetMode() {
		// Compares the formfactor string resource without regard to case. A value such as "Tablet"
		// makes handsetMode false and tabletMode true, and a value matching neither makes both
		// false.
		return (TelemundoApplication.get().getString(R.string.formfactor).equalsIgnoreCase("handset"));
	}
	public static boolean tabletMode() {
		return (TelemundoApplication.get().getString(R.string.formfactor).equalsIgnoreCase("tablet"));
	}
	
	/************************************************************************************************
	 * Navigation Model
	 ************************************************************************************************/
	
	public static void pushFullContentFragment(
		FragmentActivity context,
		Fragment 		 fragment,
		String 			 tag,
		String 			 adKey,
		String 			 adId,
		String 			 section,
		String			 subsection,
	    String			 label
	) {
		// Ad and analytics values go into the fragment's arguments before the push, so the
		// fragment and the getContentFragment* lookups can read them. A null argument leaves any
		// value set earlier in place.
		addAdParams(fragment, adKey, adId);
		addAnalyticsParams(fragment, section, subsection, label);
		FragmentUtils.pushFragment(context, fragment, R.id.content, tag);
	}
	
	/************************************************************************************************
	 * WebView Frame Routines
	 ************************************************************************************************/
	public static boolean setWebViewWithContent(View container, int viewId, String content) {
		// With no stylesheet, the base URL stays null and the content loads unchanged.
		return setWebViewWithStylesheetAndContent(container, viewId, null, content);
	}
	public static boolean setWebViewWithStylesheetAndContent(View container, int viewId, String stylesheetFilename, String content) {
		boolean res = false;
		View view = container.findViewById(viewId);
		// Loads nothing and returns false when viewId is missing or is not a WebView. The
		// instanceof test also rules out null.
		if (view != null && view instanceof WebView) {
			String baseUrl = null;
			if (stylesheetFilename != null) {
				// The link tag goes in front of the content, and the base URL points at the app's
				// assets. A stylesheetFilename such as "style.css" therefore loads from the assets
				// folder.
				content = "<link rel='stylesheet' type='text/css' href='" + stylesheetFilename + "' />" + content;
				baseUrl = "file:///android_asset/";
			}
			((WebView)view).loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
			res = true;
		}
		return res;
	}
	
	/************************************************************************************************
	 * Fragment Properties Routines
	 ************************************************************************************************/
	public static Fragment inhibitAdUpdate(Fragment fragment, boolean inhibitAdUpdate) {
		// Creates an empty arguments Bundle when the fragment has none, so the flag has a place to
		// go. The same fragment is returned so calls can be chained; the three setters below
		// follow this pattern.
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		fragment.getArguments().putBoolean("inhibitsAdUpdate", inhibitAdUpdate);
		return fragment;
	}
	public static Fragment forcesAdUpdate(Fragment fragment, boolean forcesAdUpdate) {
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		fragment.getArguments().putBoolean("forcesAdUpdate", forcesAdUpdate);
		return fragment;
	}
	/**
	 * adKey and adId are written only when they are non-null, so passing null keeps a value set
	 * earlier.
	 */
	public static Fragment addAdParams(Fragment fragment, String adKey, String adId) {
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		if (adKey != null) {
			fragment.getArguments().putString("adKey", adKey);
		}
		if (adId != null) {
			fragment.getArguments().putString("adId", adId);
		}
		return fragment;
	}
	public static Fragment addAnalyticsParams(Fragment fragment, String section, String subsection, String label) {
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		if (section != null) {
			fragment.getArguments().putString("analytics_section", section);
		}
		if (subsection != null) {
			fragment.getArguments().putString("analytics_subsection", subsection);
		}
		if (label != null) {
			fragment.getArguments().putString("analytics_label", label);
		}
		return fragment;
	}
	/**
	 * The custom keys are kept as a list under analytics_customparamkeys, and each value under
	 * "canalytics_" plus its key. New keys are added without duplicates: existing keys [show] with
	 * params {show=a, ep=2} give keys [show, ep] and values canalytics_show=a and canalytics_ep=2.
	 * The arguments Bundle is read without being created, so the fragment must already have one.
	 */
	public static Fragment addCustomAnalyticsParameters(Fragment fragment, Map<String, String> params) {
		if(params != null && params.size() != 0) {
			ArrayList<String> customKeys = fragment.getArguments().getStringArrayList("analytics_customparamkeys");
			if(customKeys == null) {
				customKeys = new ArrayList<String>(params.keySet());
			}
			else {
				for(String key : params.keySet()) {
					if(!customKeys.contains(key)) {
						customKeys.add(key);
					}
				}
			}
				
			
			// The list is stored again because a newly created list is not yet in the Bundle.
			fragment.getArguments().putStringArrayList("analytics_customparamkeys", customKeys);
			for(String key : params.keySet()) {
				fragment.getArguments().putString("canalytics_" + key, params.get(key));
			}
		}
		
		return fragment;
	}
	/**
	 * Returns null when no custom keys were ever added. Otherwise a new map is built from the
	 * stored key list, and a key whose value is absent maps to null.
	 */
	public static Map<String, String> getCustomAnalyticsParameters(Fragment fragment) {
		Map<String, String> params = null;
		
		if(fragment != null && fragment.getArguments().getStringArrayList("analytics_customparamkeys") != null) {
			params = new HashMap<String, String>();
			List<String> customKeys = fragment.getArguments().getStringArrayList("analytics_customparamkeys");
			for(String customKey : customKeys) {
				params.put(customKey, fragment.getArguments().getString("canalytics_" + customKey));
			}
		}
		
		return params;
	}
	
	/**
	 * Same scheme as the analytics parameters, but under ad_customparamkeys with the "cadparams_"
	 * prefix. updateAd(Fragment) reads these back through getCustomAdParameters.
	 */
	public static Fragment addCustomAdParams(Fragment fragment, Map<String, String> customParams) {
		if(customParams != null && customParams.size() != 0) {
			ArrayList<String> customKeys = fragment.getArguments().getStringArrayList("ad_customparamkeys");
			if(customKeys == null) {
				customKeys = new ArrayList<String>(customParams.keySet());
			}
			else {
				for(String key : customParams.keySet()) {
					if(!customKeys.contains(key)) {
						customKeys.add(key);
					}
				}
			}
			
			fragment.getArguments().putStringArrayList("ad_customparamkeys", customKeys);
			for(String key : customParams.keySet()) {
				fragment.getArguments().putString("cadparams_" + key, customParams.get(key));
			}	
		}
		return fragment;
	}
	/**
	 * Returns null for a null fragment or when no ad keys were stored.
	 */
	public static Map<String, String> getCustomAdParameters(Fragment fragment) {
		Map<String, String> params = null;
		if(fragment != null && fragment.getArguments().getStringArrayList("ad_customparamkeys") != null) {
			params = new HashMap<String, String>();
			List<String> customKeys = fragment.getArguments().getStringArrayList("ad_customparamkeys");
			if(customKeys != null){
				for(String customKey : customKeys) {
					params.put(customKey, fragment.getArguments().getString("cadparams_" + customKey));
				}
			}
		}
		return params;
	}
	
	
	/**
	 * The flag is stored inverted as doNotTrack. A fragment that was never marked therefore counts
	 * as tracked, because a missing boolean reads as false.
	 */
	public static void setShouldTrackFragment(Fragment fragment, boolean shouldTrack) {
		if(fragment != null) {
			fragment.getArguments().putBoolean("doNotTrack", !shouldTrack);
		}
	}
	
	/**
	 * A null fragment is never tracked.
	 */
	public static boolean shouldTrackFragment(Fragment fragment) {
		if(fragment != null) {
			return !fragment.getArguments().getBoolean("doNotTrack");
		}
		return false;
	}
	
	/************************************************************************************************
	 * AdMob Update Routines
	 ************************************************************************************************/
	public static void updateAd(Fragment fragment) {
		// Reads the values stored by addAdParams and addCustomAdParams, and uses the fragment's
		// activity as the context.
		String adKey = fragment.getArguments().getString("adKey");
		String adId  = fragment.getArguments().getString("adId");
		updateAd(fragment.getActivity(), adKey, adId, getCustomAdParameters(fragment));
	}
	
	public static void updateAd(final Activity ctxt, final String adKey, final String adId, final Map<String, String> customAdParams) {
		// Does nothing when the activity's layout has no adframe view.
		final ViewGroup adFrame = (ViewGroup)ctxt.findViewById(R.id.adframe);
		if (adFrame != null) {
			// The frame stays hidden until an ad loads, so a failed request leaves it hidden.
			adFrame.setVisibility(View.GONE);
			TelemundoAdUtils.createAdView(ctxt, adKey, adId, TelemundoAdUtils.createBannerAdSizes(ctxt), new TelemundoAdUtils.OnAdViewCreated() {
				@Override
			    public void onAdViewCreated(final PublisherAdView adView, PublisherAdRequest request) {
					// Each callback removes the listener from adView, so only the first load,
					// close or failure event is handled.
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
    					    //- Release the listener
							adView.setAdListener(null);
                             
							// Nothing is revealed when the view has no context. On a
							// TelemundoRootActivity, the tracker for the previous ad is stopped
							// before a new one is created for this view, so one tracker runs at a
							// time.
							if(adView.getContext() != null) {
								//- Reveal the ad
                                if (adFrame != null)
								     adFrame.setVisibility(View.VISIBLE);
                                if (ctxt != null) {
                                    if (ctxt instanceof TelemundoRootActivity) {
                                        if (((TelemundoRootActivity)ctxt).tracker != null) { //Stop tracking the current ad
                                    	    ((TelemundoRootActivity)ctxt).tracker.stopTracking();
                                        }
                					    ((TelemundoRootActivity)ctxt).tracker = MoatFactory.create().createWebAdTracker(adView);
                    					((TelemundoRootActivity)ctxt).tracker.startTracking();
                                    }
                                }
							}
						}

						@Override
						public void onAdClosed() {
							//- Release the ad
							adView.setAdListener(null);
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							//- Release the ad
							adView.setAdListener(null);
						}
					});					
					
					// The ad goes into inner_adframe when the layout has one, otherwise into
					// adframe itself. The previous ad is destroyed and dropped first.
					ViewGroup group = adFrame;
					if (adFrame.findViewById(R.id.inner_adframe) != null) {
						group = (ViewGroup)adFrame.findViewById(R.id.inner_adframe);
					}
					// Each new ad view gets the same id, R.id.ad_view.
					adView.setId(R.id.ad_view);
					TelemundoAdUtils.destroyAdViews(group);
					group.removeAllViews();
					group.addView(adView);
					// loadAd is called last, once the listener is set and the view is attached, so
					// onAdLoaded can reveal adFrame.
					adView.loadAd(request);
				}
				
			}, customAdParams);
		}
	}

	/************************************************************************************************
	 * Content Fragment Utils
	 ************************************************************************************************/
	public static Fragment getContentFragment(Context ctxt) {
		// ctxt is cast to FragmentActivity, so any other Context throws ClassCastException. The
		// result is the fragment in R.id.content, or null when there is none.
		FragmentManager fmgr = ((FragmentActivity)ctxt).getSupportFragmentManager();
		Fragment frag = fmgr.findFragmentById(R.id.content);
		return frag;
	}
	public static Bundle getContentFragmentBundle(Context ctxt) {
		FragmentManager fmgr = ((FragmentActivity)ctxt).getSupportFragmentManager();
		Fragment frag = fmgr.findFragmentById(R.id.content);
		// Null when no fragment fills R.id.content. The getContentFragments* getters below pass
		// that null through.
		return (frag == null) ? null : frag.getArguments();
	}
	
	public static String getContentFragmentsAdId(Context ctxt) {
		Bundle bundle = getContentFragmentBundle(ctxt);
		return (bundle == null) ? null : bundle.getString("adId");
	}
	public static String getContentFragmentsAdKey(Context ctxt) {
		Bundle bundle = getContentFragmentBundle(ctxt);
		return (bundle == null) ? null : bundle.getString("adKey");
	}
	public static String getContentFragmentsAnalyticsSection(Context ctxt) {
		Bundle bundle = getContentFragmentBundle(ctxt);
		return (bundle == null) ? null : bundle.getString("analytics_section");
	}
	public static String getContentFragmentsAnalyticsSubsection(Context ctxt) {
		Bundle bundle = getContentFragmentBundle(ctxt);
		return (bundle == null) ? null : bundle.getString("analytics_subsection");
	}	
	public static String getContentFragmentsAnalyticsLabel(Context ctxt) {
		Bundle bundle = getContentFragmentBundle(ctxt);
		return (bundle == null) ? null : bundle.getString("analytics_label");
	}	
	
	/**
	 * Unlike the getContentFragment* getters, these need a non-null fragment that has arguments.
	 */
	public static String getFragmentAdId(Fragment frag) {
		Bundle bundle = frag.getArguments();
		return bundle.getString("adId");
	}
	public static String getFragmentAdKey(Fragment frag) {
		Bundle bundle = frag.getArguments();
		return bundle.getString("adKey");
	}
	public static String getFragmentAnalyticsSection(Fragment frag) {
		Bundle bundle = frag.getArguments();
		return bundle.getString("analytics_section");
	}	
	public static String getFragmentAnalyticsSubSection(Fragment frag) {
		Bundle bundle = frag.getArguments();
		return bundle.getString("analytics_subsection");
	}	
	public static String getFragmentAnalyticsLabel(Fragment frag) {
		Bundle bundle = frag.getArguments();
		return bundle.getString("analytics_label");
	}	
	
	/******************************************************************************
	 * App Utils
	 ******************************************************************************/
	public static String getAppVersion(Application app) {
		// Stays the empty string when the package lookup fails.
		String version = "";
	    try { 
	    	PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
	        version = pInfo.versionName;
	    } 
	    catch (PackageManager.NameNotFoundException e1) {
			
		}
	    return version;
	}
	
	/**
	 * Returns the string at "path.<device language>", falling back to the string at path
	 * and then to the default value, with HTML entities unescaped.
	 * @param map map to retrieve from
	 * @param path path of the value
	 * @param dVal default value if nothing found
	 * @return String at location
	 */
	public static String getLocalizedStringAt(Map<?, ?> map, String path, String dVal) {
		// With path "title" and device language "es", this tries "title.es", then "title", then
		// dVal, and unescapes the result, so "&amp;" becomes "&". The fallback lookup is always
		// evaluated, even when the localized value exists.
		return StringEscapeUtils.unescapeHtml4(JPath.getStringAt(map, path + "." + Locale.getDefault().getLanguage(), JPath.getStringAt(map, path, dVal)));
	}
	
	/**
	 * Same fallback as getLocalizedStringAt, but with the "android" suffix and no unescaping. Path
	 * "appUrl" tries "appUrl.android", then "appUrl", then dVal.
	 */
	public static String getPlatformedStringAt(Map map, String path, String dVal) {
		return JPath.getStringAt(map, path + ".android", JPath.getStringAt(map, path, dVal));
	}
	
	/**
	 * Only a count of exactly 1 is singular, so 0 and negative counts use plur. fullPluralize(3,
	 * "show", "shows") gives "3 shows".
	 */
	public static String pluralize(int c, String sing, String plur) {
		return (c == 1) ? sing : plur;
	}
	public static String fullPluralize(int c, String sing, String plur) {
		return String.valueOf(c) + " " + pluralize(c, sing, plur);
	}
	
	public static void launchControllerForURL(final String url, final Context ctxt) {
		if (url != null) {
			
			// Vote URLs are matched first so they never reach the showton lookup at the end.
			if (url.startsWith("telemundo://vote/") || url.startsWith("telemundo://votes/")) {
				// vote URLs are not handled here
				
			} else if ((url.startsWith("http://") || url.startsWith("https://")) && ctxt instanceof FragmentActivity) {
				// An http or https URL opens in-app only when ctxt is a FragmentActivity. Otherwise it
				// falls through to the showton lookup, which pushes nothing for a
				// non-FragmentActivity. "managedWebView" goes in as the adKey argument, not the
				// tag.
				Fragment frag = TelemundoWebViewController.create(ctxt, url, false);
				pushFullContentFragment((FragmentActivity)ctxt, frag, null, "managedWebView", null, null, null, null);
			} else if (url.startsWith("application://")) {
				// The text after the scheme picks an entry in the configured applications, and the
				// dialog is shown only when that entry exists.
				final Map appMap = JPath.getObjectAt(ConfigGetters.getApplications(), url.replaceFirst("application://", ""));
				AlertDialog.Builder db = new AlertDialog.Builder(ctxt);
				db.setMessage(ctxt.getString(R.string.application_launch_text).replace("[APP_NAME]", TelemundoUtils.getLocalizedStringAt(appMap, "displayName", "")));
				db.setPositiveButton(R.string.application_launch_go, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is looked up again when the button is clicked. appUrl is used
						// as a package name, and when no launch intent exists for it, the install
						// URL is opened instead.
						Map appMap = JPath.getObjectAt(ConfigGetters.getApplications(), url.replaceFirst("application://", ""));
						String appUrl = TelemundoUtils.getPlatformedStringAt(appMap, "appUrl", "");
						String installUrl = TelemundoUtils.getPlatformedStringAt(appMap, "installUrl", "");
						Intent appIntent = IntentUtils.intentForAppWithPackageName(ctxt, appUrl);
						if (appIntent == null) {
							IntentUtils.launchWithUrl(ctxt, installUrl);
						} else {
							ctxt.startActivity(appIntent);
						}
					}
				});
				db.setNegativeButton(R.string.favorites_cancel, null);
				if(appMap != null){
					db.show();				
				}
			} else {
				// Any other string is used as a showton key.
				Map showton = ConfigGetters.getShowtonForKey(url);
				if (showton != null && ctxt instanceof FragmentActivity) {
					String showtonType = ShowtonGetters.getShowtonType(showton);
					Fragment frag = null;
					// check the number of features in the show ton
					if(ShowtonGetters.getFeatures(showton).size() == 1 && ShowtonGetters.getShowtonType(showton).equals("show")){
						frag = TelemundoSingleFeatureShowtonController.create(ctxt, url);
					} else {
						frag = TelemundoTabbedShowtonViewController.create(ctxt, url, null);
					}
					
					// The showton type serves as both the adKey and the analytics section. The ad
					// ID comes from getAdId and the subsection from getAnalysisId.
					pushFullContentFragment((FragmentActivity)ctxt, frag, null, showtonType, ShowtonGetters.getAdId(showton), showtonType, ShowtonGetters.getAnalysisId(showton), null);
				}
			}
		}
	}
	
	
	public static View createOrPopulateFrameCell(View cell, ViewGroup group, Map item, boolean largeFormat) {
		
		// A null cell is inflated from the layout for the chosen format. A non-null cell is reused
		// as it is, so it must have been inflated for the same largeFormat.
		if (cell == null) {
			int i = (largeFormat) ? R.layout.telemundo_home_search_image_cell : R.layout.telemundo_frame_list_view_cell;
			cell = LayoutInflater.from(group.getContext()).inflate(i, group, false);
		}
		
		Map<String, ?> frame = item;
		// A reference item is replaced by the frame under attributes/reference_frame. When that
		// frame is absent, null is passed on to the getters.
		if (JPath.getStringAt(item, "type", "").equals("reference")) {
			frame = (Map<String, ?>)JPath.getObjectAt(item, "attributes/reference_frame", null);
		}
		ViewUtils.setText(cell, (largeFormat) ? R.id.telemundo_home_search_cell_title : R.id.telemundo_frame_cell_title, NormGetters.getFormattedTitle(frame));
		// Only the small format sets the show title and uses the small image. The large format
		// uses the medium image and sets the content-type icon.
		if (! largeFormat) {
			ViewUtils.setText(cell, R.id.telemundo_frame_cell_show,   ShowtonGetters.getTitle(NormGetters.getShowton(frame)));
		}
		ViewUtils.setImageUrl(cell, (largeFormat) ? R.id.telemundo_home_search_cell_image : R.id.telemundo_frame_cell_image, (largeFormat) ? NormGetters.getMediumImageUrl(frame) : NormGetters.getSmallImageUrl(frame));
		
		if (largeFormat) {
			MediaType mediaType = NormGetters.getMediaType(frame);
			ImageView contentTypeImgView = (ImageView)cell.findViewById(R.id.telemundo_home_search_cell_content_type);
			if (contentTypeImgView != null) {
				// Media types not listed here clear the icon, so a recycled cell keeps no previous
				// icon.
				if (mediaType == MediaType.ARTICLE) {
					contentTypeImgView.setImageResource(R.drawable.content_article_icon);
				} else if (mediaType == MediaType.PHOTO) {
					contentTypeImgView.setImageResource(R.drawable.content_photos_icon);
				} else if (mediaType == MediaType.SMIL || mediaType == MediaType.VIDEO_LINK) {
					contentTypeImgView.setImageResource(R.drawable.content_video_icon);
				} else if (mediaType == MediaType.PLAYBUZZ) {
					contentTypeImgView.setImageResource(R.drawable.content_playbuzz_icon);
				} else {
					contentTypeImgView.setImageDrawable(null);
				}
			}
		}
		
		return cell;
	}
}
