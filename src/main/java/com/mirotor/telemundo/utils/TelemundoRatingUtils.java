package com.mirotor.telemundo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.MapUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.norm.NormUtils;

import java.util.Map;

/**
 * Helpers for showing a star rating image and for the dialog that submits a rating.
 */
public class TelemundoRatingUtils
{

  public static void setRatingView(View cell, int viewId, int rating)
  {
    // Maps a star count to its image. Any rating outside 1..5, including 0 and negatives, shows
    // zero_stars.
    Map<Integer, Integer> ratingImage = MapUtils.createMap(
      5, R.drawable.five_stars,
      4, R.drawable.four_stars,
      3, R.drawable.three_stars,
      2, R.drawable.two_stars,
      1, R.drawable.one_stars);
    
    ImageView ratingView = (ImageView)cell.findViewById(viewId);
    ratingView.setImageResource( ratingImage.containsKey(rating) ? ratingImage.get(rating) : R.drawable.zero_stars );
  }
  
  /**
   * Create an OnClickListener for a rating UI View. The listener will display a RateDialog for the frameId (key value) passed in.
   * 
   * @see android.view.View.OnClickListener
   * @param ctxt
   * @param frameId
   * 
   * @return an OnClickListener.
   */
  public static View.OnClickListener createRateButtonListener(final Context ctxt, final String frameId)
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {    
        Dialog rater = TelemundoRatingUtils.createRateDialog(ctxt, view, frameId);
        rater.show();
      }
    };
  }

  /**
   * Create a Dialog View that when presented, allows a user to rate the frame with one to five stars.
   * 
   * @param context
   * @param rating
   * @param frameId
   *
   * @return a Dialog View.
   */
  public static Dialog createRateDialog(Context context, View rating, String frameId)
  {
    Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout   layout   = (LinearLayout) inflater.inflate(R.layout.telemundo_rate_view, null);
    // Each star view gets a listener carrying its own count, from 1 to 5.
    layout.findViewById(R.id.one_star)  .setOnClickListener(createStarsSelectedListener(dialog, rating, frameId, 1));
    layout.findViewById(R.id.two_star)  .setOnClickListener(createStarsSelectedListener(dialog, rating, frameId, 2));
    layout.findViewById(R.id.three_star).setOnClickListener(createStarsSelectedListener(dialog, rating, frameId, 3));
    layout.findViewById(R.id.four_star) .setOnClickListener(createStarsSelectedListener(dialog, rating, frameId, 4));
    layout.findViewById(R.id.five_star) .setOnClickListener(createStarsSelectedListener(dialog, rating, frameId, 5));
    dialog.setContentView(layout);
    // The context must be an Activity; any other Context fails this cast.
    dialog.setOwnerActivity((Activity) context);

    return dialog;
  }

  /**
   * Create An OnClickListener for a UI 1, 2, 3, 4 or 5 star view.
   * 
   * @param dialog
   * @param ratingView
   * @param frameId
   * @param stars
   * 
   * @return an OnClickListener for when a UI star view is clicked.
   */
  public static View.OnClickListener createStarsSelectedListener(final Dialog dialog, final View ratingView, final String frameId, final int stars)
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The event is sent on every star tap, before the rating is submitted.
        TelemundoAnalytics.get().trackEvent( "tlmd_rateEvent", frameId );
        
        // Submit rating then get average to set UI star rating.
        NormUtils.rateFrame(frameId, stars, new NormUtils.OnFrameRated()
        {
          @Override
          public void onFrameRated(Object response)
          {
            // Finds the view again through its parent and id. The average is rounded to the
            // nearest whole star: 3.5 gives 4 and 3.4 gives 3. A missing "average" gives 0, which
            // shows zero_stars.
            TelemundoRatingUtils.setRatingView((View) ratingView.getParent(), ratingView.getId(), (int)Math.round(JPath.getDoubleAt(response, "average", Double.valueOf(0.0)).doubleValue()));
          }
        });
        
        // Dismisses without waiting for the rating response; the callback updates the view later.
        dialog.dismiss();
      }
    };
  }  
  
}
