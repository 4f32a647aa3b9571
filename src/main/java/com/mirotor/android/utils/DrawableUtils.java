/*
 * Turns string specs into drawables and colors. A "bundle:" spec names a drawable resource or,
 * failing that, an image in the assets. A hex color spec becomes a ColorDrawable, a plain color,
 * or a ColorStateList for the checked state. toColor is the shared parser, and the drawable and
 * color methods log and return null for specs they cannot use.
 */
package com.mirotor.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class DrawableUtils {
    public static Drawable createDrawableFromBundle(Context cxt, String bundleSpec) {
        if (bundleSpec == null) {
            return null;
        }
        if (bundleSpec.startsWith("bundle:")) {
            String path;
            if (bundleSpec.startsWith("bundle://")) {
                path = bundleSpec.substring("bundle://".length());
            } else {
                path = bundleSpec.substring("bundle:".length());
            }
            String originalPath = path;
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                path = path.substring(0, path.length() - 4);
            }
            int drawableId = toDrawableId(cxt, path);
            // getIdentifier returns 0 when no drawable of that name exists.
            if (drawableId == 0) {
                // no drawable resource with that name, fall back to the assets
                InputStream istream;
                try {
                    istream = cxt.getResources().getAssets().open(originalPath);
                } catch (Exception verr) {
                    Log.e("DrawableUtil", "No asset " + originalPath, verr);
                    return null;
                }
                try {
                    BufferedInputStream bstream = new BufferedInputStream(istream);
                    Bitmap bmp = BitmapFactory.decodeStream(bstream);
                    return new BitmapDrawable(bmp);
                } catch (Exception verr) {
                    Log.e("DrawableUtil", "No asset " + originalPath, verr);
                    return null;
                } finally {
                    try {
                        istream.close();
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    // mutate gives this drawable its own state, so changing it does not affect
                    // other users of the same resource.
                    return cxt.getResources().getDrawable(drawableId).mutate();
                } catch (Exception verr) {
                    Log.e("DrawableUtil", "error acquiring resource " + path, verr);
                }
            }
        }

        return null;
    }

    public static int toDrawableId(Context activity, String path) {
        return activity.getResources().getIdentifier(path, "drawable", activity.getPackageName());
    }

    public static Drawable createDrawableFromColor(Context cxt, String colorSpec) {
        if (colorSpec == null) {
            return null;
        }

        try {
            Integer bg = DrawableUtils.toColor(colorSpec, null);
            if (bg != null) {
                Drawable drawable = new ColorDrawable(bg);
                return drawable;
            }
        } catch (Exception err) {
            Log.e("DrawableUtil", "error parsing color " + colorSpec, err);
        }
        return null;
    }

    /**
     * Returns Object because the result is either an Integer color or a ColorStateList. The list
     * is built only when a selected color parses and differs from the base color; if colorSpec
     * does not parse, the result is null.
     */
    public static Object createColorStateList(Context cxt, String colorSpec, String selectedColorSpec) {
        if (colorSpec == null) {
            return null;
        }

        try {
            Integer fg = DrawableUtils.toColor(colorSpec, null);
            if (selectedColorSpec != null) {
                int fgInt = fg.intValue();
                int selectedFg;
                try {
                    // fg is the default here, so an unparseable selected spec yields fg itself,
                    // fails the inequality, and the plain color is returned.
                    selectedFg = DrawableUtils.toColor(selectedColorSpec, fg);
                    if (selectedFg != fgInt) {
                        // The first state set that matches wins, so the checked entry must come
                        // before the empty set, which matches every state.
                        ColorStateList cslist = new ColorStateList(
                                new int[][]{
                                        {android.R.attr.state_checked},
                                        {}
                                },
                                new int[]{
                                        selectedFg,
                                        fg
                                });
                        return cslist;
                    }
                } catch (Exception err) {
                    Log.e("DrawableUtil", "Error selected fg parsing color" + selectedColorSpec, err);
                }
            }
            return fg;
        } catch (Exception err) {
            Log.e("DrawableUtil", "Error fg parsing color" + colorSpec, err);
        }
        return null;
    }

    public static Integer toColor(String color, Integer dVal) {
        String orig = color;
        // Null or empty input returns dVal unchanged. Any parse failure is logged and also returns
        // dVal, including a one-character spec that fails at charAt(1).
        if (color != null && color.length() != 0) {
            try {
                if (color.charAt(0) == '#') {
                    color = color.substring(1);
                } else if (color.charAt(1) == 'x') {
                    color = color.substring(2);
                }

                // Three digits are shorthand: each 0..15 digit is scaled to 0..255 and alpha is
                // made opaque, so "#f00" gives 255, 0, 0, which is 0xFFFF0000.
                if (color.length() == 3) {
                    int red = Integer.parseInt("" + color.charAt(0), 16);
                    int green = Integer.parseInt("" + color.charAt(1), 16);
                    int blue = Integer.parseInt("" + color.charAt(2), 16);

                    red = (int) (( red / 15f ) * 255);
                    green = (int) (( green / 15f ) * 255);
                    blue = (int) (( blue / 15f ) * 255);

                    dVal = 0xFF000000 | red << 16 | green << 8 | blue;
                } else if (color.length() == 6) {
                    // Six digits get opaque alpha, so "ff8800" becomes 0xFFFF8800. Other lengths
                    // are taken as given, so eight digits carry their own alpha; parsing as a long
                    // admits values above Integer.MAX_VALUE, and the cast keeps the low 32 bits.
                    dVal = 0xFF000000 | (int) Long.parseLong(color, 16);
                } else {
                    dVal = (int) Long.parseLong(color, 16);
                }
            } catch (Exception err) {
                Log.e("DrawableUtil", "Color parsing error: " + orig, err);
            }
        }
        return dVal;
    }
}
