/*
 * Shows a bottom-anchored sheet with a grid of share targets. When one is tapped, it dispatches a
 * share by combining the tapped platform's id with the share type from the launching Intent (5
 * app, 6 image, 7 link, 8 room). The Intent supplies the payload, the type and road_ids, while
 * type-6 shares read the static shareBitmap. Facebook and Weibo may need login first: Facebook
 * parks a pending action that the LoginButton's user callback resumes, and Weibo runs SSO
 * authorization whose callback stores the token and then shares. finish() slides the sheet down
 * and only closes the activity when that animation ends.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.quavatro.R;
import com.quavatro.core.logic.bean.GarvolioLinkShareObj;
import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.core.logic.share2.ShareRewardHelper;
import com.quavatro.core.logic.share.FacebookShare;
import com.quavatro.core.logic.weibo.AccessTokenStore;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.SharePlatCell;
import com.quavatro.ui.dialog.share.data.SharePlatformModel;
import com.quavatro.ui.dialog.share.report.ShareHelper;
import com.quavatro.ui.dialog.share.report.ShareReporter;
import com.quavatro.ui.widget.interpolator.EasingInterpolator;
import com.quavatro.ui.widget.interpolator.EasingType;
import com.quavatro.wxapi.ShareContent;
import com.quavatro.wxapi.WXShareHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享界面
 * 
 */
