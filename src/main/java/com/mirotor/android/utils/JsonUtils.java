package com.mirotor.android.utils;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {
	/**
	 * One mapper is shared by every call, including calls made from background tasks. Jackson's
	 * ObjectMapper is thread-safe once it is configured, and it is never reconfigured here.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Converts the given json string to either a java map or list. Parsing as a map is tried first,
	 * then parsing as a list.
	 * @param json
	 * @return - A java.util.Map or java.util.List object, or null if the string cannot be parsed.
	 */
	public static <T> T fromJson(String json) {
		T map = null;
		try {
			// A JSON object parses as a Map. A top-level array fails here and falls through to the
			// List attempt. The cast to T is unchecked, so a wrong expected type fails with
			// ClassCastException in the caller, not here.
			map = (T) mapper.readValue(json, Map.class);
		} catch (Exception ex1) {
			try {
				// Both failures are swallowed, so null means the text was neither a JSON object
				// nor a JSON array.
				map = (T) mapper.readValue(json, List.class);
			} catch (Exception ex2){ }
		}
		
		return map;
	}
	
	/**
	 * Converts an object to a json string.
	 * @param obj
	 * @return - A JSON string
	 */
	public static String toString(Object obj) {
		  String strobj = null;
		  try {
			  // Serialization errors are swallowed, so callers must handle a null result.
			  strobj = mapper.writeValueAsString(obj);
		  } catch (Exception ex) { }
		  return strobj;
	}
	
	/**
	 * Interface to notify on successful http request.  When the request returns a response, the json
	 * will be converted to a suitable java object and the OnSuccess.trigger method will be fired.
	 *
	 */
	public static interface OnSuccess {
		public void trigger(HttpURLConnection conn, Object response);
	}
	
	/**
	 * Interface to notify on erroneous http request
	 *
	 */
	public static interface OnError {
		public void trigger(HttpURLConnection conn, Exception ex);
	}
	
	/**
	 * Sends an http request through HttpUtils.performRequest and converts the response to a
	 * suitable java object (either java.util.List or java.util.Map) before firing OnSuccess.trigger.
	 * In the case of an exception, OnError.trigger is fired.
	 * @param conn - You will use the HttpUtils.createUrlConnection method to create this conn object.
	 * @param onSuccess - This handler will be called when the request is sent successfully.
	 * @param onError - This handler will be called if the request fails.
	 */
	public static void performRequest(HttpURLConnection conn, final OnSuccess onSuccess, final OnError onError) {
		HttpUtils.performRequest(conn, new HttpUtils.OnSuccess() {
			
			@Override
			public void trigger(HttpURLConnection conn, InputStream responseStream) {
				String json = StreamUtils.asString(responseStream);
				// Non-JSON bodies give a null response, and onSuccess still fires with that null.
				Object response = JsonUtils.fromJson(json);
				if (onSuccess != null) {
					onSuccess.trigger(conn, response);
				}
			}
			
		}, new HttpUtils.OnError() {
			
			@Override
			public void trigger(HttpURLConnection conn, Exception ex) {
				if (onError != null) {
					onError.trigger(conn, ex);
				}
			}
		});
	}
	
	/**
	 * Sends the given request and returns the json response as either a java.util.List or java.util.Map.
	 * The method executes in the calling thread, so you take responsibility for not sending the request
	 * on the main ui thread.  
	 * @param conn - This object should already be configured to perform the request.
	 * @return A json map (java.util.Map) or json list(java.util.List)
	 * @throws IOException - This is thrown when a connection cannot be established.
	 * @throws Exception - If the response code is >= 400, an exception is thrown.
	 */
	public static Object performSynchronousRequest(HttpURLConnection conn) throws IOException, Exception {
		
		conn.connect();
		try {
		// Any 2xx or 3xx code falls through and the body is parsed. Codes of 400 and above never
		// reach the body read.
		if (conn.getResponseCode() >= 400) 
			throw new Exception("HTTP ERROR CODE: " + conn.getResponseCode());
		
		String content = StreamUtils.asString(conn.getInputStream());
		return JsonUtils.fromJson(content);
		} finally {
			// Disconnect only after the body has been read fully into a string, or on failure.
			conn.disconnect();
		}
	
	}
	
	/**
	 * Posts the given json object to an http location.
	 * @param urlString - The url to post to
	 * @param json - The json object (as string)
	 * @param onSuccess - Called when the response is successfully received.
	 * @param onError - Called when the request fails.
	 */
	public static void performPostRequestToUrl(String urlString, final String json, final OnSuccess onSuccess, final OnError onError) {
		// The same conn is captured by both callbacks, so the handlers receive the connection that
		// was used.
		final HttpURLConnection conn = HttpUtils.createUrlConnection("POST", urlString, null);
		
		AsyncUtils.performAsyncTask(new AsyncUtils.OnBackground() {
			
			@Override
			public Object trigger(AsyncTask task) {
				Object result = null;
					try {
						// Request properties and doOutput must be set before getOutputStream,
						// because HttpURLConnection rejects them once connected.
						conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
						conn.setDoOutput(true);
						conn.setDoInput(true);
				        
						// This call opens the connection. The body is sent as UTF-8 to match the
						// declared charset.
						OutputStream os = conn.getOutputStream();
						try {
							os.write(json.getBytes("UTF-8"));
						} finally {
							os.close();
						}
				        
						//the response is read fully into a ByteArrayInputStream so that it is still
						//available after the connection is disconnected below.
				        ByteArrayInputStream responseStream = new ByteArrayInputStream(StreamUtils.asBytes(conn.getInputStream()));
				        
				        conn.disconnect();
				        
				        result = StreamUtils.asString(responseStream);
					} catch (IOException  ex) {
						//the exception is handed to the completion callback
						conn.disconnect();
						result = ex;
					}
				// The result is an IOException on failure, or the response text. For 4xx/5xx
				// responses getInputStream throws IOException, so those also end up as exceptions.
				return result;
			}
		},
		
		new AsyncUtils.OnCompletion() {
			
			@Override
			public void trigger(AsyncTask task, Object result) {

				// An Exception goes to onError and a String is parsed and goes to onSuccess. If
				// the matching handler is null, nothing fires. A null result is reported to
				// onError as a synthetic exception.
				if (result != null) {
					if (result instanceof Exception && onError != null) {
						onError.trigger(conn, (Exception)result);
					} else if (result instanceof String && onSuccess != null) {
						onSuccess.trigger(conn, JsonUtils.fromJson((String)result));
					} 
					
				} else {
					if (onError != null) {
						onError.trigger(conn, new Exception("Null result received"));
					}
				}
			}
		});
		
	}
	
}
