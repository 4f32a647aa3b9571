package com.mirotor.android.cb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * 
 * Contains utility methods for API endpoints.
 * 
 */
public class UgcUtils {
	/**
	 * The API key that allows for access to the ugc platform.
	 */
	public static String API_KEY = "";
	
	/**
	 * The host url of the gallery.
	 */
	public static String GALLERY_HOST = "";
	
	/**
	 * The host url for searches.
	 */
	public static String SEARCH_HOST = "";
	
	/**
	 * The host url for calls to the ugc platform.
	 */
	public static String API_HOST = "";
	
	/**
	 * The host url for calls that modify data like comments, tags and ratings.
	 */
	public static String SECURE_API_HOST = "";
	
	/**
	 * Prefixed directly to "fetchFilteredFrames.php", with no separator added.
	 */
	public static String SHIMS_HOST = "";
	
	public static String PAGE_HOST = "";
	
	/**
	 * Sent as realmId with the login and user-creation requests.
	 */
	public static String REALM = "";

	/**
	 * Used whenever no file type is given for a gallery image URL.
	 */
	public static String DEFAULT_FILETYPE = "jpg";
	
	
	/**
	 * Takes a collection and adds them all, separated by a delimiter to a String.
	 * @param list The list to join.
	 * @param delim The delimiter to separate item objects with.
	 * @return The objects in the list added to one String, concatenated with the delimiter.
	 */
	static String join(Collection<?> list, String delim) {
		String result = "";
		for(Object item : list) {
			// The delimiter is skipped while the result is still empty, so ["a", "b"] gives "a,b"
			// but ["", "b"] gives "b". A null item throws NullPointerException, and an empty
			// collection gives "".
			result += result.length() == 0 ? item.toString() : delim + item.toString();
		}
		return result;
	}
	