public class ShareActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read by every type-6 branch at the moment of the tap; this class never assigns it, so it
	 * holds whatever a caller stored beforehand.
	 */
	public static Bitmap shareBitmap = null;

	/**
	 * Set in onCreate and again in onResume, and cleared in onDestroy, so it is non-null only
	 * while an instance of this activity is alive.
	 */
	public static ShareActivity instance = null;

	/**
	 * Static handler whose only use here is posting the start of the slide-in animation.
	 */
	private static Handler handler = new Handler();

	/**
	 * Area outside the sheet; tapping it goes through finish(), so the sheet slides out before the
	 * activity closes.
	 */
	private View blankView;

	/**
	 * Item taps go to onItemClick, which reads the tapped model from platformAdapter.
	 */
	private GridView gridView;

	/**
	 * Holds the SharePlatformModel list built in onCreate, with each item drawn by SharePlatCell;
	 * onItemClick switches on the tapped model's id.
	 */
	private ReflectCellAdapter<SharePlatformModel> platformAdapter;

	private View close;

	/** 分享数据 **/
	private Serializable shareData;

	/** 分享类型：5 app，6 图片，7 链接，8 直播间 **/
	private int shareType = 5;

	/**
	 * Passed unchanged to every ShareHelper call and every ShareReporter.report call; it is null
	 * if the Intent lacks the extra.
	 */
	private String road_ids = "";

	private String shareUrl = "";

	/** 新浪微博应用的AuthInfo **/
	private AuthInfo authInfo;

	/** Facebook使用 **/
	private UiLifecycleHelper uiLifecycleHelper;

	/**
	 * Clicked from code in onItemClick to start Facebook login when there is neither a fetched
	 * user nor an open session.
	 */
	private LoginButton loginButton;

	/**
	 * Set by the LoginButton callback; a non-null value lets a Facebook tap share at once without
	 * logging in.
	 */
	private GraphUser facebookUser;

	/**
	 * Queried in onItemClick, where an open session also counts as logged in to Facebook.
	 */
	private SessionTracker sessionTracker;

	/**
	 * Runs Weibo authorization; onActivityResult forwards results to it so that WeiboAuthCallback
	 * is invoked.
	 */
	private SsoHandler ssoHandler;

	/**
	 * Loaded in onCreate and replaced by WeiboAuthCallback.onComplete; its isSessionValid()
	 * decides whether a Weibo tap shares directly or authorizes first.
	 */
	private Oauth2AccessToken accessToken;

	/**
	 * Written to the saved state in onSaveInstanceState and read back in onRestoreInstanceState
	 * under the same key.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Set to POST_STATUS_UPDATE by a Facebook tap and consumed by the LoginButton user callback.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Body of the sheet; its measured height is the distance travelled by both the slide-in and
	 * the slide-out animations.
	 */
	private View share_container;

	/**
	 * Action to run once Facebook login delivers a user; only POST_STATUS_UPDATE leads to a share,
	 * while POST_PHOTO and NONE do nothing.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Window window = getWindow();
		// Window height wraps the content and gravity is bottom-left, so the sheet sits at the
		// bottom of the screen; the empty ColorDrawable makes the background transparent.
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable());
		wlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setBackgroundDrawable(new ColorDrawable());
		// Applies the height and gravity edits to the window.
		window.setAttributes(wlp);
		setContentView(R.layout.dialog_share_refactor);
		blankView = findViewById(R.id.blank_view);
		blankView.setOnClickListener(this);

		// Created with no status callback; it must receive every lifecycle call, as onResume,
		// onPause, onActivityResult, onSaveInstanceState and onDestroy do here.
		uiLifecycleHelper = new UiLifecycleHelper(this, null);
		uiLifecycleHelper.onCreate(savedInstanceState);

		gridView = (GridView) findViewById(R.id.grid_share);
		gridView.setOnItemClickListener(this);

		platformAdapter = new ReflectCellAdapter<SharePlatformModel>(
				SharePlatCell.class);
		gridView.setAdapter(platformAdapter);

		// The Facebook entry is added only outside a Chinese locale, so grid positions differ by
		// locale: in a Chinese locale position 0 holds id 2 instead of id 1, which is why
		// onItemClick switches on the id and not the position.
		boolean isCnLocale = AppHelper.isChineseLocale(this);
		ArrayList<SharePlatformModel> list = new ArrayList<SharePlatformModel>();

		// FaceBook
		if (!isCnLocale) {
			SharePlatformModel sharePlatformModel = new SharePlatformModel();
			sharePlatformModel.id = 1;
			sharePlatformModel.iconRes = R.drawable.share_facebook;
			sharePlatformModel.title = RT.getString(R.string.share_facebook);
			list.add(sharePlatformModel);

		}

		// 微信朋友圈
		SharePlatformModel sharePlatformModel = new SharePlatformModel();
		// Ids are the keys onItemClick switches on and are not in display order: QQ friends (id 6)
		// is listed before QQ space (id 5).
		sharePlatformModel.id = 2;
		sharePlatformModel.iconRes = R.drawable.share_friend;
		sharePlatformModel.title = RT.getString(R.string.share_friendcircle);
		list.add(sharePlatformModel);

		// 微信好友
		sharePlatformModel = new SharePlatformModel();
		sharePlatformModel.id = 3;
		sharePlatformModel.iconRes = R.drawable.share_weixin;
		sharePlatformModel.title = RT.getString(R.string.share_weixin);
		list.add(sharePlatformModel);

		// 新浪微博
		sharePlatformModel = new SharePlatformModel();
		sharePlatformModel.id = 4;
		sharePlatformModel.iconRes = R.drawable.share_weibo;
		sharePlatformModel.title = RT.getString(R.string.share_sinaweibo);
		list.add(sharePlatformModel);

		// QQ好友
		sharePlatformModel = new SharePlatformModel();
		sharePlatformModel.id = 6;
		sharePlatformModel.iconRes = R.drawable.share_qq;
		sharePlatformModel.title = RT.getString(R.string.share_qqfriends);
		list.add(sharePlatformModel);

		// QQ空间
		sharePlatformModel = new SharePlatformModel();
		sharePlatformModel.id = 5;
		sharePlatformModel.iconRes = R.drawable.share_qqzone;
		sharePlatformModel.title = RT.getString(R.string.share_qqspace);
		list.add(sharePlatformModel);
		platformAdapter.setItems(list);
		close = findViewById(R.id.close);
		close.setOnClickListener(this);
		share_container = findViewById(R.id.share_container);

        loginButton = (LoginButton) this.findViewById(R.id.login_button);
		loginButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						Log.d("ShareActivity", "mFacebookUser:" + user);
						ShareActivity.this.facebookUser = user;
						// A null user leaves pendingAction untouched, so it can still run after a
						// later successful fetch.
						if (user != null) {
							PendingAction pendingAction = ShareActivity.this.pendingAction;
							// Resets the pending action before acting on it, so a later user-info
							// refresh does not repeat the share.
							ShareActivity.this.pendingAction = PendingAction.NONE;
							switch (pendingAction) {
							case NONE:
								break;
							case POST_PHOTO:
								break;
							case POST_STATUS_UPDATE:
								shareViaFacebook();
								break;
							}
						}

					}
				});
		// Used only to ask whether a Facebook session is already open when the Facebook entry is
		// tapped.
		sessionTracker = new SessionTracker(this, null, null, false);
		// shareData为 直播间 实体或分享app实体，可使用instanceof(RoomModel)判断
		shareData = getIntent().getSerializableExtra("data_extras");

		// Defaults to 5, an app share, when the Intent carries no share_type.
		shareType = getIntent().getIntExtra("share_type", 5);

		road_ids = getIntent().getStringExtra("road_ids");
		shareUrl = getIntent().getParcelableExtra("share_url");
		DLOG.log();
		// Restores a stored Weibo token, so an account that was authorized earlier can share
		// without another SSO round.
		accessToken = AccessTokenStore.readAccessToken(this);
		// Credentials and the comma-separated permission scope that ssoHandler uses when it
		// authorizes.
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://redirect.example",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "invitation_write");

		ssoHandler = new SsoHandler(this, authInfo);

		// Waits for a layout pass so share_container has its real height, then slides it up from
		// that offset to 0; for a height of 600 px the sheet moves from 600 to 0 in 500 ms. The
		// listener stays registered, so animationStarted is what limits this to a single run.
		share_container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean animationStarted = false;

					@Override
					public void onGlobalLayout() {
						if (!animationStarted) {
							DLOG.log();
							String heightMessage = "share_container.getHeight():"
									+ share_container.getHeight();
							DLOG.log();
							Animation animation = new TranslateAnimation(0, 0,
									share_container.getHeight(), 0);
							EasingInterpolator interpolator = new EasingInterpolator(
									EasingType.Type.OUT);
							animation.setInterpolator(interpolator);
							animation.setDuration(500);
							// Keeps the sheet at its final position after the animation ends.
							animation.setFillAfter(true);
							// Posting with zero delay starts the animation in a later message on
							// the handler's thread rather than inside the layout callback.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									share_container
											.startAnimation(animation);
								}
							}, 0);
							animationStarted = true;
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		uiLifecycleHelper.onResume();
		// Paired with deactivateApp in onPause for Facebook app-event logging.
		AppEventsLogger.activateApp(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiLifecycleHelper.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("ShareActivity", "onActivityResult:requestCode:" + requestCode);
		// Forwards the result both to the Facebook helper and to the Weibo SSO handler; an
		// exception from the Weibo handler is printed and does not propagate.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, null);
		try {
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both the close button and the blank area call the overridden finish(), so each plays the
		// slide-out animation.
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.blank_view:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("pendingPublishReauthorization",
				pendingPublishReauthorization);
		// Lets the Facebook helper store its own session state in the same bundle.
		uiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The check skips restoring when no saved state is passed.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(
					"pendingPublishReauthorization", false);
		}
	}

	@Override
	public void finish() {
		// Every finish() call slides the sheet down by its own height over 500 ms, and the real
		// close happens only in onAnimationEnd.
		Animation animation = new TranslateAnimation(0, 0, 0,
				share_container.getHeight());
		EasingInterpolator interpolator = new EasingInterpolator(EasingType.Type.OUT);
		animation.setInterpolator(interpolator);
		animation.setDuration(500);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls the superclass directly, because calling finish() here would start the
				// slide-out again instead of closing.
				ShareActivity.super.finish();
			}
		});
		share_container.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiLifecycleHelper.onDestroy();
		instance = null;
	}

	/**
	 * 通过新浪微博分享
	 */
	private void shareViaWeibo() {

		// Reached from a Weibo tap with a valid token or from WeiboAuthCallback after
		// authorization succeeds. App and room shares go through ShareHelper, image and link
		// shares open the edit dialog in mode 1, and any type other than 5 to 8 does nothing.
		switch (shareType) {

		/** 分享app **/
		case 5:
			ShareHelper.shareAppWithHelper(this,
					"SINAWB", "",
					road_ids);
			break;

		/** 分享图片 **/
		case 6: {
			ShareContent content = new ShareContent();
			content.type = 6;
			content.bitmap = shareBitmap;
			ShareRewardHelper.setShareType(6);
			DialogHelper.showShareEditDialog(this, content, 1);
			// Reports tag image shares as "sdj_image" and link shares as "dmlink" here and in
			// every other branch.
			ShareReporter.report("", "sdj_image", "SINAWB", "", road_ids);

			break;
		}

		/** 分享链接 **/
		case 7: {
			// Type 7 requires a GarvolioLinkShareObj payload; any other Serializable makes this
			// cast throw ClassCastException.
			GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;

			ShareContent content = new ShareContent();
			content.type = 7;
			content.title = linkShareObj.title;
			content.desc = linkShareObj.text;
			content.imageUrl = linkShareObj.imageUrl;
			// 相对路径的图片地址补全前缀
			if (!TextUtils.isEmpty(content.imageUrl)
					&& !content.imageUrl.startsWith("http")) {
				// Relative image paths get the image prefix, so "img/a.png" becomes the prefix
				// followed by "img/a.png"; any value starting with "http", including "https", is
				// kept as it is.
				content.imageUrl = RT.getImagePrefix().concat(content.imageUrl);
			}
			content.targetUrl = linkShareObj.link;
			ShareRewardHelper.setShareType(7);
			DialogHelper.showShareEditDialog(this, content, 1);
			ShareReporter.report("", "dmlink", "SINAWB", "", road_ids);

			break;
		}
		/** 分享直播间 **/
		case 8:
			ShareHelper.shareRoomWithImagePrefix(this, (RoomModel) shareData,
					"SINAWB", "",
					road_ids);

			break;
		}

	}

	/**
	 * 通过Facebook分享
	 */
	private void shareViaFacebook() {

		// Reached directly from onItemClick when a user or open session exists, or from the
		// LoginButton callback once a user arrives; unmatched types do nothing.
		switch (shareType) {

		/** 分享app **/
		case 5:
			ShareHelper.shareAppViaBridge(this, "FACEBOOK",
					"", road_ids);

			break;

		/** 分享图片 **/
		case 6: {
			DLOG.log();
			ShareContent content = new ShareContent();
			content.type = 6;
			content.bitmap = shareBitmap;
			ShareRewardHelper.setShareType(6);
			FacebookShare.shareImage(this, content);
			ShareReporter.report("", "sdj_image", "FACEBOOK", "", road_ids);

			break;
		}

		/** 分享链接 **/
		case 7: {
			GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;

			ShareContent content = new ShareContent();
			content.type = 7;
			content.title = linkShareObj.title;
			content.desc = linkShareObj.text;
			content.imageUrl = linkShareObj.imageUrl;
			// The link's image URL is passed exactly as stored, without the prefixing done in
			// shareViaWeibo.
			content.targetUrl = linkShareObj.link;
			ShareRewardHelper.setShareType(7);
			FacebookShare.publishStory(this, content);
			ShareReporter.report("", "dmlink", "FACEBOOK", "", road_ids);

			break;
		}
		/** 分享直播间 **/
		case 8:
			ShareHelper.shareRoomViaBridge(this, (RoomModel) shareData,
					"FACEBOOK", "", road_ids);

			break;
		}
	}

	/**
	 * 微博认证授权回调类
	 */
	class WeiboAuthCallback implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid token is stored, confirmed with a toast and followed by the share; an
			// invalid one shows only a failure toast.
			accessToken = Oauth2AccessToken.parseAccessToken(values);

			if (accessToken.isSessionValid()) {
				AccessTokenStore.writeAccessToken(ShareActivity.this, accessToken);
				DelayedToast.showToastDelayed(RT
						.getString(R.string.share_auth_success));
				shareViaWeibo();
			} else {
				String code = values.getString("code");
				String message = RT.getString(R.string.share_auth_failure);
				if (!TextUtils.isEmpty(code)) {
					// For a code value X, the toast is the failure text, a newline, then "Obtained
					// the code: X".
					message = message + "\nObtained the code: " + code;
				}

				DelayedToast.showToastDelayed(message);
			}

		}

		@Override
		public void onCancel() {
			// Cancelling only shows a toast; nothing is shared.
			DelayedToast.showToastDelayed(RT
					.getString(R.string.share_auth_cancel));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			String message = "Auth exception : " + e.getMessage();
			// An authorization exception shows nothing to the user.
			DLOG.log();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The model comes from the adapter's current list, so its id reflects the entries actually
		// shown.
		SharePlatformModel platModel = platformAdapter.getItem(position);

		String idMessage = "onItemClick:platModel.id:" + platModel.id;
		DLOG.log();
		String nameMessage = "onItemClick:platModel.name:" + platModel.title;
		DLOG.log();
		// With no network it shows a retry toast and returns before any share or any change to the
		// reward share type.
		if (!NetworkHelper.isNetworkAvailable(this)) {
			DelayedToast.showToastDelayed(RT
					.getString(R.string.global_nonet_retry));
			return;
		}
		if (!(shareData instanceof RoomModel)) {
			// Non-room payloads reset the reward share type to -1 first, and the image and link
			// branches then set 6 or 7; a room payload keeps whatever type was set before.
			ShareRewardHelper.setShareType(-1);
		} else {
			String imageMessage = "model.image:" + ((RoomModel) shareData).image;
			DLOG.log();
		}

		switch (platformAdapter.getItem(position).id) {

		// Facebook
		case 1: {
			// The action is set before the login check, so if login starts, the user callback will
			// resume the share.
			pendingAction = PendingAction.POST_STATUS_UPDATE;
			String userMessage = "mFacebookUser:" + this.facebookUser;
			DLOG.log();
			if (this.facebookUser != null
					|| (sessionTracker != null
							&& sessionTracker.getOpenSession() != null)) {
				shareViaFacebook();
			} else {
				// Starts the LoginButton's login flow; the share then continues in
				// onUserInfoFetched.
				loginButton.performClick();
			}
			break;
		}

		// 微信朋友圈
		case 2:
			// Each platform has its own switch on shareType, and a type outside 5 to 8 does
			// nothing.
			switch (shareType) {

			case 5:
				ShareHelper.shareAppToSession(this, "PYQ",
						String.valueOf(WXShareHelper.checkApiStatus()),
						road_ids);
				break;

			/** 分享图片 **/
			case 6: {
				String apiStatus = String.valueOf(WXShareHelper.checkApiStatus());
				// getInstance(this) is called and its result discarded; the share goes through the
				// static shareImage with argument 1 here and 0 in the id 3 branch.
				WXShareHelper.getInstance(this);
				WXShareHelper.shareImage(shareBitmap, 1);
				DLOG.log();
				ShareRewardHelper.setShareType(6);
				ShareReporter.report("", "sdj_image", "PYQ", apiStatus, road_ids);
				break;
			}

			/** 分享链接 **/
			case 7: {
				GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;
				String apiStatus = String.valueOf(WXShareHelper.checkApiStatus());
				ShareContent content = new ShareContent();
				content.type = 7;
				content.title = linkShareObj.title;
				content.desc = linkShareObj.text;
				content.imageUrl = linkShareObj.imageUrl;
				content.targetUrl = linkShareObj.link;
				ShareRewardHelper.setShareType(7);
				// Passes 1 as the last argument here, while the id 3 branch passes 0 for the same
				// link content.
				WXShareHelper.getInstance(this).share(this, content, 1);
				ShareReporter.report("", "dmlink", "PYQ", apiStatus, road_ids);
				break;
			}

			case 8:
				ShareHelper.shareRoomToSession(this, (RoomModel) shareData,
						"PYQ",
						String.valueOf(WXShareHelper.checkApiStatus()),
						road_ids);
				break;
			}

			break;

		// 微信好友
		case 3:
			switch (shareType) {
			case 5:
				ShareHelper.shareAppToTimeline(this, "WX",
						String.valueOf(WXShareHelper.checkApiStatus()),
						road_ids);
				break;

			/** 分享图片 **/
			case 6: {
				String apiStatus = String.valueOf(WXShareHelper.checkApiStatus());
				WXShareHelper.getInstance(this);
				WXShareHelper.shareImage(shareBitmap, 0);
				DLOG.log();
				ShareRewardHelper.setShareType(6);
				ShareReporter.report("", "sdj_image", "WX", apiStatus, road_ids);
				break;
			}

			/** 分享链接 **/
			case 7: {
				GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;
				String apiStatus = String.valueOf(WXShareHelper.checkApiStatus());
				ShareContent content = new ShareContent();
				content.type = 7;
				content.title = linkShareObj.title;
				content.desc = linkShareObj.text;
				content.imageUrl = linkShareObj.imageUrl;
				content.targetUrl = linkShareObj.link;
				ShareRewardHelper.setShareType(7);
				WXShareHelper.getInstance(this).share(this, content, 0);
				ShareReporter.report("", "dmlink", "WX", apiStatus, road_ids);
				break;
			}
			case 8:
				ShareHelper.shareRoomToTimeline(this, (RoomModel) shareData,
						"WX",
						String.valueOf(WXShareHelper.checkApiStatus()),
						road_ids);
				break;
			}

			break;

		// 新浪微博
		case 4:
			// With a valid token it shares now; otherwise authorize() runs and WeiboAuthCallback
			// shares only if the new token is valid.
			if (accessToken.isSessionValid()) {
				DLOG.log();
				shareViaWeibo();
			} else {
				DLOG.log();
				ssoHandler.authorize(new WeiboAuthCallback());
			}

			break;

		// QQ好友
		case 6:
			switch (shareType) {
			// The channel code "QQ" goes to every report, and an empty string takes the place of
			// the API-status argument.
			case 5:
				ShareHelper.shareAppViaChannel(this, "QQ",
						"", road_ids);
				break;

			/** 分享图片 **/
			case 6:
				ShareHelper.shareUpgradeViaChannel(this, shareBitmap,
						"QQ", "", road_ids);
				break;

			/** 分享链接 **/
			case 7: {
				GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;
				ShareContent content = new ShareContent();
				content.type = 7;
				content.title = linkShareObj.title;
				content.desc = linkShareObj.text;
				content.imageUrl = linkShareObj.imageUrl;
				content.targetUrl = linkShareObj.link;
				ShareRewardHelper.setShareType(7);
				// QQ link shares go through QqLoginShare rather than ShareHelper.
				LogicManager.getInstance().getQqLoginShare()
						.shareToQqClient(this, content);
				ShareReporter.report("", "dmlink", "QQ", "", road_ids);
				break;
			}
			case 8:
				ShareHelper.shareRoomViaChannel(this, (RoomModel) shareData,
						"QQ", "", road_ids);
				break;
			}
			break;
		// QQ空间
		case 5:
			switch (shareType) {
			case 5:
				// The channel code "QZONE,QQWB" is used for every share type of this entry.
				ShareHelper.shareAppToFavorite(this, "QZONE,QQWB",
						"", road_ids);
				break;

			/** 分享图片 **/
			case 6:
				ShareHelper.shareUpgradeToSession(this, shareBitmap,
						"QZONE,QQWB", "", road_ids);
				break;

			/** 分享链接 **/
			case 7: {
				GarvolioLinkShareObj linkShareObj = (GarvolioLinkShareObj) shareData;

				ShareContent content = new ShareContent();
				content.type = 7;
				content.title = linkShareObj.title;
				content.desc = linkShareObj.text;
				content.imageUrl = linkShareObj.imageUrl;
				content.targetUrl = linkShareObj.link;
				ShareRewardHelper.setShareType(7);
				// Opens the share edit dialog in mode 2, whereas Weibo link shares use mode 1.
				DialogHelper.showShareEditDialog(this, content, 2);
				ShareReporter.report("", "dmlink", "QZONE,QQWB", "", road_ids);
				break;
			}
			case 8:
				ShareHelper.shareRoomToFavorite(this, (RoomModel) shareData,
						"QZONE,QQWB", "", road_ids);
				break;
			}

			break;
		}

	}
}
