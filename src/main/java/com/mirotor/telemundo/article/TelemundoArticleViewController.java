/*
 * Shows one article by loading three JSON documents for the frame id held in the fragment
 * arguments: the frame, its comments and its rating. createModel wraps them in a composite model
 * in that order, and createModelView reads them back by index to fill the image, title, rating,
 * HTML web view, comment cells and a child Taboola fragment. The style showton key is also stored
 * in the arguments; once the frame loads, it is replaced with the article's own show and the
 * action bar updater is notified, so the bar getters below read that show's colors and images. The
 * inner web chrome client swaps the article scroll view for a landscape video container and
 * restores portrait when the video is hidden or the fragment is destroyed.
 */
package com.mirotor.telemundo.article;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.mirotor.android.modelviewcontroller.CompositeModel;
import com.mirotor.android.modelviewcontroller.JsonModel;
import com.mirotor.android.modelviewcontroller.Model;
import com.mirotor.android.modelviewcontroller.ModelViewController;
import com.mirotor.android.utils.DrawableUtils;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.comments.TelemundoCommentsUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.show.TelemundoTabbedShowtonViewController;
import com.mirotor.telemundo.taboola.TelemundoTaboolaUtils;
import com.mirotor.telemundo.taboola.TelemundoTaboolaViewController;
import com.mirotor.telemundo.utils.TelemundoRatingUtils;
import com.mirotor.telemundo.utils.TelemundoShareUtils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * this displays a tab-embedded single article in the Telemundo app. This is a generic
 * article frame displayed in the app
 *
 */
public class TelemundoArticleViewController extends ModelViewController implements TelemundoUtils.ActionBarCustomizer {
    /**
     * Argument key for the frame id; getFrameId reads it to build all three model URLs and to
     * drive the rating and comment actions.
     */
    private static final String FRAME_KEY = "frameId";
    /**
     * Argument key for the styling show; an empty value means unstyled, and every bar getter
     * checks for null or zero length before looking the show up.
     */
    private static final String STYLE_SHOWTON_KEY = "showtonKey";

    /**
     * creates an article view controller with the given frame id and a showton
     *
     * @param ctxt the context to use for creating the view
     * @param frameId the frame id for the article contents
     * @param styleShowtonKey the showton to be used for styling
     *
     * @return the fragment created
     */
    public static Fragment create(Context ctxt, String frameId, String styleShowtonKey) {
        // A null style key is stored as "" so the getters treat it as unstyled.
        // Fragment.instantiate attaches this bundle as the fragment's arguments, which is where
        // every getter reads it from.
        Bundle bundle = new Bundle();
        bundle.putString(FRAME_KEY, frameId);
        bundle.putString(STYLE_SHOWTON_KEY, styleShowtonKey==null ? "" : styleShowtonKey);
        
        return Fragment.instantiate(ctxt, TelemundoArticleViewController.class.getName(), bundle);
    }

    /**
     * creates a new ArticleViewController for the given frame id
     *
     * @param ctxt the context to use for creating the view
     * @param frameId the frameId to be used for the article values
     *
     * @return the created fragment
     */
    public static Fragment create(Context ctxt, String frameId) {
        // An empty style key leaves the bar unstyled until the article loads and supplies its own
        // show.
        return create(ctxt, frameId, "");
    }
    
    @Override
    public View createModelView(Model model) {
        // get the inflater and inflate the layout
        View infView = LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_article_view, (ViewGroup)getView(), false);
        // The model indexes match createModel's generator: 0 is the frame, 1 the comments and 2
        // the rating.
        CompositeModel cModel = (CompositeModel)model;
        final Map<String, ?> frame = (Map<String, ?>)((JsonModel)cModel.getModels().get(0)).getObject();
        // A missing "comments" array yields an empty list, so the comment loop below adds no
        // cells.
        List<Map<String, ?>> comments = JPath.getArrayAt(((JsonModel)cModel.getModels().get(1)).getObject(), "comments", new ArrayList<Map<String, ?>>());
        Map<String, ?> ratingObject = (Map<String, ?>)((JsonModel)cModel.getModels().get(2)).getObject();
        // The average is rounded to the nearest whole star; for example 3.5 becomes 4 and 2.49
        // becomes 2, and a missing average gives 0.
        int rating =(int)Math.round(JPath.getDoubleAt(ratingObject, "average", 0d));
        
