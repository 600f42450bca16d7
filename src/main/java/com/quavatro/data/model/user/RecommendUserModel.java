/*
 * Serializable recommendation entry: the recommended user, a reason text and an integer type code.
 */
package com.quavatro.data.model.user;

import com.quavatro.data.model.BaseModel;

import java.io.Serializable;

public class RecommendUserModel extends BaseModel implements Serializable {

    public UserModel user;
    public String reason;
    public int type;
}
