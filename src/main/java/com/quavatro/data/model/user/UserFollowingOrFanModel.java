/*
 * Serializable entry that pairs a user with a relation string.
 */
package com.quavatro.data.model.user;

import java.io.Serializable;

public class UserFollowingOrFanModel implements Serializable {
    /**
     * NULL is the literal text "null", not a Java null, so relation must be compared with equals.
     */
    public final static String NULL = "null";
    public final static String MUTUAL = "mutual";
    public final static String SELF = "self";
    public final static String BEFOLLOW = "befollow";
    public final static String FOLLOWING = "following";
    
	public UserModel user;
    public String relation;
}