        // A null frame swaps in the error view and skips all population, including the style
        // change and the action bar update.
        if (frame == null) {
            infView = createErrorView();
        } else {
            // set the style showton to the article's own show so that the coloring is based on it
        	getArguments().putString(STYLE_SHOWTON_KEY, ShowtonGetters.getShowtonKey(NormGetters.getShowton(frame)));
            
            // Notifying after the style key changes lets the bar re-read its colors, images and
            // share button using the article's show; updater is null until setOnActionBarUpdate is
            // called.
            if (updater != null) {
        		updater.onActionBarUpdate(this);
        	}

            // get the content frame for this
            ViewUtils.setImageUrl(infView, R.id.telemundo_article_image, NormGetters.getLargeImageUrl(frame));
            ViewUtils.setText(infView, R.id.telemundo_article_title, NormGetters.getFormattedTitle(frame));
            TelemundoRatingUtils.setRatingView(infView, R.id.telemundo_article_rating, rating);
            infView.findViewById(R.id.telemundo_article_rating).setOnClickListener(TelemundoRatingUtils.createRateButtonListener(getActivity(), getFrameId()));
            
            String html = buildHtmlForFrame(frame);
            
            final WebView articleView = (WebView)infView.findViewById(R.id.telemundo_article_description);
            WebSettings settings = articleView.getSettings();
            // JavaScript, window opening and multiple windows are enabled so that pages asking for
            // a new window reach onCreateWindow in the chrome client below.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setDomStorageEnabled(true);
            
            // The client is given the inflated root so it can find the scroll view and the video
            // container when a video goes fullscreen.
            TelemundoWebChromeClient twcc = new TelemundoWebChromeClient(infView);          
            articleView.setWebChromeClient(twcc);
            
            TelemundoUtils.setWebViewWithStylesheetAndContent(infView, 
            		R.id.telemundo_article_description, 
            		"article.css", 
            		html);

            // add comments to the view
            ViewGroup comContainer = (ViewGroup)infView.findViewById(R.id.telemundo_article_view_comments);
            // The submit box goes first, then one cell per comment in server order; passing null
            // asks the helper to create a new cell.
            comContainer.addView(TelemundoCommentsUtils.createCommentsSubmitBox(comContainer, this, getFrameId()));

            for (Map<String, ?> comment: comments) {
                comContainer.addView(TelemundoCommentsUtils.createOrPopulateCommentCell(comContainer, null, comment));
            }
            
            // The child fragment's tag is "taboola" plus the frame id, and the recommendations are
            // based on the article's link_url, or "" if it has none.
            FragmentUtils.switchFragment(getChildFragmentManager(), R.id.telemundo_article_taboola_view, "taboola" + NormGetters.getFrameId(frame), new FragmentUtils.FragmentCreator() {
				@Override
				public Fragment create() {
					Fragment frag = TelemundoTaboolaViewController.create(getActivity(), JPath.getStringAt(frame, "attributes/link_url", ""), TelemundoTaboolaUtils.TaboolaSourceType.TaboolaSourceTypeArticle);
					// The recommendation fragment is marked so it is not tracked as a separate
					// screen.
					TelemundoUtils.setShouldTrackFragment(frag, false);
					
					return frag;
				}
            });
        }
        
