// Stand-in for the Facebook SDK's GraphResponse: the JSON a stand-in Graph request answered.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Null when the request had no access token or asked for a path the stand-in does not know.
	 */
	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
