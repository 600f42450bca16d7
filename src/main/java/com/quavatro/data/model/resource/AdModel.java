/*
 * Ad slot with image, link and position; action defaults to browser.
 */
package com.quavatro.data.model.resource;

public class AdModel{

    public String image;
    public String link;
    public String action = "browser";
    public int position;
}