        return infView;
    }
    
    /**
     * Builds a minimal page: a device-width viewport meta to match the wide viewport and overview
     * settings, and the frame's raw description placed as is inside the body.
     */
    private String buildHtmlForFrame(Map<String, ?> frame) {
        String html = "";
                
        html += "<head>";
        html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
        html += "</head>";
        html += "<body>";
        html += NormGetters.getRawDescription(frame);        
        html += "</body>";
        
        return html;
    }
    
    @Override
    public Model createModel() {	
    	// All three URLs come from the same frame id, so changing the id argument changes every
    	// source at once.
    	final JsonModel jModel = new JsonModel();  	
    	jModel.setJsonUrl(NormUtils.getUrlForFrame(getFrameId()), false);
    	
    	final JsonModel comModel = new JsonModel();
    	comModel.setJsonUrl(NormUtils.getCommentsUrlForFrame(getFrameId()), false);
    	
    	final JsonModel ratingsModel = new JsonModel();
    	ratingsModel.setJsonUrl(NormUtils.getRatingsUrlForFrame(getFrameId()), false);
    	
    	// generate a model we can load
        CompositeModel cModel = new CompositeModel();
        // The generator hands out the frame, comments and rating models for indexes 0 to 2 and
        // null for any other index. It saves no state, because bundle returns null and debundle
        // does nothing; the models are rebuilt from the arguments each time createModel runs.
        cModel.setModelGenerator(new CompositeModel.ModelGenerator() {         
			@Override
			public void debundle(Bundle bundle) {
			}
			
			@Override
			public Bundle bundle() {
				return null;
			}
			
			@Override
			public Model getNextModel(CompositeModel model, int idx) {
				if (idx==0) {
					return jModel;
				} else if (idx==1) {
					return comModel;
				} else if (idx==2) {
					return ratingsModel;
				} else {
					return null;
				}
			}
		}, true);
    	
    	return cModel;
    }
    
    /**
     * called to get the frame id, this pulls it from the arguments of
     * the fragment instance
     *
     * @return the passed in frame id
     */
    public String getFrameId() {
        // Returns null if the fragment was created without the frame key.
        return getArguments().getString(FRAME_KEY);
    }
    
    /**
     * called to get the show to use for styling the view
     * 
     * <p />
     * This comes from the fragment arguments
     *
     * @return the show to use when styling / formatting the view
     */
    public String getStyleShowtonKey() {
    	// Holds "" when unstyled, the key passed to create, or the article's own show key once the
    	// frame has loaded.
    	return getArguments().getString(STYLE_SHOWTON_KEY);
    }
    
    @Override
    public View createLoadingView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_loading_view, (ViewGroup)getView(), false);
    }
    
    @Override
    public View createErrorView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.telemundo_error_loading, (ViewGroup)getView(), false);
    }
    
    @Override
    public void onPause() {
      super.onPause();

      // The WebView is paused and resumed along with the fragment; the null checks cover a
      // fragment whose view, or article web view, is not present.
      if (getView() != null) {
    	  WebView view = (WebView)getView().findViewById(R.id.telemundo_article_description);
      
    	  if (view != null) {
    		  view.onPause();
    	  }
      }
    }
    
    @Override
    public void onResume() {
      super.onResume();

      if (getView() != null) {
    	  WebView view = (WebView)getView().findViewById(R.id.telemundo_article_description);
      
    	  if (view != null) {
    		  view.onResume();
    	  }
      }
    }
    
    @Override
	public void onDestroy() {
    	// Forces portrait in case the fragment is destroyed while a fullscreen video has switched
    	// the activity to landscape.
    	super.onDestroy();

        // set the orientation back to it being normal
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * This makes sure that the web chrome client is set to handle the
     * video requests so that it can be fullscreened
     */
    private class TelemundoWebChromeClient extends WebChromeClient {
    	/**
    	 * mainView is the article's inflated root; customView is the fullscreen video view
    	 * currently shown, or null when none is.
    	 */
    	private View mainView = null;
    	private View customView = null;
    	
    	public TelemundoWebChromeClient(View view) {
    		mainView = view;
    	}
    	
    	@Override
    	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The hit test extra holds the URL of the touched link, if any; it is opened with an
            // ACTION_VIEW intent, and returning false tells the WebView no window was created.
            // With no URL, nothing happens.
            WebView.HitTestResult result = view.getHitTestResult();
            String data = result.getExtra();
            if (data != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                view.getContext().startActivity(browserIntent);
            }

            // no new window is created; the link opens externally
            return false;
        }
    	
    	@Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
    		ScrollView articleScrollView = ((ScrollView)mainView.findViewById(R.id.article_scroll_view));
    		
    		// Only acts while the article is visible, so a second show request during a playing
    		// video is ignored.
    		if (articleScrollView.getVisibility() != View.GONE) {
    	        // hide the article while the video is shown
        		articleScrollView.setVisibility(View.GONE);
        		
        		// orient the main activity so that it is landscape for the video
        		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		
        		RelativeLayout articleVideoView = (RelativeLayout)mainView.findViewById(R.id.article_video_view);
    	        
    	        // Removes any earlier video view so the container never holds two at once.
    	        if (customView != null) {
    	        	articleVideoView.removeView(customView);
    	        }
    	        
    	        // make the custom view fill the video container
    	        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    	        articleVideoView.addView(view);      	        
    	        // The back button is raised above the newly added video, and tapping it reports
    	        // the custom view as hidden through the WebView's callback.
    	        articleVideoView.findViewById(R.id.article_video_back_button).bringToFront();
                articleVideoView.findViewById(R.id.article_video_back_button).setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                callback.onCustomViewHidden();
		            }
                });
    	        articleVideoView.setVisibility(View.VISIBLE);
    	        customView = view;
    		}
    	}
    	
    	@Override
    	public void onHideCustomView() {
    		// Does nothing once the fragment is detached, since the orientation call needs the
    		// activity.
    		if (getActivity() != null) {
	    		RelativeLayout articleVideoView = (RelativeLayout)mainView.findViewById(R.id.article_video_view);
		        
		        if (customView != null) {
		        	articleVideoView.removeView(customView);
		        }
		        
		        // hide the video view
		        articleVideoView.setVisibility(View.GONE);
		        
		        // set the orientation back to it being normal
		        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        
		        ScrollView articleScrollView = ((ScrollView)mainView.findViewById(R.id.article_scroll_view));
		        articleScrollView.setVisibility(View.VISIBLE);
		        
		        customView = null;
    		}
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress){
        	 // Forces a redraw once the page reports full progress.
        	 if (newProgress == 100) {
                 view.invalidate();
             }
         }
    }

	/**
	 * Set through setOnActionBarUpdate and notified from createModelView once the article's show
	 * is known.
	 */
	private TelemundoUtils.OnActionBarUpdate updater;
	
	@Override
    public View getMainView(){
    	View mainView = null;
    	// The show is looked up from the current style key, so the badge and its click target
    	// follow the article's show after loading.
    	final Map<String, ?> showton = ConfigGetters.getShowtonForKey(getStyleShowtonKey());
    
    	// make a view and return this
    	final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the badge pushes the tabbed view for the styling show, tagged with that
				// show's ad, analytics and custom tracking parameters.
				Fragment controller = TelemundoTabbedShowtonViewController.create(getActivity(), getStyleShowtonKey(), null);
            	
            	TelemundoUtils.addAdParams(controller, ShowtonGetters.getShowtonType(showton), ShowtonGetters.getAdId(showton));
            	TelemundoUtils.addAnalyticsParams(controller, ShowtonGetters.getAnalysisId(showton), ShowtonGetters.getShowtonType(showton), null);
            	TelemundoUtils.addCustomAnalyticsParameters(controller, ShowtonGetters.getCustomTrackingParameters(showton));
            	
            	TelemundoUtils.pushFullContentFragment(getActivity(), controller, null, null, null, null, null, null);
			}
		};

	    String headImageUrl = JPath.getStringAt(showton, "headerBadgeImage", null);

	    if (headImageUrl != null) {
	    	mainView = new ImageView(getActivity());
	    	
	    	ImageView mainImageView = (ImageView)mainView;
	    	mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	mainImageView.setLayoutParams(new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    	mainImageView.setAdjustViewBounds(false);
	
	        if (headImageUrl.startsWith("http://") || headImageUrl.startsWith("https://")) {
	        	Ion.with(mainImageView).load(headImageUrl);
	        } else if (headImageUrl.startsWith("bundle://")) {
		        mainImageView.setImageDrawable(DrawableUtils.createDrawableFromBundle(getActivity(), headImageUrl));
	        }
	        
	        mainImageView.setOnClickListener(listener);
	    }

        return mainView;
    }
    
    @Override
    public int getBarTintColor(){
    	// White when unstyled; otherwise the show's headerTintColor, defaulting to "#FFFFFF".
    	// Color.parseColor throws IllegalArgumentException on a malformed color string.
    	return getStyleShowtonKey()==null || getStyleShowtonKey().length()<=0 ? Color.WHITE : 
    		Color.parseColor(JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), 
    				"headerTintColor", "#FFFFFF"));
	}
    
    @Override
    public List<View> getRightBarViews(){
    	List<View> viewList = new ArrayList<View>();
    	
    	// The share button is offered only after loading, because it reads the frame at model
    	// index 0; before that the list is empty.
    	if (getModel().isLoaded()) {
    		CompositeModel cModel = (CompositeModel)getModel();
    		
	    	final Map<String, ?> frame = (Map<String, ?>)((JsonModel)cModel.getModels().get(0)).getObject();

	    	ImageButton shareButton = (ImageButton)getLayoutInflater(null).inflate(R.layout.telemundo_actionbar_button, null);
			shareButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_share));
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    getActivity().startActivity(TelemundoShareUtils.createShareIntent(NormGetters.getTitle(frame), JPath.getStringAt(frame, "attributes/link_url", "")));
				}
			});
			
			// The share icon is tinted with the same headerTintColor that getBarTintColor uses.
			if (getStyleShowtonKey()!=null && getStyleShowtonKey().length()>0) {
				int tintColor = Color.parseColor(JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "headerTintColor", "#FFFFFF"));
				shareButton.setColorFilter(tintColor);
			}
			
			viewList.add(shareButton);
    	}
    	
    	return viewList;
	}
    
    @Override
    public int getBarColor(){
    	// Returns 0, the integer value of a transparent color, when unstyled or when the show has
    	// no headerColor.
    	if (getStyleShowtonKey()!=null && getStyleShowtonKey().length()>0) {
    		String colorStr = JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "headerColor", null);
    		
    		if (colorStr != null) {
    			return Color.parseColor(colorStr);
    		}
    	}
    	
		return 0;
	}
    
    @Override
    public String getBarBackgroundImageURL(){
    	// Null when unstyled or when the show has no navBarBackground entry.
    	return getStyleShowtonKey()==null || getStyleShowtonKey().length()<=0 ? null : 
    		JPath.getStringAt(ConfigGetters.getShowtonForKey(getStyleShowtonKey()), "navBarBackground", null);
	}
    
    @Override
    public void setOnActionBarUpdate(TelemundoUtils.OnActionBarUpdate updater){
    	this.updater = updater;
    }
}
