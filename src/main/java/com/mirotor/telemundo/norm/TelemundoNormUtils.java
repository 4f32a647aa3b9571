/*
 * Keeps a login in a private shared-preferences file, builds a login dialog, and turns
 * search-result frames into child fragments. The dialog's two buttons send the user name and
 * password as JSON posts to URLs from NormUtils. The login button, on a 2xx reply, stores the user
 * name and the returned token and then dismisses the dialog. The create-account button, on a 2xx
 * reply, sends the same login post as a second step. The failure callbacks blank the stored
 * values, so loginStored and tokenStored read false afterwards. The search-result path
 * dereferences reference frames, picks an analytics subsection, and creates a controller by media
 * type.
 */
package com.mirotor.telemundo.norm;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.mirotor.android.cb.MediaType;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.StringUtils;
import com.mirotor.android.utils.ToastUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.article.TelemundoArticleViewController;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.photo.TelemundoImageGalleryUtils;
import com.mirotor.telemundo.playbuzz.TelemundoPlaybuzzViewController;
import com.mirotor.telemundo.video.TelemundoVideoViewController;
import com.mirotor.telemundo.web.TelemundoLinkFrameViewController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelemundoNormUtils
{
	/**
	 * Name of the private preferences file that holds the keys below; every accessor in this class
	 * opens this same file.
	 */
	protected static final String PREFS = "TelemundoNormUtilsPrefs";
	protected static final String USER = "USER";
	protected static final String PASSWORD = "PASSWORD";
	protected static final String TOKEN = "TOKEN";
	/**
	 * Writes synchronously with commit, so a getToken call straight after returns the new value;
	 * passing an empty string is how the callbacks below clear the token.
	 */
	public static void setToken(Context ctxt, String token)
	{
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(TOKEN, token);
		prefsEditor.commit();
	}

	/**
	 * The pass argument is accepted, but only the user name is written, and any stored password
	 * entry is removed in the same commit.
	 */
	public static void setUserAndPass(Context ctxt, String user, String pass)
	{
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(USER, user);
		// The password is not kept: the token stands for the login.
		prefsEditor.remove(PASSWORD);
		prefsEditor.commit();
	}

	/**
	 * Each getter returns an empty string when its key was never written, which loginStored and
	 * tokenStored treat as absent.
	 */
	public static String getUsername(Context ctxt)
	{
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString(USER, "");
	}
	/**
	 * Because setUserAndPass removes this key, this returns an empty string after any call to it.
	 */
	public static String getPassword(Context ctxt)
	{
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString(PASSWORD, "");
	}
	public static String getToken(Context ctxt)
	{
		SharedPreferences prefs = ctxt.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString(TOKEN, "");
	}

	/**
	 * True only when both a non-empty user name and a non-empty token are stored; a token alone is
	 * not enough.
	 */
	public static boolean loginStored(Context ctxt)
	{
		return !TextUtils.isEmpty(getUsername(ctxt)) && tokenStored(ctxt);
	}
	public static boolean tokenStored(Context ctxt)
	{
		return !TextUtils.isEmpty(getToken(ctxt));
	}

	/**
	 * Builds the dialog but does not show it, so the caller must call show. Both button listeners
	 * read their fields from this same inflated layout and dismiss this dialog once a login
	 * succeeds.
	 */
	public static Dialog createLoginDialog(final Context ctxt)
	{
		final Dialog dialog = new Dialog(ctxt);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(ctxt).inflate(R.layout.telemundo_login_view, null);
		layout.findViewById(R.id.login).setOnClickListener(createLoginButtonListener(dialog, layout));
		layout.findViewById(R.id.create_account).setOnClickListener(createCreateAccountButtonListener(dialog, layout));
		dialog.setContentView(layout);
		return dialog;
	}

	/**
	 * Validation runs in order: an empty user name stops the click before the password is checked.
	 * Each empty field shows a toast and gets the focus.
	 */
	public static View.OnClickListener createLoginButtonListener(final Dialog dialog, final ViewGroup container)
	{
		return new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Context ctxt = v.getContext();

				//get the username
				final String username = ViewUtils.getText(container, R.id.login_username).toString();
				if (StringUtils.isEmpty(username))
				{
					ToastUtils.createToast(ctxt, R.string.err_enter_username, 3).show();
					container.findViewById(R.id.login_username).requestFocus();
					return;
				}
				final String password = ViewUtils.getText(container, R.id.login_password).toString();
				if (StringUtils.isEmpty(password))
				{
					ToastUtils.createToast(ctxt, R.string.err_enter_password, 3).show();
					container.findViewById(R.id.login_password).requestFocus();
					return;
				}
				// Runs on request failure and also when onSuccess sees a non-2xx reply. It blanks
				// the stored user and token so that a half-finished login never reads as stored.
				final JsonUtils.OnError onError = new JsonUtils.OnError()
				{
					public void trigger(HttpURLConnection connection, Exception error)
					{
						ToastUtils.createToast(ctxt, R.string.login_error, 3).show();
						//clear the login/pass
						setUserAndPass(ctxt, "", "");
						setToken(ctxt, "");

					}
				};
				JsonUtils.OnSuccess onSuccess  = new JsonUtils.OnSuccess()
				{
					public void trigger(HttpURLConnection connection, Object result)
					{
						// Only codes 200 to 299 count as success; for example, 204 passes, while
						// 199 or 302 go to onError.
						int code = 0;
						try
						{
							code = connection.getResponseCode();
						}
						catch (IOException e)
						{
							onError.trigger(connection, new Exception("Login Failed: unable to read response code"));
							return;
						}
						//if the HTTP code is not valid
						if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_OK + 100)
						{
							onError.trigger(connection, new Exception("Login Failed: Response Code " + code));
							return;
						}
						// The token is read from the top-level token key of the reply. If that key
						// is missing, an empty token is stored, so tokenStored stays false even
						// though the dialog closes.
						setUserAndPass(ctxt, username, password);
						setToken(ctxt, JPath.getStringAt(result, "token", ""));
						dialog.dismiss();
					}
				};
				//encode the login
				Map<String,String> bodyMap = new HashMap<String,String>();
				bodyMap.put("username", username);
				bodyMap.put("password", password);
				// The body is a JSON object with the two keys; the result is handled in the
				// callbacks above.
				JsonUtils.performPostRequestToUrl(NormUtils.getLoginUrl(), JsonUtils.toString(bodyMap), onSuccess, onError);
			}
		};
	}

	/**
	 * Uses the same validation as the login listener. Here the first post goes to the create-user
	 * URL, and only when it succeeds is a login post made with the same credentials.
	 */
	public static View.OnClickListener createCreateAccountButtonListener(final Dialog dialog, final ViewGroup container)
	{
		return new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Context ctxt = v.getContext();

				//get the username
				final String username = ViewUtils.getText(container, R.id.login_username).toString();
				if (StringUtils.isEmpty(username))
				{
					ToastUtils.createToast(ctxt, R.string.err_enter_username, 3).show();
					container.findViewById(R.id.login_username).requestFocus();
					return;
				}
				final String password = ViewUtils.getText(container, R.id.login_password).toString();
				if (StringUtils.isEmpty(password))
				{
					ToastUtils.createToast(ctxt, R.string.err_enter_password, 3).show();
					container.findViewById(R.id.login_password).requestFocus();
					return;
				}
				// Unlike the login failure path, this clears only the user name, not the token.
				final JsonUtils.OnError onError = new JsonUtils.OnError()
				{
					public void trigger(HttpURLConnection connection, Exception error)
					{
						ToastUtils.createToast(ctxt, R.string.create_account_error, 3).show();
						//clear the login/pass
						setUserAndPass(ctxt, "", "");

					}
				};
				JsonUtils.OnSuccess onSuccess  = new JsonUtils.OnSuccess()
				{
					public void trigger(HttpURLConnection connection, Object result)
					{
						int code = 0;
						try
						{
							code = connection.getResponseCode();
						}
						catch (IOException e)
						{
							onError.trigger(connection, new Exception("Account Creation Failed: unable to read response code"));
							return;
						}
						//if the HTTP code is not valid
						if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_OK + 100)
						{
							onError.trigger(connection, new Exception("Account Creation Failed: Response Code " + code));
							return;
						}
						//after they create the account, immediately log them in
						setUserAndPass(ctxt, username, password);
						//now create the login request
						//encode the login
						Map<String,String> bodyMap = new HashMap<String,String>();
						bodyMap.put("username", username);
						bodyMap.put("password", password);
						// The nested callbacks only touch the token, so the user name stays stored
						// even if this second login fails. loginStored stays false until a token
						// arrives.
						JsonUtils.performPostRequestToUrl(NormUtils.getLoginUrl(), JsonUtils.toString(bodyMap),
								new JsonUtils.OnSuccess()
								{
									public void trigger(HttpURLConnection connection, Object result)
									{
										int code = 0;
										try
										{
											code = connection.getResponseCode();
										}
										catch (IOException e)
										{
											// A reply whose code cannot be read is treated as code
											// 0. That fails the range check below and takes the
											// same path as an error reply.
											code = 0;
										}
										//if the HTTP code is not valid
										if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_OK + 100)
										{
											ToastUtils.createToast(ctxt, R.string.login_error, 3).show();
											//clear the token
											setToken(ctxt, "");
											return;
										}
										setToken(ctxt, JPath.getStringAt(result, "token", ""));
										dialog.dismiss();
									}
								},
								new JsonUtils.OnError()
								{
									public void trigger(HttpURLConnection connection, Exception error)
									{
										ToastUtils.createToast(ctxt, R.string.login_error, 3).show();
										//clear the token
										setToken(ctxt, "");
									}
								}
								);
					}
				};
				//encode the account data
				Map<String,String> bodyMap = new HashMap<String,String>();
				bodyMap.put("username", username);
				bodyMap.put("password", password);
				JsonUtils.performPostRequestToUrl(NormUtils.getCreateUserUrl(), JsonUtils.toString(bodyMap), onSuccess, onError);
			}
		};
	}

	/**
	 * Removes all frames whose type is MediaType.UNKNOWN from the
	 * provided list.
	 *
	 * @param frames
	 * the original list to filter.
	 * @return
	 * a new list containing only frames of known types.
	 */
	public static List<Map<String, ?>> selectKnownTypeFrames(List<Map<String, ?>> frames)
	{
		// Sized to the input so no regrowth is needed even when every frame is kept; the input
		// list itself is only iterated, not changed.
		List<Map<String, ?>> filteredFrames = new ArrayList<Map<String, ?>>(frames.size());
		for (Map<String, ?> frame : frames)
		{
			if (NormGetters.getMediaType(frame) != MediaType.UNKNOWN)
				filteredFrames.add(frame);
		}
		return filteredFrames;
	}

	/**
	 * Create a view controller for a search result given by its JSON.
	 * Photo results launch the photo gallery instead and return null.
	 *
	 * @param ctxt
	 * the context to create the view with.
	 * @param searchUrl
	 * the URL which was invoked to perform the search
	 * @param json
	 * the JSON table describing one item in the search result.
	 * @param adTag
	 * the ad tag key.
	 * @param adSection
	 * the ad tag section.
	 * @return
	 * a suitable child view controller, or null if unable to do so.
	 */
	public static Fragment createControllerForSearchResult(Context ctxt, String searchUrl,
															  Map<String, ?> json,
															  String adTag,
															  String adSection)
	{
		// If this result is a reference, dereference it first.
		if (JPath.getStringAt(json, "type", "").equals("reference"))
			json = JPath.getObjectAt(json, "attributes/reference_frame", null);

		// Read after the dereference, so a reference result takes the type of the frame it points
		// at.
		MediaType type = NormGetters.getMediaType(json);

		Map<String, ?> show = NormGetters.getShowton(json);
		String showtonKey = ShowtonGetters.getShowtonKey(show);

		// Picks the analytics subsection: a show's analysis id comes first, then the first tag,
		// then the literal search. For example, a frame with no show and tags news and sports gets
		// news.
		String subSection = null;
		if (show != null)
			subSection = ShowtonGetters.getAnalysisId(show);
		else if (NormGetters.getTags(json).size() > 0)
			subSection = NormGetters.getTags(json).get(0);
		else
			subSection = "search";

		// Stays null for any type not matched below and is then returned as null after the ad and
		// analytics helpers are called.
		Fragment controller = null;
		if (type == MediaType.ARTICLE)
		{
			String id = NormGetters.getFrameId(json);
			String title = NormGetters.getFormattedTitle(json);
			controller = TelemundoArticleViewController.create(ctxt, id, showtonKey);
			TelemundoUtils.addAnalyticsParams(controller, "article",
											  subSection, title);
		}
		else if (type == MediaType.PHOTO)
		{
			// Opens the gallery on the whole feed the photo came from, positioned at this photo.
			// No fragment is returned, so the ad and analytics params at the end are not added.
			String feedId = NormGetters.getFeedId(json);
			String feedUrl = NormUtils.getUrlForFeed(feedId);
			String photoId = NormGetters.getFrameId(json);
			TelemundoImageGalleryUtils.launchPhotoGalleryView(ctxt, feedUrl, photoId, adTag, adSection);
			return null;
		}
		else if (type == MediaType.SMIL)
		{
			String videoId = NormGetters.getFrameId(json);
			String title = NormGetters.getFormattedTitle(json);
			controller = TelemundoVideoViewController.create(ctxt, NormGetters.getFeedId(json), videoId, showtonKey);
			TelemundoUtils.addAnalyticsParams(controller, "videos",
											  subSection, title);
		}
		else if (type == MediaType.PLAYBUZZ)
		{
			String id = NormGetters.getFrameId(json);
			String title = NormGetters.getFormattedTitle(json);
			controller = TelemundoPlaybuzzViewController.create(ctxt, id, showtonKey);
			TelemundoUtils.addAnalyticsParams(controller, "playbuzz",
											  subSection, title);
		}
		else if (type == MediaType.VIDEO_LINK)
		{
			// Unlike the other branches, this one uses the plain title rather than the formatted
			// one and passes no showton key.
			String linkId = NormGetters.getFrameId(json);
			controller = TelemundoLinkFrameViewController.create(ctxt, linkId);
			TelemundoUtils.addAnalyticsParams(controller, "videos",
											  subSection, NormGetters.getTitle(json));
		}

		// Runs for every controller that reaches this point, whatever its type; show may be null
		// here when the frame has no show.
		TelemundoUtils.addAdParams(controller, adTag, adSection);
		TelemundoUtils.addCustomAnalyticsParameters(controller, ShowtonGetters.getCustomTrackingParameters(show));
		TelemundoUtils.addCustomAdParams(controller, NormGetters.customAdParamsFromFrame(json));
		return controller;
	}

}
