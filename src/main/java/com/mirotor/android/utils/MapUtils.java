package com.mirotor.android.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {
	/**
	 * Creates a map object with the given key/value pairs.
	 * @param maps - The first param is a key, the second param is the value, etc.
	 * @return a HashMap holding the given pairs
	 */
	public static Map createMap(Object...maps) {
		Map m = new HashMap();
		Arrays.asList(maps);
		// Arguments are taken as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps the later
		// value.
		for (int i=0; i < maps.length; i+=2) {
			m.put(maps[i], maps[i+1]);
		}
		return m;
	}
}
