package com.mirotor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gloto.R;
import com.koushikdutta.ion.Ion;

public class ViewUtils {

    /**
     * Converts the given dp value to pixel value
     * @param dp
     * @param ctxt
     * @return the number of pixels of the specified dp
     */
    public static int convertDpToPx(int dp, Context ctxt) {
        Resources r = ctxt.getResources();
        // Adding 0.5 before the int cast rounds instead of truncating. For example, 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px rather than 4.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5);
        return px;
    }

    /**
     * Converts the given px value to dp value
     * @param px
     * @param ctxt
     * @return the number of dp of the specified px
     */
    public static int convertPxToDp(int px, Context ctxt) {
        Resources r = ctxt.getResources();
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which casts to 3
        // dp.
        int dp = (int) (px / r.getDisplayMetrics().density + 0.5);
        return dp;
    }

    /**
     * Give view focus.
     * @param act
     * @param id - The id of the view.
     */
    public static void focusOn(Activity act, int id) {
        View v = act.findViewById(id);
        if (v != null)
            v.requestFocus();
    }

    /**
     * Give view focus.
     * @param root
     * @param id - The id of the view.
     */
    public static void focusOn(View root, int id) {
        View v = root.findViewById(id);
        if (v != null)
            v.requestFocus();
    }

    /**
     * Consumers pass in a root view whose child with the given id will be inspected to see if it is a TextView.
     * If it is of type TextView, then its text value will be set.
     * @param root - The root view to inspect.
     * @param resId - The id of the TextView container
     * @param text - The text to be set on the TextView
     */
    public static void setText(View root, int resId, CharSequence text) {
        View view = root.findViewById(resId);
        if (view != null && view instanceof TextView) {
            ((TextView)view).setText(text);
        }
    }

    /**
     * Consumers pass in a root view whose child with the given id will be inspected to see if it is a TextView.
     * If it is of type TextView, then its text value will be set.
     * @param parent - The root view
     * @param viewId - The id of the TextView
     * @param strId - The id of the string resource.
     */
    public static void setText(View parent, int viewId, int strId) {
        // A null parent is ignored here, while the other overloads throw NullPointerException on a
        // null root.
        if (parent != null) {
            View v = parent.findViewById(viewId);
            if (v instanceof TextView) {
                TextView t = (TextView)v;
                t.setText(strId);
            }
        }
    }

    /**
     * Consumers pass in a root view whose child with the given id will be inspected to see if it is a TextView.
     * If it is of type TextView, then its text value will be returned. Null will be
     * returned if the view that is passed to check is not of type TextView.
     * @param root
     * @param resId
     * @return the text for the TextView
     */
    public static CharSequence getText(View root, int resId) {
        CharSequence text = null;
        View view = root.findViewById(resId);
        if (view != null && view instanceof TextView) {
            text = ((TextView)view).getText();
        }
        return text;
    }

    /**
     * Returns the string of the TextView.
     * @param activity - The activity containing the TextView with the given id.
     * @param id
     * @return String value of the TextView's text.
     */
    public static String getText(Activity activity, int id) {
        // Returns null when the id is not a TextView. Empty text gives "".
        String s = null;
        final View v = activity.findViewById(id);
        if (v instanceof TextView) {
            TextView t = (TextView)v;
            if (t.getText() != null) {
                s = t.getText().toString();
            }
        }
        return s;
    }

    /**
     * Sets the text of a TextView.
     * @param parent
     * @param id - The id of the TextView
     * @param txt - The string value to set the text
     */
    public static void setText(Activity parent, int id, String txt) {
        final View v = parent.findViewById(id);
        if (v instanceof TextView) {
            TextView t = (TextView)v;
            t.setText(txt);
        }
    }

