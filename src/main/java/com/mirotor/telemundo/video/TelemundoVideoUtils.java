/*
 * Helpers for the video screens. One helper builds a tab fragment with an info tab, an optional
 * related-videos tab and a comments tab, each carrying the same ad and analytics parameters.
 * Another returns a click listener that rewrites a frame's video URL into a SMIL request, fetches
 * and parses it off the main thread, and launches TelemundoFreewheelVideoDetailActivity with the
 * stream URL and its metadata. The caption helpers turn TTML paragraphs into a dynamic segment
 * tree of VideoCaptionText, keyed by ranges of whole seconds, where overlapping captions merge
 * their text through combined.
 */
package com.mirotor.telemundo.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.tabcontroller.TelemundoTabViewController;
import com.android.tabcontroller.TelemundoTabViewController.TabItem;
import com.mirotor.android.utils.AsyncUtils;
import com.mirotor.android.utils.AsyncUtils.OnBackground;
import com.mirotor.android.utils.AsyncUtils.OnCompletion;
import com.mirotor.android.utils.FragmentUtils.FragmentCreator;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.comments.TelemundoCommentsController;
import com.mirotor.telemundo.config.ShowtonGetters;
import com.mirotor.telemundo.norm.NormGetters;
import com.mirotor.telemundo.norm.NormUtils;
import com.mirotor.telemundo.search.TelemundoFrameListViewController;
import com.mirotor.telemundo.search.TelemundoNormFrameListViewController.DuplicateMode;
import com.mirotor.telemundo.utils.SegmentTree;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TelemundoVideoUtils {

	/**
	 * The tabs are built only when create() runs. Their order is info, then related (only when the
	 * list is non-null and non-empty), then comments. All three share the ad key, ad id and
	 * subsection, and use the frame's formatted title as the analytics label.
	 */
	public static FragmentCreator creatorForVideoInfoTabsFragment(final Context ctxt, final Map videoFrame, final int rating, final List<Map<String,?>> relatedFrames) {
		return new FragmentCreator() {
			public Fragment create() {
				List<TabItem> tabs = new ArrayList<TabItem>();
				
				String adKey = TelemundoUtils.getContentFragmentsAdKey(ctxt);
				String adId = TelemundoUtils.getContentFragmentsAdId(ctxt);
				String subsection = TelemundoUtils.getContentFragmentsAnalyticsSubsection(ctxt);
				String analyticsLabel = NormGetters.getFormattedTitle(videoFrame);
				
				Fragment videoInfoFragment = TelemundoVideoInfoViewController.create(ctxt, videoFrame, rating);
				TelemundoUtils.addAdParams(videoInfoFragment, adKey, adId);
				TelemundoUtils.addAnalyticsParams(videoInfoFragment, "video_info", subsection, analyticsLabel);
				tabs.add(new TabItem(ctxt.getString(R.string.video_info), videoInfoFragment));
				
				if (relatedFrames != null && relatedFrames.size() > 0) {
					// The related list is tied to the feed URL of the frame's own feed and uses
					// REJECT duplicate mode.
					Fragment relatedFragment = TelemundoFrameListViewController.create(ctxt, NormUtils.getUrlForFeed(NormGetters.getFeedId(videoFrame)), 
							relatedFrames, DuplicateMode.REJECT);
					TelemundoUtils.addAdParams(relatedFragment, adKey, adId);
					TelemundoUtils.addAnalyticsParams(relatedFragment, "video_related", subsection, analyticsLabel);
					tabs.add(new TabItem(ctxt.getString(R.string.video_related), relatedFragment));
				}		
				
				Fragment commentsFragment = TelemundoCommentsController.create(ctxt, NormGetters.getFrameId(videoFrame));
				TelemundoUtils.addAdParams(commentsFragment, adKey, adId);
				TelemundoUtils.addAnalyticsParams(commentsFragment, "video_comments", subsection, analyticsLabel);
				tabs.add(new TabItem(ctxt.getString(R.string.video_comments), commentsFragment));
				
				
				Fragment tabFrag = TelemundoTabViewController.create(ctxt, tabs, 
						R.layout.telemundo_video_tab_view, 
						R.layout.telemundo_video_tab_button, 0);
				// Only the tab container is excluded from tracking; each child fragment still
				// carries its own analytics parameters.
				TelemundoUtils.setShouldTrackFragment(tabFrag, false);
	    		return tabFrag;
			}
		};
	}
	
	/**
	 * Passed to startActivityForResult, so the result handler of cfrag can recognise the player
	 * returning.
	 */
	public static int VIDEO_PLAY_REQUEST_CODE = 23;
	public static View.OnClickListener videoClickListenerForFrame(final Fragment cfrag, final Map frame, final Runnable onFinish) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				final String s = NormGetters.getFormattedTitle(frame) + " | " + NormGetters.getFrameId(frame);
				// The URL is rewritten on the calling thread; only the fetch and parse run in the
				// background.
				final String url = convertPlatformUrlForAndroidPlayback(NormGetters.getVideoUrl(frame));
				
				AsyncUtils.performAsyncTask(new OnBackground() {
					public Object trigger(AsyncTask task) {
						try {
							DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
							// Keep the remote document from pulling in external entities where the parser allows it
							try {
								fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
								fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException ignored) {}
							DocumentBuilder db = fact.newDocumentBuilder();
							
							// parse(String) fetches the document from the URL, which is why this
							// runs in the background task. Any exception returns null, and the
							// completion step then does nothing.
							return db.parse(url);
						} catch (Exception ex) {}
						
						return null;
					}}, 
					new OnCompletion() {
						public void trigger(AsyncTask task, Object result) {
							// A failed fetch or parse ends the click quietly, with no player
							// started and onFinish not run.
							if (result == null) {return;}
							
							NodeList refNodes = ((Document)result).getElementsByTagName("ref");
							Node refNode = null;
							// Keeps the first "ref" element that has a guid attribute; later
							// matches are not used.
							for (int i = 0, len = refNodes.getLength(); i < len; i++) {
								Node node = refNodes.item(i);
								if (refNode == null && node.getAttributes().getNamedItem("guid") != null) {
									refNode = refNodes.item(i);
								}
							}
							if (refNode == null) {
								// item(0) returns null when there is no "video" element, and the
								// next check handles that.
								refNode = ((Document)result).getElementsByTagName("video").item(0);
							}
							if (refNode == null) {return;}
							
							NamedNodeMap attrs = refNode.getAttributes();
							String videoUrl = attrs.getNamedItem("src").getNodeValue();
							
							Node videoCaptionsNode = ((Document)result).getElementsByTagName("textstream").item(0);
							// The captions URL comes from the first "textstream" element; without
							// one, no captions extra is sent.
							String videoCaptionsURL = videoCaptionsNode == null ? null : videoCaptionsNode.getAttributes().getNamedItem("src").getNodeValue();
							
							double duration = 0;
							try {
								 // For example, a dur of "95000ms" becomes 95000 / 1000.0 = 95.0
								 // seconds; if the value is missing or unparsable, duration stays
								 // 0.
								 duration = Double.parseDouble(attrs.getNamedItem("dur").getNodeValue().replace("ms", "")) / 1000.0;
							} catch (Exception ex) {}
							
							Node category = attrs.getNamedItem("categories");
							Node guid = attrs.getNamedItem("guid");
							Node title = attrs.getNamedItem("title");
						     
							// The fragment may have been detached while the request ran, and
							// starting an activity from it would then fail, so the result is
							// dropped.
							if (cfrag.getActivity() == null || !cfrag.isAdded()) {return;}
							final Intent i = new Intent(cfrag.getActivity(), TelemundoFreewheelVideoDetailActivity.class);
							i.putExtra("android.intent.extra.finishOnCompletion", false);
							i.putExtra("duration", duration);
							i.putExtra("category", category == null ? "" : category.getNodeValue());
							i.putExtra("guid", guid == null ? "" : guid.getNodeValue());
							i.putExtra("title", title == null ? "" : title.getNodeValue());
							
							String showtonKey = ShowtonGetters.getShowtonKey(NormGetters.getShowton(frame));
							// The showton extra is added only for a non-empty key.
							if (showtonKey != null && showtonKey.length() > 0) {
								i.putExtra("showton", showtonKey);
							}
							
							if (videoCaptionsURL != null) {
								i.putExtra("captionsUrl", videoCaptionsURL);
							}
							
							i.setDataAndType(Uri.parse(videoUrl), "video/*");
							cfrag.startActivityForResult(i, VIDEO_PLAY_REQUEST_CODE);
							
							// Runs only after the player has been launched, not on any of the
							// early returns above.
							if (onFinish != null) {
								onFinish.run();
							}
						}	
					});
			}
		};
		
		return listener;
	}
	
	private static String convertPlatformUrlForAndroidPlayback(String originalUrl) {
		String defaultValue = "";
		try {
			if (originalUrl == null || originalUrl.trim().isEmpty()) return defaultValue;
			originalUrl = originalUrl.trim();
			
			Map<String, String> queryMap = new HashMap<String, String>();
			Uri originalUri = Uri.parse(originalUrl);
			Iterator<String> queryNames = originalUri.getQueryParameterNames().iterator(); 
			while (queryNames.hasNext()) {
				String queryName = queryNames.next();
				// getQueryParameter returns the first value of a repeated name, so repeated
				// parameters collapse into one.
				queryMap.put(queryName, originalUri.getQueryParameter(queryName));
			}
			
			// These two always override caller values, unlike bitrate and startingBitrate, which
			// keep a supplied value.
			queryMap.put("auto", "true");
			queryMap.put("format", "smil");
			if (queryMap.containsKey("manifest")) {
				queryMap.remove("manifest");
			}
			
			if (!queryMap.containsKey("bitrate")) {
				queryMap.put("bitrate", "0~600000");
			}
			
			if (!queryMap.containsKey("startingBitrate")) {
				queryMap.put("startingBitrate", "600000");
			}
			
			StringBuilder newQueryString = new StringBuilder("");
			Iterator<Entry<String, String>> entries = queryMap.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> entry = entries.next();
				newQueryString.append(String.format("&%s=%s", 
						URLEncoder.encode(entry.getKey(), "UTF-8"), 
						URLEncoder.encode(entry.getValue(), "UTF-8")));
			}
			
			// The map always holds at least auto and format, so the string is never empty and its
			// leading '&' can be turned into '?'.
			newQueryString.setCharAt(0, '?');
			if (originalUrl.contains("?")) {
				originalUrl = originalUrl.substring(0, originalUrl.indexOf("?"));
			}
			defaultValue = originalUrl.concat(newQueryString.toString());
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Each TTML <p> element becomes one caption. Begin and end are whole seconds, and end is
	 * lowered by one so that the range is inclusive: begin 00:00:05 and end 00:00:08 cover seconds
	 * 5 to 7. The vertical position comes from tts:origin.
	 */
	public static SegmentTree.DynamicSegmentTree<VideoCaptionText> getCaptionsFromDocument(Document doc) {
		NodeList captionNodes = doc.getElementsByTagName("p");
		ArrayList<VideoCaptionText> captionsList = new ArrayList<VideoCaptionText>();
		for (int i = 0; i < captionNodes.getLength(); ++i) {
			Node captionNode = captionNodes.item(i);
			String text = captionNode.getTextContent();
			int displayStart = getSecondsFromTTML(captionNode.getAttributes().getNamedItem("begin").getNodeValue());
			int displayEnd = getSecondsFromTTML(captionNode.getAttributes().getNamedItem("end").getNodeValue()) - 1;
			float displayY = getYPositionFromTTML(captionNode.getAttributes().getNamedItem("tts:origin").getNodeValue());
			captionsList.add(new VideoCaptionText(text, displayStart, displayEnd, displayY));
		}
		SegmentTree.DynamicSegmentTree<VideoCaptionText> captionsTree = new SegmentTree.DynamicSegmentTree<VideoCaptionText>(captionsList);
		return captionsTree;
	}
	
	private static int getSecondsFromTTML(String ttmlTimeStamp) {
		// Expects exactly "hh:mm:ss"; for example "01:02:03" gives 3600 + 120 + 3 = 3723.
		String[] times = ttmlTimeStamp.split(":");
		int hoursPart = Integer.parseInt(times[0]) * 3600; 
		int minutesPart = Integer.parseInt(times[1]) * 60;
		int secondsPart = Integer.parseInt(times[2]);
		
		return hoursPart + minutesPart + secondsPart;
	}
	
	private static float getYPositionFromTTML(String ttmlOrigin) {
		// For example, "10% 80%" keeps "80%", drops its last character and gives 80.0; any value
		// that does not split into exactly two parts on a space gives 0.
		String[] coords = ttmlOrigin.split(" ");
		if (coords.length != 2) {
			return 0;
		}
		else {
			String ycoord = coords[1].substring(0, coords[1].length() - 1);
			return Float.parseFloat(ycoord);
		}
	}
	
	/**
	 * Segment-tree datum whose start and end come from SegmentTree.Data, holding the caption text
	 * and its vertical position.
	 */
	public static class VideoCaptionText extends SegmentTree.Data {
		
		public String text;
		public float yCoordinate;

		public VideoCaptionText(String text, long displayStart, long displayEnd, float yCoordinate) {
			super(displayStart, displayEnd);
			this.text = text;
			this.yCoordinate = yCoordinate;
		}
		
		@Override
		public SegmentTree.Data combined(SegmentTree.Data data) {
			// Merges overlapping captions by changing this instance and then returning a copy of
			// it. Text with the earlier start comes first; on a tie the earlier end comes first,
			// and on a further tie the smaller y comes first. Example: this has start 5 and text
			// "A", the other has start 3 and text "B", so the result is "B\nA". Only the last
			// branch also takes the other caption's y.
			if (start < ((VideoCaptionText)data).start) {
				text = text + "\n" + ((VideoCaptionText)data).text;
			}
			else if (start > ((VideoCaptionText)data).start) {
				text = ((VideoCaptionText)data).text + "\n" + text;
			}
			else if (end < ((VideoCaptionText)data).end) {
				text = text + "\n" + ((VideoCaptionText)data).text;
			}
			else if (end > ((VideoCaptionText)data).end) {
				text = ((VideoCaptionText)data).text + "\n" + text;
			}
			else if (yCoordinate < ((VideoCaptionText)data).yCoordinate) {
				text = text + "\n" + ((VideoCaptionText)data).text;
			}
			else {
				text = ((VideoCaptionText)data).text + "\n" + text;
				yCoordinate = ((VideoCaptionText)data).yCoordinate;
			}
			return copy();
		}

		@Override
		public SegmentTree.Data copy() {
			// Returns a new instance with the same fields, so later merges into this one do not
			// alter the copy.
			return new VideoCaptionText(text, start, end, yCoordinate);
		}

		@Override
		public SegmentTree.Data query(long start, long end) {
			// When the requested range lies inside this caption, returns a new caption clipped to
			// that range with the same text and y; otherwise returns null.
			return  (start >= this.start && end <= this.end ?
					(SegmentTree.Data)(new VideoCaptionText(text, start, end, yCoordinate)) : 
					null);
		}
		
		public String toString() {
			return "(" + start + "-" + end + "): " + text;
		}
	}
}
