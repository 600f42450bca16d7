/*
 * Java view of a user record whose data lives in native code. The static block runs the native
 * loadClass once when the class loads, and every accessor is a native call. The only Java logic is
 * equality by user id. Instances come from native code, as DmSession.loginUser shows.
 */
package com.garvolio.jni;

public class DmUser extends INativeClass {
	/**
	 * Runs once, from the static block below, when the class is first loaded.
	 */
	private static native void loadClass();

	static {
		loadClass();
	}

	@Override
	protected native void load(INativeClass.OnLoadListener paramOnLoadListener,
			int paramInt);

	public native String nickName();

	public native String description();

	public native String district();

	public native String Id();

	public native String mobile();

	public native boolean mobileStatus();

	public native String email();

	public native boolean emailStatus();

	public native int type();

	public native boolean superUser();

	public native int rank();

	public native String homepageimg();

	public native String portrait();

	public native String doubanOpenid();

	public native String doubanToken();

	public native String renrenOpenid();

	public native String reason();

	public native String sinaOpenid();

	public native String sinaToken();

	public native String qqOpenid();

	public native String qqToken();

	public native int gender();

	public native String userName();

	public native String birthday();

	public native boolean isLoaded();

	// sdj start

	public native int sdjSigntype();

	public native String sdjExpTitle();

	public native int sdjExpVal();

	public native int sdjExpLevel();

	public native int sdjExpmax();

	public native int sdjWealthLevel();

	public native String sdjWealthTitle();

	public native int sdjWealthmax();

	public native int sdjWealthVal();

	public native int sdjActiveranklevel();

	public native int sdjActiverankmax();

	public native float sdjActiverankvalue();

	public native int sdjVipLevel();

	public native String sdjVipTitle();

	public native boolean sdjOnline();

	public native String sdjGps();

	public native String sdjAuthTitle();

	// sdj end

	public native int numFollowing();

	public native int numPublicplaylists();

	public native int numFollowers();

	public native int numTotalPlaysongs();

	public native int numTodayPlaysongs();

	public native int rankingToday();

	public native int getTodayPlayAllNumber();

	/**
	 * Two users are equal when this user's Id is non-null and matches the other user's Id. A null
	 * Id on this side makes the user unequal even to itself. Any argument that is not a DmUser,
	 * including null, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DmUser)) {
			return false;
		}
		String id = Id();
		if (id != null) {
			return id.equals(((DmUser) o).Id());
		}
		return false;
	}
	
	public native String getSoundDescLink();
	public native String getSoundDescFormat();
	public native int getSoundDescDuration();

}
