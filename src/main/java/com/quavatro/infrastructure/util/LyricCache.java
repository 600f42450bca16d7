/*
 * Serializes the static id-to-lyric map into a JSON array of objects with id and slyric fields. It
 * stores the result as bytes in PreferenceStore under DM_SLYRIC.
 */
package com.quavatro.infrastructure.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LyricCache
{
	static HashMap<String, String> lyrincs = new HashMap<String, String>();
	
	public static void save()
	{
		JSONArray results = new JSONArray();
		
		for (Map.Entry<String, String> entry : lyrincs.entrySet())
		{
			JSONObject jObject = new JSONObject();
			
			try
			{
				String key = entry.getKey().toString();
				
				jObject.put("id", key);
				
				String value = entry.getValue().toString();
				
				jObject.put("slyric", value);
				
				results.put(jObject);
			}
			catch (JSONException exception)
			{
				// A JSON error skips only this entry; the remaining entries are still saved.
				exception.printStackTrace();
			}
		}
		
		PreferenceStore preferenceStore =  PreferenceStore.getInstance();
		
		String jsonString = results.toString();
		
		// Encoded with the platform default charset.
		byte[] jsonStringbyte = jsonString.getBytes();
		
		preferenceStore.put("DM_SLYRIC", jsonStringbyte, false);
	}
	
}
