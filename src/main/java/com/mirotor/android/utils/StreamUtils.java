package com.mirotor.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import android.util.Log;

public class StreamUtils {

	/**
	 * Reads the whole stream as UTF-8 and closes it. Returns null for a null stream or when
	 * reading fails.
	 */
	public static String asString(InputStream stream) {
		try {
			byte[] bytes = asBytes(stream);
			return bytes == null ? null : new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (IOException e) {
			Log.e("StreamUtils", "read failed", e);
			return null;
		}
	}

	/**
	 * Reads the whole stream and closes it. Returns null for a null stream.
	 */
	public static byte[] asBytes(InputStream stream) throws IOException {
		if (stream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			stream.close();
		}
	}
}
