/*
 * Reads fields of a cellblock response map through JPath, with a fixed default when a field cannot
 * be read: null for the id and name, 0 for frame count and offset, and -1 for direction.
 */
package com.mirotor.android.cb;

import com.mirotor.android.utils.JPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Useful methods for getting properties about a cellblock response.
 */
public class CellblockGetters {
	public static String getCellblockId(Map<String, ?> cellblock) {
		return JPath.getStringAt(cellblock, "cellblockId", null);
	}
	
	public static String getCellblockName(Map<String, ?> cellblock) {
		return JPath.getStringAt(cellblock, "cellblockName", null); 
	}
	
	public static int getCellblockFrameCount(Map<String, ?> cellblock) {
		return JPath.getIntAt(cellblock, "frameCount", 0);
	}
	
	public static int getCellblockOffset(Map<String, ?> cellblock) {
		return JPath.getIntAt(cellblock, "offset", 0);
	}
	
	public static int getCellblockDirection(Map<String, ?> cellblock) {
		return JPath.getIntAt(cellblock, "direction", -1);
	}
	
	public static List<Map<String, ?>> getFrames(Map<String, ?> cellblock) {
		// A new empty list is made on each call, so a caller that changes the default list does
		// not affect later calls.
		return JPath.getArrayAt(cellblock, "frames", new ArrayList<Map<String, ?>>());
	}
}
