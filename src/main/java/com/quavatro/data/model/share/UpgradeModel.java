/*
 * Serializable holder that pairs an upgrade value with an image resource ID and a resource URL.
 */
package com.quavatro.data.model.share;

import java.io.Serializable;

public class UpgradeModel implements Serializable {
    public String upgradeValue;
	public int imgResourceId;
    public String resourceUrl;

    /**
     * The returned string leaves out resourceUrl.
     */
    @Override
	public String toString() {
		return "UpgradeModel [imgResourceId=" + imgResourceId
				+ ", upgradeValue=" + upgradeValue + "]";
	}
	
}
