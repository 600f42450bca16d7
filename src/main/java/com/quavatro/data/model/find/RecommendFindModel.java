/*
 * Read-only serializable discovery entry: three private strings behind getters, with no setters,
 * so code here never assigns them.
 */
package com.quavatro.data.model.find;

import java.io.Serializable;

/**
 * <b>功能描述：</b>发现 <br />
 */
public class RecommendFindModel implements Serializable{

	private String name;
	
	private String link_url;
	
	private String update_time;

	public String getName() {
		return name;
	}

	public String getLink_url() {
		return link_url;
	}

	public String getUpdate_time() {
		return update_time;
	}
	
}
