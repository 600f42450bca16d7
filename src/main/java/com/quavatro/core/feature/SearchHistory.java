/*
 * Keeps a newest-first list of search strings per preference key, stored as a JSON array.
 * addHistory loads the list and moves the new entry to the front. It drops entries that look like
 * partial inputs of a neighbour, runs the list through dedupe, keeps at most ten and writes it
 * back.
 */
package com.quavatro.core.feature;

import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class SearchHistory {

    private final  String defaultKey = "search.history";
	private String key = "acc.search.history";
	
	/**
	 * The given key replaces the field's default, so each instance reads and writes its own stored
	 * list.
	 */
	public SearchHistory(String key){
		this.key = key;
	}
	
	/**
	 * Returns an empty list when nothing is stored or the JSON cannot be parsed. Elements that
	 * cannot be read are skipped one by one.
	 */
	public final ArrayList<String> loadHistory(){
		ArrayList<String> result = new ArrayList<String>();
		String json = "";
		json = PreferenceStore
				.getInstance().getString(key, false);
		if(json != null){
			JSONArray array = null;
			try {
				array = new JSONArray(json);
			} catch (JSONException e) {
                e.printStackTrace();
			}
			if(array != null){
				for (int i = 0; i < array.length(); i++) {
					try {
						result.add(array.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	public final void addHistory(String str){
		if (!StringUtil.isEmpty(str)) {
			ArrayList<String> temHistory = loadHistory();
			if (temHistory.contains(str)) {
				temHistory.remove(str);
			}
			temHistory.add(0, str);
			//用户输入过程中可能有这个情况
			if (temHistory != null && temHistory.size() > 1) {
				ArrayList<String> filtered = new ArrayList<String>();
				String pre = "";
				String aft = "";
				for (int i = 0; i < temHistory.size(); i++) {
					String s = temHistory.get(i);
					if (StringUtil.isEmpty(s)) continue;
					// An entry is dropped when the last kept entry contains it and the previous
					// entry contains the last kept one. With ["abcd","abc"], "abcd" is kept and
					// then "abc" is skipped, since "abcd" contains "abc".
					if (!pre.contains(s) || !aft.contains(pre)) {
						filtered.add(s);
						pre = s;
					}
					aft = s;
				}
				temHistory = filtered;
			}
			ArrayList<String> tem = dedupe(temHistory);
			
			// Removes from the end, so the ten newest entries remain.
			while(tem.size() > 10){
				tem.remove(10);
			}
			JSONArray arr=new JSONArray();
			for (String string : tem) {
				arr.put(string);
			}
			// Stored as the raw bytes of the JSON text; loadHistory reads it back through
			// getString.
			PreferenceStore.getInstance().putBytes(key,
					arr.toString().getBytes(), false);
			PreferenceStore.getInstance().commit();
		}
	}
	
	/**
	 * 对字符串list去重，如果前后两条有前缀或后缀包含关系，优先传进来的（越晚输入的
	 */
	private static ArrayList<String> dedupe(ArrayList<String> list)
	{
		
		// A list with zero or one element is returned as the same object.
		if(list == null || list.size() <= 1) return list;
		
		ArrayList<String> result = new ArrayList<String>();
		String pre = "";
		String aft = "";
		for(int i=0;i<list.size();i++)
		{
			String s = list.get(i);
			if(StringUtil.isEmpty(s)) continue;
			if(StringUtil.isEmpty(pre) && StringUtil.isEmpty(aft)){
				result.add(s);
				pre = s;
			}else
			{
				if(!s.contains(s) || !s.contains(aft))
				{
					result.add(s);
					pre = s;
				}
				
			}
			aft = s;
		}
		return result;
	}
	
}
