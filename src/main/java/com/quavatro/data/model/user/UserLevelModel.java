/*
 * Serializable level summary: an ID and three UserLevelDetailModel values, for active, exp and
 * wealth.
 */
package com.quavatro.data.model.user;

import com.quavatro.data.model.BaseModel;

import java.io.Serializable;

public class UserLevelModel extends BaseModel implements Serializable {

	public int id;
	public UserLevelDetailModel active;
	public UserLevelDetailModel exp;
	public UserLevelDetailModel wealth;
}
