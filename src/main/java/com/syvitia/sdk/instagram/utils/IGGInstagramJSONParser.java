/*
 * Fetches a URL with an HTTP GET and parses the response body as one JSON object. The method opens
 * the connection, reads the stream line by line into a string, closes the stream, and then builds
 * a JSONObject. A failure at any stage is logged instead of thrown. A failed connection or read
 * leaves the body empty, which then fails to parse, so the caller gets null.
 */
package com.syvitia.sdk.instagram.utils;

import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGInstagramJSONParser {

	static JSONObject jObj = null;
	static String json = "";

	private static final String TAG = "JSONParser";

	public JSONObject getJSONFromUrlByGet(String urlString) {

		// Stays empty if the connection or the read fails, so the parse below throws JSONException
		// and the method returns null.
		String result = "";
		// Local, so calls running at the same time each read their own stream.
		InputStream is = null;

		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.connect();

			is = urlConnection.getInputStream();
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line gets a "\n" back; the parsed JSON
				// is unaffected either way.
				sb.append(line + "\n");
			}
			result = sb.toString();
			LogUtils.i(TAG, "tmpJson:" + result);
		} catch (Exception e) {
			LogUtils.e(TAG, "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		}

		JSONObject jsonObject;
		try {
			// An empty or non-object body, such as a JSON array, throws here and ends up as a null
			// return.
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			LogUtils.e(TAG, "Error parsing data " + e.toString());
			jsonObject = null;
		}

		return jsonObject;
	}

}
