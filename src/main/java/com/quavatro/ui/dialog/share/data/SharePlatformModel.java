/*
 * Serializable holder for one share target: display title, icon resource and id.
 */
package com.quavatro.ui.dialog.share.data;

import java.io.Serializable;

/**
 *
 * 分享平台该数据类型
 *
 */
public class SharePlatformModel implements Serializable{
	public String title;
	public int iconRes;
	public int id;
}
