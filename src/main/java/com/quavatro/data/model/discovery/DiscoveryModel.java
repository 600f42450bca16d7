/*
 * Serializable activity list entry: an icon id, display strings and a resource id.
 */
package com.quavatro.data.model.discovery;

import java.io.Serializable;

/**
 * 
 * <b>功能描述：</b>活动列表数据实体类。 <br />
 */
public class DiscoveryModel implements Serializable {
    public static final int ICON_ID_PROGRAM_PARADE = 1;
    public static final int ICON_ID_ACTIVITY = 2;

    /**
     * Holds ICON_ID_PROGRAM_PARADE, ICON_ID_ACTIVITY or any other int, since nothing here checks
     * it.
     */
    public int icon_id;
    public String name;
    public String image;
    public String link_url;
    public String update_time;
    public int resourceId;
}
