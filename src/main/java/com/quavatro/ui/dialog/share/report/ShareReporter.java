/*
 * Shortens a dotted url, then forwards all five values to ClogReporter.reportPlaylistShare; an
 * empty url passes through unchanged.
 */
package com.quavatro.ui.dialog.share.report;

import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.util.StringUtil;

public final class ShareReporter {
	public static void report(String rid, String see, String shareType, String platform, String url) {
		if (!StringUtil.isEmpty(url)) {
			String[] AChannelByLink = url.split("\\.");
			// 超过5段时只保留第一段和最后四段
			if (AChannelByLink.length > 5) {
				url = AChannelByLink[0];
				// Example: "a.b.c.d.e.f.g" has 7 parts, so i runs from 3 to 6, giving "a.d.e.f.g".
				for (int i = AChannelByLink.length - 4; i < AChannelByLink.length; i++) {
					url += ("." + AChannelByLink[i]);
				}
			}
		}
		ClogReporter.getInstance().reportPlaylistShare(rid, see, shareType, platform, url);
	}
}
