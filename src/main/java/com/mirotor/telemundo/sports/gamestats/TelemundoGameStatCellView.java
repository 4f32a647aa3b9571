/*
 * Custom View that draws one stat comparison row for home and visiting teams. The constructor
 * reads paints and sizes from XML styleable attributes. onSizeChanged splits each half of the
 * width between a value text box and an outer bar, based on each team's share of the total. onDraw
 * then lays out from those widths. setHomeValue and setVisitingValue recompute the widths by
 * calling onSizeChanged with the current size. init only stores values and requests neither layout
 * nor redraw, so its values reach the widths at the next size change.
 */
package com.mirotor.telemundo.sports.gamestats;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.TypefaceLib;
import com.mirotor.telemundo.R;

public class TelemundoGameStatCellView extends View {

    /**
     * Name looked up in TypefaceLib for both foreground paints, and kept so setCustomTypeface can
     * reapply it.
     */
    protected String customTypeface;

    private Paint visitingBackgroundPaint;
    private Paint visitingForegroundPaint;
    private Paint homeBackgroundPaint;
    private Paint homeForegroundPaint;

    /**
     * Thickness of the outer bars, which are centered vertically on the row.
     */
    private int barHeight;
    /**
     * Gap between the two text boxes, split in half on each side of the center line.
     */
    private int centerPadding;

    private Rect visitingTextBounds;
    private Rect homeTextBounds;

    /**
     * For each team, the text field width plus the bar width equals the half-width side computed
     * in onSizeChanged.
     */
    private int homeTextFieldWidth;
    private int visitingTextFieldWidth;
    private int homeBarWidth;
    private int visitingBarWidth;

    private float textSize;

    private int homeValue = 0;
    private int visitingValue = 0;

    private boolean isPercentage = false;

