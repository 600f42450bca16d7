/*
 * Serializable recommended-app entry; every field is a public string apart from the int app_id.
 */
package com.quavatro.data.model.discovery;

import java.io.Serializable;

/**
 * 
 * <b>功能描述：</b>应用推荐列表数据实体类。 <br />
 */
public class RecommendAppModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int app_id;
	public String lid;
	public String image;
	public String name;
	public String desc;
	public String link;
	public String llabel;
	public String update_time;
}
