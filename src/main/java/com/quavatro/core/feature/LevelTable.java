/*
 * Looks up level records and numeric level thresholds through static methods. The record getters
 * read maps held by ResourceManager and ask it to load only when the key is absent. The threshold
 * getters index 1-based arrays and return 0 for any level outside them.
 */
package com.quavatro.core.feature;

import com.quavatro.data.model.resource.ExpLevel;
import com.quavatro.data.model.resource.WealthLevel;
import com.quavatro.infrastructure.log.DLOG;

public final class LevelTable {

	private static int[] expThresholds = {};
	
	private static int[] wealthThresholds = {};
	private static int[] defaultThresholds = {}; 
	
	/**
	 * The map is read again after loadLevelIfMissing, so a level still absent after loading
	 * returns whatever the map's get gives for a missing key.
	 */
	public static ExpLevel getExpLevel(int level){
		if (!ResourceManager.getInstance().expLevels.containsKey(level))
			ResourceManager.getInstance().loadLevelIfMissing();
		return ResourceManager.getInstance().expLevels.get(level);
	}
	
	public static WealthLevel getWealthLevel(int level){
		if (!ResourceManager.getInstance().wealthLevels.containsKey(level))
			ResourceManager.getInstance().loadLevelIfMissing();
		return ResourceManager.getInstance().wealthLevels.get(level);
	}
	
	/**
	 * Levels are 1-based: level 1 reads index 0. With a 3-element array, level 3 reads index 2,
	 * while level 4, 0 or a negative level returns 0.
	 */
	public static int getExpThreshold(int level) {
		DLOG.log();
		if (level > 0 && expThresholds.length >= level)
			return LevelTable.expThresholds[level-1];
		else 
			return 0;
	}
	
	public static int getThreshold(int level,int type) {
		// Type 1 reads the wealth thresholds; type 0 and every other type read the default
		// thresholds; an out-of-range level breaks out and returns 0.
		switch (type) {
			case 0:
				if(level > 0 && LevelTable.defaultThresholds.length >= level)
					return LevelTable.defaultThresholds[level-1];
				break;
			case 1:
				if(level > 0 && LevelTable.wealthThresholds.length >= level)
					return LevelTable.wealthThresholds[level-1];
				break;
			default:
				if(level > 0 && LevelTable.defaultThresholds.length >= level)
					return LevelTable.defaultThresholds[level-1];
				break;
		}
		return 0;
	}

}
