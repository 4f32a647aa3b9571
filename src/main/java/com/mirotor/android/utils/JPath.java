/*
 * Reads values from nested Map and List trees, such as parsed JSON, by a slash-separated path
 * whose segments are map keys or list indexes. It returns the caller's default when the walk fails
 * or the value has the wrong type.
 */
package com.mirotor.android.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JPath {
    static final String LOG_TAG = "JPath";

    private static Object dig(Object root, Iterator<String> path, Object dVal) {
        if (path.hasNext()) {
            Object key = path.next();
            try {
                // Each segment is tried as a Map key first; if root is not a Map, the cast throws
                // and the segment is parsed as a List index. For example, "items/0/name" reads key
                // "items", then index 0, then key "name".
                return dig(((Map) root).get(key), path, dVal);
            } catch (Exception e) {
                try {
                    return dig(((List) root).get(Integer.parseInt((String) key)), path, dVal);
                } catch (Exception ee) {
                    // Reached when a step lands on null or a non-container, or on a non-numeric or
                    // out-of-range index; the walk stops and dVal is returned.
                    Log.d(LOG_TAG, "Failed to retrieve object at path");
                }
            }
        } else {
            // Once the path is used up, a missing last key returns null rather than dVal; the
            // typed getters then turn that into their default.
            return root;
        }
        return dVal;
    }

    private static Object dig(Object root, String path, Object dVal) {
        if (path == null) {
            return null;
        }
        // Segments come from String.split, so "a//b" has an empty key and a trailing slash is
        // dropped.
        return dig(root, Arrays.asList(path.split("/")).listIterator(), dVal);
    }

    public static <T> Map<String, T> getObjectAt(Object root, String path) {
        return JPath.<T>getObjectAt(root, path, null);
    }

    public static <T> Map<String, T> getObjectAt(Object root, String path, Map<String, T> dVal) {
        Object res = dig(root, path, null);
        if (res instanceof Map) {
            return (Map<String, T>) res;
        }
        return dVal;
    }

    public static <T> List<T> getArrayAt(Object root, String path) {
        return getArrayAt(root, path, null);
    }

    public static <T> List<T> getArrayAt(Object root, String path, List<T> dVal) {
        Object res = dig(root, path, null);
        if (res instanceof List) {
            return (List<T>) res;
        }
        return dVal;
    }

    public static String getStringAt(Object root, String path, String dVal) {
        Object res = dig(root, path, dVal);
        if (res instanceof String) {
            return (String) res;
        }
        return dVal;
    }

    public static Long getLongAt(Object root, String path, Long dVal) {
        Object res = dig(root, path, dVal);
        if (res instanceof Number) {
            // Any Number is converted, so a Double of 3.7 becomes 3; getIntAt likewise keeps only
            // the low 32 bits of a larger Long.
            return ((Number) res).longValue();
        }
        return dVal;
    }

    public static Integer getIntAt(Object root, String path, Integer dVal) {
        Object res = dig(root, path, dVal);
        if (res instanceof Number) {
            return ((Number) res).intValue();
        }
        return dVal;
    }

    public static Float getFloatAt(Object root, String path, Float dVal) {
        Object res = dig(root, path, dVal);
        if (res instanceof Number) {
            return ((Number) res).floatValue();
        }
        return dVal;
    }

    public static Double getDoubleAt(Object root, String path, Double dVal) {
        Object res = dig(root, path, dVal);
        if (res instanceof Number) {
            return ((Number) res).doubleValue();
        }
        return dVal;
    }

    public static Boolean getBooleanAt(Object root, String path, Boolean dVal) {
        Object res = dig(root, path, dVal);
        // Only a real Boolean counts, so a string such as "true" returns dVal.
        if (res instanceof Boolean) {
            dVal = (Boolean) res;
        }
        return dVal;
    }

}
