/*
 * Serializable user profile record carrying identity, contact details, social counts, level and
 * rank data, and flags about the viewer's relation to the user. Most string fields start as empty
 * strings rather than null, so reading them without a null check is possible until a caller
 * assigns null. GiftUser fills this record through a parser and then sets the two level fields
 * itself.
 */
package com.quavatro.data.model.user;

import com.quavatro.data.model.BaseModel;

import java.io.Serializable;

public class UserModel extends BaseModel implements Serializable {

    /**
     * Fixed integer codes 0 to 3. user_type starts at 0, the same value as USER_MORTAL.
     */
    public static final int USER_COMPANY = 3;
	public static final int USER_MORTAL=0;
	public static final int USER_DJ=1;
	public static final int USER_SIGNED=2;
	
	/**
	 * A fixed ID lets Java serialization keep reading older streams after compatible field
	 * changes, instead of an ID computed from the class shape.
	 */
	private static final long serialVersionUID = 201412011657001L;

	public int id = 0;
	public int user_id = 0;
	public String user_name = "";
	public String nick_name = "";
	public String portrait = "";
	public String homepage_img = "";
	public String description = "";
	/**
	 * gender starts at 1, not 0, when nothing assigns it.
	 */
	public int gender = 1;
	public String district = "";
	public String birthday = "";
	public int user_type = 0;
	public String reason = "";
	public String email = "";
	public boolean email_status;
	public String mobile = "";
	public boolean mobile_status;
	public int num_followings;
	public int num_followers;

	/**
	 * These levels start at 0. GiftUser overwrites explevel and wealthlevel from its JSON.
	 */
	public int explevel = 0;
	public int wealthlevel = 0;
	public int viplevel = 0;

	public int rankLevel;
	public int rankValue;
	public int rankMax;

	// Level详情
	public String expTitle = "";
	public int expValue;
	public int expMax;

	public String wealthTitle = "";
	public int wealthValue;
	public int wealthMax;
	public int role;

	public boolean isGuest = false;
	public String relation = "";
	public boolean isFollowing;
	/**
	 * Starts true, unlike the other boolean flags, which default to false.
	 */
	public boolean isInBlackList = true;

	/**
	 * The string leaves out user_id, homepage_img, description, district, mobile, mobile_status
	 * and isInBlackList.
	 */
	@Override
	public String toString() {
		return "UserModel [id=" + id + ", user_name=" + user_name
				+ ", nick_name=" + nick_name + ", portrait=" + portrait
				+ ", gender=" + gender + ", birthday=" + birthday
				+ ", user_type=" + user_type + ", reason=" + reason
				+ ", email=" + email + ", email_status=" + email_status
				+ ", num_followings=" + num_followings + ", num_followers="
				+ num_followers + ", explevel=" + explevel + ", wealthlevel="
				+ wealthlevel + ", viplevel=" + viplevel + ", rankLevel="
				+ rankLevel + ", rankValue=" + rankValue + ", rankMax="
				+ rankMax + ", expTitle=" + expTitle + ", expValue=" + expValue
				+ ", expMax=" + expMax + ", wealthTitle=" + wealthTitle
				+ ", wealthValue=" + wealthValue + ", wealthMax=" + wealthMax
				+ ", role=" + role + ", isGuest=" + isGuest + ", relation="
				+ relation + ", isFollowing=" + isFollowing + "]";
	}
}