    public TelemundoGameStatCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TelemundoGameStatCellView,
                0, 0);

        visitingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        visitingForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        homeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        homeForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        visitingTextBounds = new Rect();
        homeTextBounds = new Rect();

        try {
            // Set the passed in (or default) values.
            customTypeface =
                    a.getString(R.styleable.TelemundoGameStatCellView_customTypeFace);

            // The default is used as a raw pixel value, because getDimension does not convert the
            // fallback.
            barHeight =
                    (int) a.getDimension(R.styleable.TelemundoGameStatCellView_barHeight, 3.0f);

            centerPadding =
                    (int) a.getDimension(R.styleable.TelemundoGameStatCellView_centerPadding, 20.0f);

            textSize =
                    a.getDimension(R.styleable.TelemundoGameStatCellView_android_textSize, 13.0f);

            int colorHome =
                    a.getColor(R.styleable.TelemundoGameStatCellView_homeBackgroundColor, Color.LTGRAY);

            homeBackgroundPaint.setColor(colorHome);
            homeBackgroundPaint.setStyle(Paint.Style.FILL);

            colorHome =
                    a.getColor(R.styleable.TelemundoGameStatCellView_homeForegroundColor, Color.DKGRAY);

            homeForegroundPaint.setColor(colorHome);
            homeForegroundPaint.setStyle(Paint.Style.FILL);
            homeForegroundPaint.setTypeface(
                    TypefaceLib.getRegisteredTypeface(customTypeface));
            homeForegroundPaint.setTextSize(textSize);
            // Right alignment makes the x passed to drawText the text's right edge, so home digits
            // hug the center gap. The visiting paint is left-aligned for the mirror effect.
            homeForegroundPaint.setTextAlign(Paint.Align.RIGHT);

            int colorVisiting =
                    a.getColor(R.styleable.TelemundoGameStatCellView_visitingBackgroundColor, Color.DKGRAY);

            visitingBackgroundPaint.setColor(colorVisiting);
            visitingBackgroundPaint.setStyle(Paint.Style.FILL);

            colorVisiting =
                    a.getColor(R.styleable.TelemundoGameStatCellView_visitingForegroundColor, Color.LTGRAY);

            visitingForegroundPaint.setColor(colorVisiting);
            visitingForegroundPaint.setStyle(Paint.Style.FILL);
            visitingForegroundPaint.setTypeface(
                    TypefaceLib.getRegisteredTypeface(customTypeface));
            visitingForegroundPaint.setTextSize(textSize);
            visitingForegroundPaint.setTextAlign(Paint.Align.LEFT);

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    public void init(int homeValue, int visitingValue, boolean isPercentage) {
        this.homeValue = homeValue;
        this.visitingValue = visitingValue;
        this.isPercentage = isPercentage;
    }

    public void setCustomTypeface(String customTypeface) {
        this.customTypeface = customTypeface;
        homeForegroundPaint.setTypeface(
                TypefaceLib.getRegisteredTypeface(this.customTypeface));
        visitingForegroundPaint.setTypeface(
                TypefaceLib.getRegisteredTypeface(this.customTypeface));
        invalidate();
        requestLayout();
    }

    public String getCustomTypeface() {
        return customTypeface;
    }

    public int getHomeValue() {
        return homeValue;
    }

    public void setHomeValue(int homeValue) {
        this.homeValue = homeValue;
        // Recomputes the field and bar widths at the current size before redrawing, since
        // onSizeChanged would not otherwise run for a value change.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
        requestLayout();
    }

    public int getVisitingValue() {
        return visitingValue;
    }

    public void setVisitingValue(int visitingValue) {
        this.visitingValue = visitingValue;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
        requestLayout();
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
        invalidate();
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int xPad = getPaddingLeft() + getPaddingRight() + centerPadding;

        // Example: w=400, no padding, centerPadding 20, with 2dp as 2px gives side = 380/2 - 2 =
        // 188.
        int side = (w - xPad)/2 - ViewUtils.convertDpToPx(2, getContext());
        // With home 3 and visiting 1, fraction is 0.75, so the text field is 141 and the bar 47.
        // Max(...,1) prevents division by zero when both values are 0.
        float fraction = (float) homeValue / Math.max(homeValue + visitingValue, 1);
        // Floor of 25% keeps room for the text. For example, visiting 1 of 4 stays at 0.25, giving
        // a field of 47 and a bar of 141, and two zero values both get 0.25.
        fraction = Math.max(0.25f, fraction);
        homeTextFieldWidth = (int) (side * fraction);

        homeBarWidth = side - homeTextFieldWidth;

        fraction = (float) visitingValue / Math.max(homeValue + visitingValue, 1);
        fraction = Math.max(0.25f, fraction);
        visitingTextFieldWidth = (int) (side * fraction);

        visitingBarWidth = side - visitingTextFieldWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = 0;
        int bottom = getHeight();
        int width = getWidth();

        int textAreaOffset = ViewUtils.convertDpToPx(2, getContext());
        int centerTextPadding = centerPadding/2;
        int textPadding = ViewUtils.convertDpToPx(4, getContext());
        int verticalTextAreaPadding = ViewUtils.convertDpToPx(6, getContext());

        String homeString = homeValue + (isPercentage ? "%" : "");
        String visitingString = visitingValue + (isPercentage ? "%" : "");
        homeForegroundPaint.getTextBounds(
                homeString, 0, homeString.length(), homeTextBounds);
        visitingForegroundPaint.getTextBounds(
                visitingString, 0, visitingString.length(), visitingTextBounds);

        // The home text box starts just after the home bar.
        int x = left + homeBarWidth;

        // Draw the home team bar.
        top = bottom/2 - barHeight/2;
        // Bars are drawn with the foreground paint, so they match the text color.
        canvas.drawRect(left, top, left + homeBarWidth, bottom/2 + barHeight/2, homeForegroundPaint);

        // Draw the home team text.
        canvas.drawRect(
                x + textAreaOffset, textPadding,
                width/2 - centerTextPadding, bottom - textPadding,
                homeBackgroundPaint);

        // x is the text's right edge because of the right alignment. The baseline at center plus
        // half the measured height roughly centers the digits vertically.
        canvas.drawText(
                homeString,
                width/2 - centerTextPadding - verticalTextAreaPadding,
                bottom/2 + homeTextBounds.height()/2,
                homeForegroundPaint);

        // Draw the visiting team text.
        canvas.drawRect(
                width/2 + centerTextPadding, textPadding,
                width/2 + centerTextPadding + visitingTextFieldWidth, bottom - textPadding,
                visitingBackgroundPaint);

        // The visiting text starts the same inset from the center gap as the home text, because
        // that paint is left-aligned.
        canvas.drawText(
                visitingString,
                width/2 + centerTextPadding + verticalTextAreaPadding,
                bottom/2 + visitingTextBounds.height()/2,
                visitingForegroundPaint);

        // Draw the visiting team bar.
        canvas.drawRect(
                width - right - visitingBarWidth, top,
                width - right, bottom/2 + barHeight/2,
                visitingForegroundPaint);
    }
}
