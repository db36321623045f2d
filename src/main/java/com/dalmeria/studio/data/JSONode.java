package com.dalmeria.studio.data;

import com.dalmeria.studio.RemoteContent;

import org.json.JSONObject;

/** Reads JSON over HTTP */
public class JSONode {

	/** Reads a JSON object from an url
	 * @param url Where to read the JSON from
	 * @return JSONObject or null on failure
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			return new JSONObject(RemoteContent.readText(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
