/*
 * Singleton list of selectable areas, built with two fixed entries for "cn" and "us", plus the
 * area whose code is stored under the cache key "area". If the stored code matches no entry, the
 * default "cn" is written back through CacheStore, so the cache then holds a known code.
 */
package com.quavatro.core.feature;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.area.AreaModel;

import java.util.ArrayList;

/**
 * 区域
 * 
 */
public final class AreaCatalog {

	private static AreaCatalog instance;

	public static synchronized AreaCatalog getInstance() {
		if (instance == null) {
			instance = new AreaCatalog();
		}
		return instance;
	}

    // 区域信息列表
	public ArrayList<AreaModel> areas = new ArrayList<>();

	public AreaModel selectedArea;

    // 保存的区域
    public final AreaModel savedArea;

	public String defaultAreaCode;

	/**
	 * getInstance is synchronized, so this runs once; savedArea is loaded only after the list is
	 * filled because the lookup searches it.
	 */
	private AreaCatalog() {
		{
			AreaModel cur = new AreaModel();
			cur.code = "cn";
			cur.name = RT.getString(R.string.area_china);
			cur.resource = R.drawable.live_country_ch;
			areas.add(cur);
		}
		{
			AreaModel cur = new AreaModel();
			cur.code = "us";
			cur.resource = R.drawable.live_country_us;
			cur.name = RT.getString(R.string.area_usa);
			areas.add(cur);
		}
		savedArea = loadSavedArea();
		// defaultArea() builds a new object on each call, so selectedArea and a defaulted
		// savedArea are never the same instances as the entries in areas.
		selectedArea = defaultArea();
	}

    // 加载保存的区域
	private AreaModel loadSavedArea() {
		String code = CacheStore.instance
				.getString("area");

		AreaModel found = null;
		for (AreaModel area : areas) {
			if (area.code.equals(code)) {
				found = area;
				break;
			}
		}
		if (found == null) {
			found = defaultArea();

            CacheStore.instance
                    .putString("area", found.code);
		}
		return found;
	}

	private static AreaModel defaultArea() {
		AreaModel defaultArea = new AreaModel();
		defaultArea.code = "cn";
		defaultArea.name = RT.getString(R.string.area_china);
		defaultArea.resource = R.drawable.live_country_ch;
		return defaultArea;
	}

}