	/**
	 * URL-encodes a query parameter value; a null value stays null.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "utf-8");
	}
        
        public static String getHighlightsUrl(int count, Collection<String> showIds, String combineMode, boolean news, boolean video, boolean photoGallery, boolean smil) {
		String showStr = join(showIds, ",");
		// Each chosen type is followed by a comma, always in the order news, photoGallery, video,
		// smil. For example, news and video give "news,video,".
		String mediaStr = (news ? "news," : "") + (photoGallery ? "photoGallery," : "") + (video ? "video," : "") + (smil ? "smil," : "");	
		// combineMode is left out entirely when null, and is added unencoded otherwise.
		String combineModeParam = combineMode != null ? "&combineMode=" + combineMode : "";
		
		String result = null;
		try {
			// showIds is encoded as one string, so its commas become %2C. The result is null if
			// encoding fails.
			result = SEARCH_HOST + "Highlights" +
					"?count=" + count + 
					"&showIds=" + URLEncoder.encode(showStr, "utf-8") +
					"&mediaTypes=" + mediaStr +
					"&social=rating,comments" + combineModeParam;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
                
		return result;
	}
	
	/**
	 * Returns a url on the search host using the specified parameters. 
	 * @param query The query, to be url escaped, to use for searching.
	 * @param type The part of the search to query.
	 * @param maxResults Number of results per page; not sent with the request.
	 * @param showIds The Ids of the shows to search through.
	 * @param news Whether to include news results in the result set.
	 * @param video Whether to include video results in the result set.
	 * @param photoGallery Whether to include photo gallery results in the result set.
	 * @param smil Whether to include smil results in the result set.
	 * @return The url for the search query.
	 */
	public static String getSearchUrl(String query, String type, int maxResults, Collection<String> showIds, boolean news, boolean video, boolean photoGallery, boolean smil) {
		String showStr = join(showIds, ",");
		String mediaStr = (news ? "news," : "") + (photoGallery ? "photoGallery," : "") + (video ? "video," : "") + (smil ? "smil," : "");
		
		String result = null;
		try {
			// type and mediaStr go in unencoded. query must not be null, since URLEncoder.encode
			// throws on null.
			result = SEARCH_HOST + "Search" +
					"?type=" + type +
					"&showIds=" + URLEncoder.encode(showStr, "utf-8") +
					"&mediaTypes=" + mediaStr +
					"&query=" + URLEncoder.encode(query, "utf-8") +
					"&social=rating,comments";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	/**
	 * Returns a url on the search host for getting related items.
	 * @param query The String, to be url escaped, to search for related items. 
	 * @return The url for the related items query.
	 */
	public static String getRelatedUrl(String query) {
		String result = null;
		try {
			// query must not be null, since URLEncoder.encode throws on null.
			result = SEARCH_HOST + "Related?query=" + URLEncoder.encode(query, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String getFrameInfoForCellblockUrl(String cellblock) {
		// Defaults to 100 frames from offset 0.
		return getFrameInfoForCellblockUrl(cellblock, 100, 0);
	}
	
	// The offset is not sent with the request.
	public static String getFrameInfoForCellblockUrl(String cellblock, int count, int offset) {
		// cellblock is added unencoded; "extended" requests the attribute and contextAttribute
		// data.
		String url = API_HOST + 
				"?method=FrameInfoForCellblock" +
				"&apiKey=" + API_KEY + 
				"&id=" + cellblock + 
				"&count=" + count +
                "&extended=attribute,contextAttribute";
		
		return url;
	}
        
	
	public static String getFrameInfoForCellblockWithCountUrl(String cellblock, int count) {
		return getFrameInfoForCellblockUrl(cellblock, count, 0);
	}
        
        public static String getFilteredFramesFromCellblockUrl(String cellblock, String filter) {
                // cellblock and filter are added unencoded.
                String url = SHIMS_HOST + 
                                "fetchFilteredFrames.php?" +
                                "&apiKey=" + API_KEY + 
                                "&id=" + cellblock + 
                                "&filter=" + filter + 
                                "&extended=attribute,contextAttribute";

                return url;
	}
	
	public static String getFrameInfoUrl(String frameId) {
		String url = API_HOST +
				"?method=GetFrameInfo" +
				"&apiKey=http%3A%2F%2F" + API_KEY +
				"&frameId=" + frameId +
				"&format=attribute";
		
		return url;
	}
	
	public static String getLoginUrl(String username, String password) {
		String url = null;
		try {
			// encodeParam keeps null as null, so a null username or password becomes the text
			// "null".
			url = SECURE_API_HOST + 
					"?method=Login" +
					"&apiKey=" + API_KEY + 
					"&realmId=" + REALM + 
					"&screenName=" + encodeParam(username) +
					"&password=" + encodeParam(password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	public static String getCreateUserUrl(String username, String password, String email) {
		String url = null;
		try {
			// The email parameter is left out entirely when email is null.
			String emailStr = email != null ? ("&email=" + encodeParam(email)) : "";
			url = SECURE_API_HOST + 
					"?method=CreateUser" +
					"&apiKey=" + API_KEY + 
					"&realmId=" + REALM + 
					"&screenName=" + encodeParam(username) +
					"&password=" + encodeParam(password) + emailStr;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}
	
	public static String getPostCommentUrl(String frameId, String comment) {
		String result = null;
		
		try {
			// comment must not be null; frameId is added unencoded.
			result = SECURE_API_HOST + 
					"?method=PostComment" +
					"&apiKey=" + API_KEY +
					"&frameId=" + frameId + 
					"&comment=" + URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static String getUrlForFrameId(String frameId) {
		// Uses quality 10 and DEFAULT_FILETYPE, without the "gallery/" segment. For example, "abc"
		// with "jpg" gives GALLERY_HOST + "abc-10.jpg".
		String url = GALLERY_HOST + frameId + "-" + (10) + "." + DEFAULT_FILETYPE;
		
		return url;
	}
	
	public static String getUrlForFrameId(String frameId, int width, int height, String fileType, boolean shouldCrop) {
		// DEFAULT_FILETYPE is read at call time, so later changes to it apply here.
		fileType = fileType != null ? fileType : DEFAULT_FILETYPE;
		String cropStr = shouldCrop ? "crop" : "";
		// For example, "abc" at 200x100 as jpg gives "abc-200x100crop.jpg" when cropped and
		// "abc-200x100.jpg" when not.
		String url = GALLERY_HOST + frameId + "-" + width + "x" + height + cropStr + "." + fileType;

		return url;
	}
	
	public static String getUrlForFrameId(String frameId, int width, int height, String fileType) {
		return getUrlForFrameId(frameId, width, height, fileType, true);
	}
	
	public static String getUncroppedUrlForFrameId(String frameId, int width, int height) {
		return getUrlForFrameId(frameId, width, height, DEFAULT_FILETYPE, false);
	}
	
	public static String getUrlForFrameId(String frameId, int width, int height) {
		return getUrlForFrameId(frameId, width, height, DEFAULT_FILETYPE, true);
	}
	
	public static String getCommentsUrl(String frameId) {
		return API_HOST + "?method=GetComments" +
				"&frameId=" + frameId +
				"&apiKey=" + API_KEY + "&cachebust=" + System.currentTimeMillis();
	}
	
	public static String getFrameRatingUrl(String frameId) {
		// Unlike getCommentsUrl, this URL has no cachebust parameter.
		return API_HOST + "?method=GetRating&frameId=" + frameId + "&apiKey=" + API_KEY;
	}
}
