package com.mirotor.android.cb;

import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JsonUtils;

import java.net.HttpURLConnection;

/**
 * Contains some useful methods for getting or affecting info about frames. The results
 * are too diverse for FrameGetters.
 */
public class FrameUtils {
	/**
	 * Handler for when a frame is rated successfully.
	 */
	static public interface OnFrameRated {
		/**
		 * Called when a frame has been successfully rated.
		 * @param response The response from the server.
		 */
		public void onFrameRated(Object response);
	}
	
	/**
	 * Makes a request to change the user's rating for a frame. 
	 * @param frameId The id of the frame to rate.
	 * @param rating The rating to give the frame.
	 * @param onFrameRated The handler for when the frame has been successfully rated.
	 */
	public static void rateFrame(String frameId, int rating, final OnFrameRated onFrameRated) {
		String url = UgcUtils.API_HOST + "?method=SetRating" +
					 "&frameId=" + frameId +
					 "&rating=" + rating +
					 "&apiKey=" + UgcUtils.API_KEY;
	
		HttpURLConnection connection = HttpUtils.createUrlConnection("GET", url, null);
		
		// onFrameRated must not be null, since it is dereferenced when the success callback fires.
		JsonUtils.OnSuccess onSuccess = new JsonUtils.OnSuccess() {
			@Override
			public void trigger(HttpURLConnection request, Object jsonResponse) {
				onFrameRated.onFrameRated(jsonResponse);
			}
		};
		
		// onFrameRated is called only from the success handler; null is passed for the other
		// handler.
		JsonUtils.performRequest(connection, onSuccess, null);
	}
}
