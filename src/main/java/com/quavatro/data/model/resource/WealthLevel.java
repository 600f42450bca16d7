/*
 * Maps one wealth level to separate male and female link strings.
 */
package com.quavatro.data.model.resource;

/**
*财富值配置表
*
*/
public class WealthLevel{
    public int level;
    public String maleLink;
    public String femaleLink;
}