    /**
     * Makes text html a tags clickable.
     * @param view
     * @param id
     */
    public static void makeTextViewLinksClickable(View view, int id) {
        final View tv = view.findViewById(id);
        if (tv instanceof TextView) {
            ((TextView) tv).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setChecked(View parent, int id, boolean checked) {
        final View v = parent.findViewById(id);
        if (v instanceof CheckBox) {
            CheckBox c = (CheckBox)v;
            c.setChecked(checked);
        }
    }

    /**
     * Assigns an EditorActionListener to an EditText
     * @param root
     * @param resId
     * @param listener
     */
    public static void setEditorActionListener(View root, int resId, TextView.OnEditorActionListener listener) {
        View view = root.findViewById(resId);
        if (view != null && view instanceof EditText) {
            ((EditText) view).setOnEditorActionListener(listener);
        }
    }

    /**
     * Assigns a click listener to a view.
     * @param root
     * @param resId
     * @param clickListener
     */
    public static void setClickListener(View root, int resId, View.OnClickListener clickListener) {
        View view = root.findViewById(resId);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Loads an image from a url into an ImageView.
     * @param root - The root view to inspect.
     * @param resid - The id of the ImageView container
     * @param url - The url to the image
     */

    public static void setImageUrl(View root, int resid, String url) {
        // A transparent placeholder keeps the slot blank while the image loads.
        setImageUrl(root, resid, R.color.transparent, url);
    }

    public static void setImageUrl(View root, int resid, int loadingId, String url) {
        View view = root.findViewById(resid);
        if (view != null && view instanceof ImageView) {
            // Ion loads asynchronously, and the placeholder stays until the load completes.
            Ion.with((ImageView)view).placeholder(loadingId).load(url);
        }
    }

    public static void setImageUrl(ImageView view, String url) {
        Ion.with(view).placeholder(R.color.transparent).load(url);
    }

    public static void setImageWithResource(Activity ctxt, View root, int resid, int drawableId) {
        View view = root.findViewById(resid);
        if (view != null && view instanceof ImageView) {
            ((ImageView)root.findViewById(resid)).setImageDrawable(ctxt.getResources().getDrawable(drawableId));
        }
    }

    public static void clearImage(View view, int id) {
        // Unlike the other helpers, a missing view throws NullPointerException and a non-ImageView
        // throws ClassCastException.
        ImageView iv = (ImageView)view.findViewById(id);
        iv.setImageResource(R.color.transparent);
    }
	
	/*
	 * Setters
	 */

    public static void setAdapter(View root, int resId, Adapter adapter) {
        View view = root.findViewById(resId);
        if (view != null && view instanceof AdapterView) {
            ((AdapterView)view).setAdapter(adapter);
        }
    }

    public static void setOnAdapterItemClickedListener(View root, int resId, AdapterView.OnItemClickListener clickListener) {
        View view = root.findViewById(resId);
        if (view != null && view instanceof AdapterView) {
            ((AdapterView)view).setOnItemClickListener(clickListener);
        }
    }

    /********** View properties **************/
    public static void setVisible(View group, int id, int value) {
        // value is one of View.VISIBLE, INVISIBLE or GONE. A null group or a missing view is
        // ignored.
        if (group != null) {
            View v = group.findViewById(id);
            if (v != null) {
                v.setVisibility(value);
            }
        }
    }

    public static boolean isTextEmpty(Activity activity, int id) {
        final String s = getText(activity, id);
        // A missing view, null text or whitespace-only text all count as empty.
        return (s == null) ? true : "".equals(s.trim());
    }

    public static Bitmap createBitmapFromView(View view) {
        // The view must already be measured, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static void setRoundedBackground(final View parent, int viewId, final int colorId, final boolean isFilled) {
        final View viewToModify = parent.findViewById(viewId);
        if (viewToModify != null) {
            // The work waits for layout because the corner radius needs the measured width.
            viewToModify.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // modify GradientDrawables
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {0,0});
                    gd.setStroke(2, parent.getResources().getColor(colorId));
                    // Half the width rounds a square view into a circle. Integer division applies,
                    // so a width of 101 gives a radius of 50.
                    gd.setCornerRadius(viewToModify.getWidth() / 2);
                    if (isFilled) {
                        gd.setColor(parent.getResources().getColor(colorId));
                    }

                    // setBackground and removeOnGlobalLayoutListener only exist from API 16, so
                    // older devices use the older names. Either way the listener is removed after
                    // its first run.
                    if (Build.VERSION.SDK_INT < 16) {
                        viewToModify.setBackgroundDrawable(gd);
                        viewToModify.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        viewToModify.setBackground(gd);
                        viewToModify.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public static boolean textFitsInTextView(String s, TextView tv) {
        Paint testPaint = new Paint();
        // A copy is used so that measuring never changes the view's own paint.
        testPaint.set(tv.getPaint());
        // This is an estimate: content width times line count, ignoring word wrapping. For
        // example, 200 px of content width over 3 lines gives 600. Before layout both factors are
        // 0, so only empty text fits.
        int availableWidth = (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) * tv.getLineCount();

        return testPaint.measureText(s) <= availableWidth;
    }

    public static void expandTextView(TextView textView) {
        // Integer.MAX_VALUE effectively removes the line limit.
        int numOfLines = Integer.MAX_VALUE;
        textView.setMaxLines(numOfLines);
    }

    public static void collapseTextView(TextView textView, int numberOfLines) {
        textView.setMaxLines(numberOfLines);
    }

    public static void rotateView(View parent, int viewId) {
        final View viewToRotate = parent.findViewById(viewId);
        if (viewToRotate != null) {
            viewToRotate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before starting, so the animation starts only once
                    // even if layout repeats.
                    if (Build.VERSION.SDK_INT < 16) {
                        viewToRotate.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        viewToRotate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // rotating the spinner
                    final float centerX = viewToRotate.getWidth() / 2.0f;
                    final float centerY = viewToRotate.getHeight() / 2.0f;
                    // Each 700 ms cycle turns 0 to 350 degrees, repeats forever at constant speed,
                    // and restarts from 0.
                    RotateAnimation anim = new RotateAnimation(0.0f, 350.0f, centerX, centerY);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(700);
                    // Start animating the image
                    viewToRotate.startAnimation(anim);
                }
            });
        }
    }
}
