package com.quavatro.data.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request parameters on an org.json JSONObject through chained put calls, then renders them
 * as a JSON string or as a URL-encoded query string. String, array and object puts ignore a null
 * name or value, while primitive puts ignore only a null name. JSONException is swallowed, so a
 * chain never throws.
 */
public class Params {

	JSONObject jobj;

	public Params() {
		jobj = new JSONObject();
	}

	public JSONObject getJsonObj() {
		return jobj;
	}

	/**
	 * A repeated name replaces the earlier value, as JSONObject.put does.
	 */
	public Params put(String name, String value) {
		if (name != null && value != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	public Params put(String name, JSONArray value) {
		if (name != null && value != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	public Params put(String name, JSONObject value) {
		if (name != null && value != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	public Params put(String name, int value) {
		if (name != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	public Params put(String name, boolean value) {
		if (name != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	public Params put(String name, long value) {
		if (name != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	/**
	 * JSONObject rejects NaN and infinite doubles with JSONException, which is swallowed, so such
	 * a value is left out.
	 */
	public Params put(String name, double value) {
		if (name != null) {
			try {
				jobj.put(name, value);
			} catch (JSONException e) {
			}
		}
		return this;
	}

	/**
	 * Returns null for a missing key instead of throwing.
	 */
	public Object get(String key) {
		Object ret = null;
		try {
			ret = jobj.get(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	public String toJsonString() {
		return jobj.toString();
	}

	/**
	 * Keys come in the order jobj.keys() yields and are written unencoded; values are UTF-8
	 * encoded, so a space becomes "+". Nested arrays or objects go in as their JSON text. Example:
	 * put("q","a b") gives q=a+b.
	 */
	public String toUrlString() {
		@SuppressWarnings("unchecked")
		Iterator<String> keys = jobj.keys();
		StringBuilder builder = new StringBuilder();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = jobj.optString(key);
			// optString gives "" rather than null, so every key is written.
			if (value != null) {
				if (builder.length() > 0) {
					builder.append("&");
				}
				builder.append(key);
				builder.append("=");
				try {
					builder.append(URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return toUrlString();
	}
}
