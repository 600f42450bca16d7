/*
 * Maps one experience level to a link string.
 */
package com.quavatro.data.model.resource;

/**
 * 经验值配置表
 *
 */
public class ExpLevel{
    public int level;
    public String link;
}
