/*
 * Hosts the app's main screen: it waits for the remote config to load, then builds a custom action
 * bar, a slide-out menu and the content fragment in R.id.content. The menu is driven by config
 * item maps, and submenus are tracked with two parallel stacks: one holds the shown item lists and
 * one holds their titles. Fragment lifecycle callbacks, registered in onStart and removed in
 * onStop, let the activity re-theme the action bar and refresh or clear ads whenever a fragment
 * resumes. While resumed, a timer flushes ad trackers every five seconds. On startup it may also
 * show a keyboard onboarding overlay and an app-update prompt.
 */
package com.mirotor.telemundo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.mirotor.android.facebook.FacebookUtils;
import com.mirotor.android.lifecyclefragment.FragmentLifecycleCallbacks;
import com.mirotor.android.lifecyclefragment.FragmentLifecycleDispatcher;
import com.mirotor.android.twitter.TwitterUtils;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.IntentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigFile;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.favorites.FavoritesUtils;
import com.mirotor.telemundo.features.TelemundoFeatureUtils;
import com.mirotor.telemundo.keyboard.EnableKeyboardService;
import com.mirotor.telemundo.keyboard.InputMethodChangeReceiver;
import com.mirotor.telemundo.keyboard.TelemundoKeyboardOnboardFragment;
import com.mirotor.telemundo.utils.TelemundoAdUtils;
import com.mirotor.telemundo.video.TelemundoVideoUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.koushikdutta.ion.Ion;
import com.ixdenor.analytics.mobile.tel.WebAdTracker;
import com.urbanairship.google.PlayServicesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class TelemundoRootActivity
		extends
			AppCompatActivity
		implements
			FragmentManager.OnBackStackChangedListener,
			FragmentLifecycleCallbacks {

	/**
	 * One entry per open submenu; the top of the stack is the list now shown, and an empty stack
	 * means the top-level menu is shown. It must pop together with menuTitleStack so the two stay
	 * the same depth.
	 */
	private Stack<List<Map<String, ?>>> subMenuStack;
	/**
	 * Titles of the open submenus, parallel to subMenuStack. It stays null until the first setMenu
	 * call creates it, and resetMenu relies on that call having already run.
	 */
	private Stack<String> menuTitleStack;

	public static String ACTION_UPDATE_CHANNEL = "com.urbanairship.push.sample.ACTION_UPDATE_CHANNEL";

	public WebAdTracker tracker;
	/**
	 * A new Timer is made on every resume, because a cancelled Timer cannot schedule tasks again.
	 */
	private Timer adTrackerFlusher;

	/**
	 * Builds the screen at once when the config is already cached. Otherwise it shows a loading
	 * view and builds the screen from the load callback.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Map<String, Object> config = ConfigFile.getInstance().getConfig();
		// With no config yet, null is passed instead of the saved state, so the fragment manager
		// restores no fragments that would need config which does not exist yet.
		super.onCreate(config == null ? null : savedInstanceState);

		TelemundoUtils.populateDeviceAdId(this);

		if (config == null) {
			setContentView(R.layout.telemundo_loading_view);
			// createRootActivity runs only when the load reports back, so nothing in the root
			// screen reads ConfigGetters before the config exists.
			ConfigFile.getInstance().load(getApplicationContext(), ConfigFile.CONFIG_URL, new ConfigFile.OnLoad() {
				@Override
				public void trigger(ConfigFile config) {
					createRootActivity();
				}
			});
		} else {
			createRootActivity();
		}
	}

	/**
	 * Must run after the config is available, since it reads the root item, the menu items and the
	 * update settings from it. setContentView comes before setUpActionBar because that method
	 * looks up main_menu_close in the content view.
	 */
	public void createRootActivity() {
		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// Padding is applied only if the platform home view exists at this point; a null result is
		// simply skipped.
		View absView = findViewById(android.R.id.home);
		if (absView != null) {
			absView.setPadding(10, 0, 0, 0);
		}

		setContentView(R.layout.telemundo_root_activity_view);
		setUpActionBar();

		Map<String, ?> rootItem = ConfigGetters.getRootItem();

		// A fragment already in R.id.content, for example one restored from saved state when
		// config was cached, is shown again instead of building a new controller from the root
		// item.
		Fragment previousFragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (previousFragment != null) {
			FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, previousFragment);
		} else {
			Fragment controller = TelemundoFeatureUtils.createControllerForFeature(this, rootItem, null, null, null, null);
			FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.content, controller);
		}
		// The onboarding overlay appears until the stored flag becomes true; this class only reads
		// the flag, and setHasShowedKeyboardIntro is the way to write it.
		if (!hasShowedKeyboardIntro()) {
			showKeyboardIntro();
		}
		checkForUpdates();
		TelemundoUtils.registerRootActivity(this);
	}

	//shared preferences to check if keyboard intro has been shown.
	private boolean hasShowedKeyboardIntro() {
		// Restore preferences
		SharedPreferences settings = getSharedPreferences("TelemundoKeyboardIdentifier", 0);
		// Defaults to false, so a fresh install or cleared data shows the intro. The file name and
		// key must match those in setHasShowedKeyboardIntro.
		boolean hasShowedKeyboard = settings.getBoolean("HasShownKeyboard", false);
		return hasShowedKeyboard;
	}

	/**
	 * Uses the same preference file and key as hasShowedKeyboardIntro. commit writes
	 * synchronously, and its boolean result is ignored.
	 */
	public void setHasShowedKeyboardIntro(boolean hasShownKeyboard) {
		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences("TelemundoKeyboardIdentifier", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("HasShownKeyboard", hasShownKeyboard);
		// Commit the edits!
		editor.commit();
	}

	private void showKeyboardIntro() {
		// The popup container starts hidden and must be made visible before the onboarding
		// fragment is placed in it; hideOverlayWindow reverses only the visibility.
		findViewById(R.id.popup_content).setVisibility(View.VISIBLE);
		FragmentUtils.switchFragment(getSupportFragmentManager(), R.id.popup_content, TelemundoKeyboardOnboardFragment.create(this));
	}

	public void hideOverlayWindow() {
		findViewById(R.id.popup_content).setVisibility(View.GONE);
	}

	public void launchKeyboardManagerActivity() {
		// FLAG_ACTIVITY_NEW_TASK opens the system input method settings in their own task.
		// EnableKeyboardService is then started alongside it.
		this.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		Intent msgIntent = new Intent(this, EnableKeyboardService.class);
		startService(msgIntent);
	}

	/**
	 * Takes a View so it can act as a click handler.
	 */
	public void switchKeyboard(View v) {
		InputMethodChangeReceiver mReceiver = new InputMethodChangeReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
		// The receiver is registered before the picker opens so that the input method change the
		// user makes in it is delivered.
		registerReceiver(mReceiver, filter);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showInputMethodPicker();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public void onStart() {
		super.onStart();

		// Play Services errors are handled only when the Play Store is present on the device.
		if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
			PlayServicesUtils.handleAnyPlayServicesError(this);
		}

		// From here until onStop, onFragmentResumed and onFragmentPaused receive callbacks. The
		// root activity is registered on every start, and deregistered on stop, so TelemundoUtils
		// sees it only while it is started.
		FragmentLifecycleDispatcher.get().registerFragmentLifecycleCallbacks(this);
		TelemundoUtils.registerRootActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		TelemundoUtils.deregisterRootActivity();
		FragmentLifecycleDispatcher.get().unregisterFragmentLifecycleCallbacks(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the action bar's selected navigation index under the key "selected".
		outState.putInt("selected", getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * Set up the action bar.
	 */
	@SuppressWarnings("deprecation")
	private void setUpActionBar() {
		// The custom bar is inflated without a parent and gets its layout params when it is set as
		// the action bar's custom view.
		final ViewGroup barLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.telemundo_action_bar_view, null);
		ViewGroup mainView = (ViewGroup)  barLayout.findViewById(R.id.action_bar_header);
		mainView.removeAllViews();
		mainView.addView(getMainView());

		ViewGroup rightBarView = (ViewGroup)  barLayout.findViewById(R.id.action_bar_right);
		rightBarView.removeAllViews();
		rightBarView.addView(getRightBarView());

		ImageButton leftBarButton = (ImageButton) barLayout.findViewById(R.id.action_bar_left);
		leftBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The left button goes back when there is back stack to pop, and otherwise toggles
				// the slide-out menu. onBackStackChanged swaps its icon between an arrow and a
				// burger to match.
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					FragmentUtils.popFragmentImmediately(getSupportFragmentManager());
				} else {
					toggleMenuState();
				}
			}
		});

		findViewById(R.id.main_menu_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideMenu();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(barLayout, params);

		bar.setBackgroundDrawable(new ColorDrawable(getBarBackgroundColor()));

		// The submenu stack is created before setMenu builds the top-level menu, and setMenu
		// creates the title stack on this first call.
		subMenuStack = new Stack<List<Map<String, ?>>>();
		setMenu(ConfigGetters.getMenuItems(), null);
	}

	/**
	 * Builds a new header logo view on each call, because a view can have only one parent and the
	 * header container is cleared and refilled on every fragment change.
	 */
	private View getMainView() {
		ImageView mainView = new ImageView(this);
		mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.setAdjustViewBounds(false);

		// Tapping the logo closes the menu and returns to the root fragment.
		mainView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			hideMenu();
			FragmentUtils.popToRootFragment(getSupportFragmentManager()); }});

		mainView.setImageDrawable(getResources().getDrawable(R.drawable.telemundo_actionbar_header));

		return mainView;
	}

	private View getRightBarView() {

		ImageButton rightView = (ImageButton) getLayoutInflater().inflate(R.layout.telemundo_main_actionbar_right, null);
		String icon = JPath.getStringAt(ConfigGetters.getRightBarButtonFeature(), "icon", "");
		if (icon.startsWith("http://") || icon.startsWith("https://")) {
			Ion.with(rightView).load(icon);
		} else if (icon.startsWith("bundle://")) {
				rightView.setImageDrawable(DrawableUtils.createDrawableFromBundle(this, icon));
		}
		// SRC_ATOP tints every icon source white while keeping its transparency.
		rightView.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		rightView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			TelemundoFeatureUtils.handleFeature(TelemundoRootActivity.this, ConfigGetters.getRightBarButtonFeature(), null, null, null, new TelemundoFeatureUtils.OnController() {

				@Override
				public void onController(Map<String, ?> item, Fragment controller) {
					// Items with "dialog" set to true open in a dialog fragment tagged with the
					// item's string form. All others are pushed as full content fragments.
					if (JPath.getBooleanAt(item, "dialog", false)) {
						DialogFragment df = TelemundoDialogFragment.create(TelemundoRootActivity.this, controller);
						df.show(getSupportFragmentManager(), item.toString());
					} else {
						TelemundoUtils.pushFullContentFragment(TelemundoRootActivity.this, controller, item.toString(), null, null, null, null, null);
					}
				}
			}, null, null);
			hideMenu();
		}});

		return rightView;
	}

	/**
	 * Gets the Telemundo action bar background color to use, R.color.actionbar_background.
	 */
	@SuppressWarnings("deprecation")
	private int getBarBackgroundColor() {
		return getResources().getColor(R.color.actionbar_background);
	}

	/**
	 * GONE is the closed state. Because hideMenu sets GONE only when its animation ends, a tap
	 * during the slide-out still sees VISIBLE and starts another hide.
	 */
	private void toggleMenuState() {
		View mainMenuView = findViewById(R.id.main_menu_area);
		if (mainMenuView.getVisibility() == View.GONE) {
			showMenu();
		} else {
			hideMenu();
		}
	}

	private void showMenu() {
		View mainMenuView = findViewById(R.id.main_menu_area);
		mainMenuView.setVisibility(View.VISIBLE);
		// Only the list slides in; the surrounding menu area simply becomes visible.
		mainMenuView.findViewById(R.id.main_menu_list).startAnimation(AnimationUtils.loadAnimation(this, R.anim.ltr_slide));
	}

	/**
	 * The menu area stays visible until the slide-out ends, then is hidden and reset, so the next
	 * opening starts at the top level.
	 */
	private void hideMenu() {
		final View mainMenuView = findViewById(R.id.main_menu_area);

		Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.rtl_slide);
		slideAnim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation arg0) {}
			public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0) {
				resetMenu();
				findViewById(R.id.main_menu_area).setVisibility(View.GONE);
			}

		 });

		mainMenuView.findViewById(R.id.main_menu_list).startAnimation(slideAnim);
	}

	/**
	 * Requires menuTitleStack to exist already; setUpActionBar's first setMenu call guarantees
	 * that.
	 */
	private void resetMenu() {
		subMenuStack.clear();
		menuTitleStack.clear();

		setMenu(ConfigGetters.getMenuItems(), null);
	}

	/**
	 * Shows a list of menu items. When menuTitle is non-null, the list is a submenu and gets an
	 * extra back row at position 0, and the title is pushed onto menuTitleStack.
	 */
	private void setMenu(List<Map<String, ?>> unfilteredMenuItems, String menuTitle) {
		// Unsupported features are filtered out first, so positions always index into the filtered
		// list.
		final List<Map<String, ?>> menuItems = TelemundoFeatureUtils.selectSupportedMenuFeatures(unfilteredMenuItems);
		// s is read before menuTitle is pushed, so it holds the parent's title, or the main menu
		// string at the top level. Rows without a title, the back row among them, display it.
		final String s = menuTitleStack == null || menuTitleStack.size() == 0 ? getResources().getString(R.string.main_menu) : menuTitleStack.peek();

		if (menuTitleStack == null) {
			menuTitleStack = new Stack<String>();
		}
		if (menuTitle != null) {
			menuTitleStack.push(menuTitle);
		}

		ListView menuList = (ListView) findViewById(R.id.main_menu_list);
		menuList.setAdapter(new BaseAdapter() {

			public int getCount() {
				// Example: a submenu with 3 items reports 4 rows, with row 0 being the back row.
				return menuTitle == null ? menuItems.size() : menuItems.size() + 1;
			}

			public Object getItem(int position) {
				// The back row is an empty map, so every lookup on it falls back to its default.
				// Its type therefore defaults to "menu_title".
				return menuTitle == null ? menuItems.get(position) : position == 0 ? new HashMap<String, String>() : menuItems.get(position - 1);
			}

			public long getItemId(int position) {
				// Every row reports id 0.
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is inflated for each row and convertView is not reused.
				Map<String, ?> item = (Map<String, ?>) getItem(position);
				// Any item without a "type" is treated as "menu_title". It gets the collapse icon
				// and, when tapped, behaves as a back row.
				final String featureType = JPath.getStringAt(item, "type", "menu_title");

				ViewGroup cell = (ViewGroup) getLayoutInflater().inflate(R.layout.telemundo_menu_view_cell, null);
				// The arrow appears only for the three submenu types that open a nested list on
				// tap.
				cell.findViewById(R.id.telemundo_menu_cell_submenu).setVisibility(
						featureType.equalsIgnoreCase("submenu") || featureType.equalsIgnoreCase("league_submenu") || featureType.equalsIgnoreCase("shows_submenu") ?
						View.VISIBLE : View.GONE);

				String backgroundImage = JPath.getStringAt(item, "backgroundImage", null);
				if(backgroundImage!=null) {
					if (backgroundImage.startsWith("http://") || backgroundImage.startsWith("https://")) {
						ViewUtils.setImageUrl(cell, R.id.menu_cell_background, backgroundImage);
					} else if (backgroundImage.startsWith("bundle://")) {
						ImageView cellBackgroundImage = (ImageView) cell.findViewById(R.id.menu_cell_background);
						Drawable image = DrawableUtils.createDrawableFromBundle(parent.getContext(), backgroundImage);
						cellBackgroundImage.setImageDrawable(image);
					}
					cell.findViewById(R.id.menu_cell_background).setVisibility(View.VISIBLE);
				}else{
					cell.findViewById(R.id.menu_cell_background).setVisibility(View.GONE);
				}

				if (featureType.equalsIgnoreCase("menu_title")) {
					ViewUtils.setImageWithResource(TelemundoRootActivity.this, cell, R.id.telemundo_menu_cell_icon, R.drawable.submenu_collapse);
				} else {
					// The icon is hidden when there is no "icon" key, so the fallback on the next
					// lookup is used only if the key holds no string.
					if(JPath.getStringAt(item, "icon", null)==null){
						cell.findViewById(R.id.telemundo_menu_cell_icon).setVisibility(View.GONE);
					} else{
						cell.findViewById(R.id.telemundo_menu_cell_icon).setVisibility(View.VISIBLE);
						String menuIcon = JPath.getStringAt(item, "icon", "bundle://menu_btn_info.png");
						if (menuIcon.startsWith("http://") || menuIcon.startsWith("https://")) {
							ViewUtils.setImageUrl(cell, R.id.telemundo_menu_cell_icon, menuIcon);
						} else if (menuIcon.startsWith("bundle://")) {
							ImageView cellIcon = (ImageView)cell.findViewById(R.id.telemundo_menu_cell_icon);
							Drawable image = DrawableUtils.createDrawableFromBundle(parent.getContext(), menuIcon);
							cellIcon.setImageDrawable(image);
						}
					}
				}

				ViewUtils.setText(cell, R.id.telemundo_menu_cell_title, TelemundoUtils.getLocalizedStringAt(item, "title", s));

				TextView titleLabel = (TextView)cell.findViewById(R.id.telemundo_menu_cell_title);
				// Defaults to white. Color.parseColor throws IllegalArgumentException for a value
				// it cannot read.
				titleLabel.setTextColor(Color.parseColor(JPath.getStringAt(item, "textColor", "#FFFFFF")));

				return cell;
			}

		});

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the clicked position to an item exactly as the adapter's getItem does; the
				// two must change together.
				Map<String, ?> item = menuTitle == null ? menuItems.get(position) : position == 0 ? new HashMap<String, String>() : menuItems.get(position - 1);
				final String featureType = JPath.getStringAt(item, "type", "menu_title");

				// Back row: both stacks are popped together, then either the top-level menu is
				// rebuilt or the previous submenu is shown again; its title is popped too, so that
				// setMenu reads the parent's title for the back row and pushes this one again.
				if (featureType.equalsIgnoreCase("menu_title")) {
					subMenuStack.pop();
					menuTitleStack.pop();
					if (subMenuStack.size() == 0) {
						resetMenu();
					} else {
						// Trace: opening A then B leaves subMenuStack [A,B] and titles [A,B].
						// Going back pops both to [A] and [A]; this pop empties the titles, so
						// setMenu(A, "A") shows the main menu string on the back row and pushes
						// "A" again.
						setMenu(subMenuStack.peek(), menuTitleStack.pop());
					}
				} else if (position == 0) {
					FragmentUtils.popImmediatelyToRootFragment(getSupportFragmentManager());
					hideMenu();
				} else if (featureType.equalsIgnoreCase("submenu") || featureType.equalsIgnoreCase("league_submenu") || featureType.equalsIgnoreCase("shows_submenu")) {
					// The item's own "items" list is used only for plain "submenu". The league and
					// shows types build their lists from showtons instead.
					List<Map<String, ?>> subMenuItems = JPath.getArrayAt(item, "items", new ArrayList<Map<String, ?>>());
					if(featureType.equalsIgnoreCase("league_submenu")){
						subMenuItems = getCategorizedLeagueShowtons();
					} else if(featureType.equalsIgnoreCase("shows_submenu")){
						final List<String> showKeys = JPath.getArrayAt(item, "showKeys", new ArrayList<String>());
						subMenuItems = getShowSubMenuItems(showKeys);
					}
					if (subMenuStack == null) {
						subMenuStack = new Stack<List<Map<String, ?>>>();
					}
					subMenuStack.push(subMenuItems);
					setMenu(subMenuItems, TelemundoUtils.getLocalizedStringAt(item, "title", ""));
				} else if (!featureType.equalsIgnoreCase("menu_header")) {
					TelemundoFeatureUtils.handleFeature(TelemundoRootActivity.this, item, null, null, null, new TelemundoFeatureUtils.OnController() {

						@Override
						public void onController(Map<String, ?> item, Fragment controller) {
							if (JPath.getBooleanAt(item, "dialog", false)) {
								DialogFragment df = TelemundoDialogFragment.create(TelemundoRootActivity.this, controller);
								df.show(getSupportFragmentManager(), item.toString());
							} else {
								// The back stack is cleared to root before the new content is
								// pushed, so menu navigation never stacks screens.
								FragmentUtils.popImmediatelyToRootFragment(getSupportFragmentManager());
								TelemundoUtils.pushFullContentFragment(TelemundoRootActivity.this, controller, item.toString(), null, null, null, null, null);
							}
						}
					}, null, null);
					hideMenu();
				}
			}
		});
	}

	/**
	 * Keys that match no showton are left out, so the list can be shorter than showKeys.
	 */
	private List<Map<String, ?>> getShowSubMenuItems(List<String> showKeys) {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>(showKeys.size());

		for (String showKey : showKeys) {
			Map<String, ?> menuItem = createShowMenuItem(showKey);
			if (menuItem != null) {
				items.add(menuItem);
			}
		}

		return items;
	}

	/**
	 * Builds a flat list of header and showton rows. A favorites section comes first, and only
	 * when there is at least one favorite; then each configured category follows, with its title
	 * as a header and its "show_keys" as rows.
	 */
	private List<Map<String, ?>> getCategorizedLeagueShowtons() {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

		List<String> favoriteLeagueKeys = FavoritesUtils.getFavoriteLeagueKeys();
		if(favoriteLeagueKeys.size()>0){
			items.add(createLeagueHeaderMenuItem(getString(R.string.leagues_favorites_header)));

			for (String leagueKey : favoriteLeagueKeys) {
				// createShowMenuItem returns null for a key with no showton, and the result is
				// added here as it is.
				items.add(createShowMenuItem(leagueKey));
			}
		}

		List<Map<String, ?>> categories = ConfigGetters.getLeagueCategories();

		for (Map<String, ?> category : categories) {
			items.add(createLeagueHeaderMenuItem(TelemundoUtils.getLocalizedStringAt(category, "title", "")));

			List<String> showKeys = JPath.getArrayAt(category, "show_keys", new ArrayList<String>());
			for (String leagueKey : showKeys) {
				items.add(createShowMenuItem(leagueKey));
			}
		}

		return items;
	}



	/**
	 * The "menu_header" type makes the row inert when tapped and gives it no submenu arrow; the
	 * text color sets headers apart from the white show rows.
	 */
	private Map<String, ?> createLeagueHeaderMenuItem(String title) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("title", title);
		item.put("type", "menu_header");
		item.put("textColor", "#E3AB00");
		return item;
	}

	/**
	 * Returns null when the key has no showton in the config. Otherwise it builds a "showton" item
	 * whose icon is taken from "menuIcon.android", or else from the showton's badge URL.
	 */
	private Map<String, ?> createShowMenuItem(String leagueKey) {
		Map<String, ?> showton = ConfigGetters.getShowtonForKey(leagueKey);
		Map<String, Object> item = null;
		if (showton != null) {
			item = new HashMap<String, Object>();
			item.put("title", ShowtonGetters.getTitle(showton));
			item.put("type", "showton");
			item.put("showtonKey", leagueKey);
			item.put("icon", JPath.getStringAt(showton, "menuIcon.android", ShowtonGetters.getBadgeUrl(showton)));
		}
		return item;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		adTrackerFlusher = new Timer();
		// Timer tasks run on a background thread, so the flush is posted to the UI thread. The
		// first run comes after 5000 ms and later runs follow every 5000 ms.
		adTrackerFlusher.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run(){
				TelemundoRootActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TelemundoAdUtils.flushAdTrackers();
					}
				});
			}
		}, 5000, 5000);
	}

	public void onPause() {
		super.onPause();
		// Stops the flushes while paused; onResume then creates a fresh timer.
		adTrackerFlusher.cancel();
		comScore.onExitForeground();
	}

	/**
	 * Takes a View so it can act as a click handler. The ad frame stays hidden until something
	 * makes it visible again.
	 */
	public void hideAd(View view) {
		findViewById(R.id.adframe).setVisibility(View.GONE);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			FragmentUtils.popToRootFragment(getSupportFragmentManager());
			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	public void onDestroy() {
		// The ad view is destroyed before super.onDestroy, while it can still be found in the view
		// hierarchy.
		PublisherAdView av = (PublisherAdView)findViewById(R.id.ad_view);
		if(av != null) {
			av.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook request codes go to the Facebook client. Every other code except the video play
		// code goes to the Twitter client.
		if (FacebookUtils.getFacebookClient().isFacebookRequestCode(requestCode)) {
			FacebookUtils.getFacebookClient().onLoginActivityResult(this, requestCode, resultCode, data);
		} else if(requestCode != TelemundoVideoUtils.VIDEO_PLAY_REQUEST_CODE){
			TwitterUtils.getTwitterClient().onLoginActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackStackChanged() {
		final ActionBar bar = getSupportActionBar();
		// The icon tracks the back stack: an arrow when a pop is possible, and the burger when the
		// left button would toggle the menu.
		final ImageButton leftBarButton = (ImageButton) bar.getCustomView().findViewById(R.id.action_bar_left);
		leftBarButton.setImageDrawable(getResources().getDrawable(
				getSupportFragmentManager().getBackStackEntryCount() > 0 ? R.drawable.arrow_left : R.drawable.menu_burger_icon));

		Fragment frag = TelemundoUtils.getContentFragment(this);
		if(frag!=null && frag instanceof TelemundoUtils.ActionBarCustomizer){
			int barTintColor = ((TelemundoUtils.ActionBarCustomizer) frag).getBarTintColor();
			// A tint of -1 means the fragment sets no tint, and white is used, as it is for
			// fragments that do not customize the bar.
			if(barTintColor != -1){
				leftBarButton.setColorFilter(barTintColor);
			} else{
				leftBarButton.setColorFilter(getResources().getColor(R.color.white));
			}
		} else{
			leftBarButton.setColorFilter(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Returns a callback that a customizing content fragment can call to rebuild the bar later. It
	 * repeats the same steps onFragmentResumed applies when the fragment resumes, so changes to
	 * one should be mirrored in the other.
	 */
	private TelemundoUtils.OnActionBarUpdate getActionBarUpdater() {
		return new TelemundoUtils.OnActionBarUpdate() {
			@SuppressWarnings("deprecation")
            @Override
			public void onActionBarUpdate(TelemundoUtils.ActionBarCustomizer fragment) {
				ViewGroup mainViewContainer = (ViewGroup) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_header);
				mainViewContainer.removeAllViews();
				ViewGroup rightViewContainer = (ViewGroup) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right);
				rightViewContainer.removeAllViews();

				View mainView = fragment.getMainView();
				if (mainView != null) {
					mainViewContainer.addView(mainView);
				} else {
					mainViewContainer.addView(getMainView());
				}

				List<View> rightBarViews = fragment.getRightBarViews();
				if (rightBarViews != null && rightBarViews.size() > 0) {
					for (View view : rightBarViews) {
						rightViewContainer.addView(view);
					}
				} else {
					rightViewContainer.addView(getRightBarView());
				}

				int barColor = fragment.getBarColor();
				// A bar color of 0 means the fragment keeps the default bar color.
				if (barColor != 0) {
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(barColor));
				} else {
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getBarBackgroundColor()));
				}

				final String bgImageURL = fragment.getBarBackgroundImageURL();
				if (bgImageURL != null) {
					Ion.with(TelemundoRootActivity.this)
					.load(bgImageURL)
					.asBitmap()
					.setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap result) {
							// The image replaces the color only after a successful load; on
							// failure the color set above stays.
							if (e == null && result != null) {
								getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), result));
							}
						}
					});
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
    public void onFragmentResumed(Fragment fragment) {
		// Fragments without arguments are ignored completely: they get no analytics, no ad change
		// and no action bar change.
		if(fragment.getArguments() != null) {
			Bundle args = fragment.getArguments();

			if(TelemundoUtils.shouldTrackFragment(fragment)) {
				TelemundoAnalytics.get().trackFragmentAnalytics(fragment);
			}

			// Ads refresh for fragments in the main or right content areas, or any fragment whose
			// arguments set "forcesAdUpdate", unless "inhibitsAdUpdate" is set. For example, a
			// dialog fragment with forcesAdUpdate true and inhibitsAdUpdate false updates the ad.
			if ((fragment.getId() == R.id.telemundo_right_content || fragment.getId() == R.id.content
					|| args.getBoolean("forcesAdUpdate")) && !args.getBoolean("inhibitsAdUpdate")) {
				TelemundoUtils.updateAd(fragment);
			}

			if (args.getBoolean("inhibitsAdUpdate")) {
				ViewGroup adFrame = (ViewGroup) findViewById(R.id.adframe);
				adFrame.removeAllViews();
			}

			// Only the main content fragment drives the action bar. Both containers are emptied
			// before refilling, because getMainView and getRightBarView return new views each
			// time.
			if (fragment.getId() == R.id.content) {
				ViewGroup mainViewContainer = (ViewGroup) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_header);
				mainViewContainer.removeAllViews();
				ViewGroup rightViewContainer = (ViewGroup) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_right);
				rightViewContainer.removeAllViews();

				if (fragment instanceof TelemundoUtils.ActionBarCustomizer) {
					TelemundoUtils.ActionBarCustomizer custom = (TelemundoUtils.ActionBarCustomizer) fragment;

					// The updater is handed over here and removed in onFragmentPaused, so only the
					// resumed content fragment can rebuild the bar.
					custom.setOnActionBarUpdate(getActionBarUpdater());

					View mainView = ((TelemundoUtils.ActionBarCustomizer) fragment).getMainView();
					if (mainView != null) {
						mainViewContainer.addView(mainView);
					} else {
						mainViewContainer.addView(getMainView());
					}

					List<View> rightBarViews = ((TelemundoUtils.ActionBarCustomizer) fragment).getRightBarViews();
					if (rightBarViews != null && rightBarViews.size() > 0) {
						for (View view : rightBarViews) {
							rightViewContainer.addView(view);
						}
					} else {
						rightViewContainer.addView(getRightBarView());
					}

					int barColor = ((TelemundoUtils.ActionBarCustomizer) fragment).getBarColor();
					if (barColor != 0) {
						getSupportActionBar().setBackgroundDrawable(new ColorDrawable(barColor));
					} else {
						getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getBarBackgroundColor()));
					}

					final String bgImageURL = ((TelemundoUtils.ActionBarCustomizer) fragment).getBarBackgroundImageURL();
					if (bgImageURL != null) {
						Ion.with(this)
								.load(bgImageURL)
								.asBitmap()
								.setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
									@Override
									public void onCompleted(Exception e, Bitmap result) {
										if (e == null && result != null) {
											getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), result));
										}
									}
								});
					}
				} else {
					// A fragment that does not customize the bar gets the default logo, the config
					// right button and the default color.
					mainViewContainer.addView(getMainView());
					rightViewContainer.addView(getRightBarView());
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getBarBackgroundColor()));
				}
			}
		}
	}

	public void onFragmentPaused(Fragment fragment) {
		// Clearing the updater stops a fragment that is no longer resumed from rewriting the bar
		// that the next fragment has set.
		if (fragment.getId() == R.id.content) {
			if (fragment instanceof TelemundoUtils.ActionBarCustomizer) {
				((TelemundoUtils.ActionBarCustomizer) fragment).setOnActionBarUpdate(null);
			}
		}

	}

	/**
	 * Compares the installed version name with the configured latest version as numbers. A prompt
	 * appears only when the installed one is older and the update link is not empty.
	 */
	private void checkForUpdates() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String currentVersion = pInfo.versionName;

			int current = getVersionNumberFromString(currentVersion);
			// ConfigGetters.getLatestVersion receives the installed version name as its argument.
			String next = ConfigGetters.getLatestVersion(currentVersion);
			int latest = getVersionNumberFromString(next);

			if (current < latest) {
				final AlertDialog.Builder db = new AlertDialog.Builder(this);
				db.setMessage(ConfigGetters.getUpdateMessage());
				final TelemundoRootActivity activity = this;

				db.setPositiveButton(R.string.application_launch_go, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						IntentUtils.launchWithUrl(activity, ConfigGetters.getUpdateLink());
					}
				});

				// A null listener lets the cancel button just dismiss the dialog.
				db.setNegativeButton(R.string.favorites_cancel, null);

				if (!ConfigGetters.getUpdateLink().equals(""))
					db.show();
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs up to three dot-separated parts as major times 1000000, plus minor times 1000, plus
	 * patch. For example, "2.10.3" gives 2010003, and any parts after the third are ignored.
	 */
	static int getVersionNumberFromString(String i) {
		int version = 0;

		final String[] split = i.split(java.util.regex.Pattern.quote("."));
		for (int j = 0; j < split.length; j++) {
			// Only a part's leading digits count, so a suffix such as "-beta" is dropped.
			int part = Integer.parseInt("0" + split[j].replaceAll("\\D.*", ""));
			switch (j) {
				case 0: {
					version += 1000000 * part;
					break;
				}
				case 1: {
					version += 1000 * part;
					break;
				}
				case 2: {
					version += part;
					break;
				}
			}
		}
		return version;
	}
}
