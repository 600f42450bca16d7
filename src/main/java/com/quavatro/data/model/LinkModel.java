package com.quavatro.data.model;

/**
 * Link payload whose action defaults to "browser", with title, link, image and description.
 */
public class LinkModel {
	public String action = "browser";
	public String title;
	public String link;
	public String image;
	public String desc;
}
