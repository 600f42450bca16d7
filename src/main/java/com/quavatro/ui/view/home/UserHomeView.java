/*
 * Shows the user's profile page and keeps it in step with account events. onInit() inflates the
 * layout, finds the sub-views, sets their visibility from the view parameter and the login state,
 * and registers message listeners that onDetachedFromWindow() removes again. enter() refreshes
 * login state, gold, relation counts and, when needed, the user record. A fetched user is cached
 * in AccountManager and on disk, then pushed into the sub-views by bindUser(). Login, logout,
 * charge, portrait and edit messages rerun those steps, and scrolling fades in the title bar.
 */
package com.quavatro.ui.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.logic.relation.VipLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.user.UserMoneyParser;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.user.UserMoneyModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.UserCacheUtil;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.ui.view.user.UserHomeGifts;
import com.quavatro.ui.view.user.UserHomeHeadView;
import com.quavatro.ui.view.user.UserHomeLevelView;
import com.quavatro.ui.view.user.UserHomePhotoAlbum;
import com.quavatro.ui.view.user.UserHomeTitleView;
import com.quavatro.ui.widget.ScrollViewWithScrollListener;

/**
 * 个人中心
 */
public class UserHomeView extends NavPage implements View.OnClickListener, ScrollViewWithScrollListener.ScrollListener {

	/**
	 * Set only by an enter() made while logged in; until then each enter() retries the first bind
	 * and fetch.
	 */
	private boolean hasLoaded = false;
    private ScrollViewWithScrollListener scrollContainer;
    private UserHomeTitleView titleBar;
    private UserHomeHeadView headView;
    private UserHomeLevelView levelView;
    private UserHomePhotoAlbum photoAlbum;
    private UserHomeGifts giftsView;
    private View chargeView;
    private TextView wealthText;
    private View settingsView;
    private Button logoutButton;

	public UserHomeView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		inflateLayout(R.layout.user_home);
		
        scrollContainer = (ScrollViewWithScrollListener) findViewById(R.id.user_container);
        scrollContainer.setScrollListener(this);
        
        titleBar = (UserHomeTitleView) findViewById(R.id.userhome_title_bar);
		// The title bar's back and edit buttons report to onClick(), which forwards them to the
		// matching head-view buttons.
		titleBar.setOnButtonClickListener(this);
		titleBar.setEditImageResource(R.drawable.home_edit);

		headView = (UserHomeHeadView) findViewById(R.id.user_head);
        levelView = (UserHomeLevelView) findViewById(R.id.user_level);
        
        photoAlbum = (UserHomePhotoAlbum) findViewById(R.id.user_photoalbum);
		photoAlbum.setOnClickListener(this);
		
		giftsView = (UserHomeGifts) findViewById(R.id.goto_mygifts);
		giftsView.setOnClickListener(this);
		
		chargeView = findViewById(R.id.goto_charge);
		chargeView.setOnClickListener(this);
		wealthText = (TextView) findViewById(R.id.txt_wealth);
		
		settingsView = findViewById(R.id.goto_settings);
		settingsView.setOnClickListener(this);
		
		logoutButton = (Button) findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
		
		// When isViewingSelf() is true (the flag HomeContainerView passes), this hides the back
		// button, the settings entry, the logout button and the new-follow hint; otherwise all of
		// them show.
		if (isViewingSelf()) {
			headView.setNewFollowHintVisible(false);
			titleBar.setBackVisible(false);
			settingsView.setVisibility(View.GONE);
			logoutButton.setVisibility(View.GONE);
		} else {
			headView.setNewFollowHintVisible(true);
			titleBar.setBackVisible(true);
			settingsView.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
		}
		
		// This runs after the visibility block above and may hide the logout button again when no
		// one is logged in.
		updateLoginState(AccountManager.getInstance().isLoggedIn());
		
		// Each register here is matched by an unregister in onDetachedFromWindow(), so a listener
		// added to one list must be added to the other.
		MessageDispatcher.getInstance().register(1006, userInfoUpdateListener);
		MessageDispatcher.getInstance().register(1001, loginListener);
		headView.registerListeners();
		photoAlbum.registerListeners();
		MessageDispatcher.getInstance().register(1002,
				logoutListener);
		MessageDispatcher.getInstance().register(3022, chargeListener);
		
		MessageDispatcher.getInstance().register(2080, loginCompleteListener);
		MessageDispatcher.getInstance().register(2081, portraitListener);
		MessageDispatcher.getInstance().register(80073, imageEditListener);
	}

	/**
	 * True only when a view parameter with non-null data exists and the data's text parses as
	 * true, ignoring case; a Boolean true or the string "TRUE" both pass, and anything else gives
	 * false.
	 */
	private boolean isViewingSelf() {
		return (this.getViewParam() != null && this.getViewParam().data != null) &&
				Boolean.parseBoolean(this.getViewParam().data.toString());
	}
    
    private void updateLoginState(boolean isLogin) {
    	String message = "setIsLogin:userid:" + AccountManager.getInstance().currentUserId() + "isLogin:" + isLogin;
    	DLOG.log();
    	// An empty current user id forces the logged-out path even when the caller passed true.
    	if (TextUtils.isEmpty(AccountManager.getInstance().currentUserId())) {
    		isLogin = false;
    	}
    	
    	headView.setLoggedIn(isLogin);
		levelView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
		photoAlbum.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // The logout button shows only when logged in and not viewing self.
        logoutButton.setVisibility(isViewingSelf() ? 
        		View.GONE : (isLogin ? View.VISIBLE : View.GONE));
		
		// Logging out resets what the page showed: photos and gifts are cleared, gold shows 0 and
		// the relation counts are reset.
		if (!isLogin) {
			photoAlbum.clearPhotos();
			giftsView.clearGifts();
			showWealth(0);
			headView.resetCounts();
		}
	}

	@Override
    public final void enter() {
		super.enter();
        // Gold is fetched on every entry while logged in, and the result lands in moneyListener.
        if (AccountManager.getInstance().isLoggedIn())
            UserInfoLogic.getUserMoney(moneyListener);
        DLOG.log();
        updateLoginState(AccountManager.getInstance().isLoggedIn());
        String userId = AccountManager.getInstance().currentUserId();
        // The id must be numeric text, because Integer.parseInt turns it into the int the relation
        // request takes.
        if (!TextUtils.isEmpty(userId)) {
			headView.requestNumRelations(Integer.parseInt(userId));
		}
        
        // This only warns; the requests above and below are still issued without a network.
        if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
            DelayedToast.showToastDelayed(RT.getString(R.string.network_no_avaliable));
        }
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        String user = String.valueOf(AccountManager.getInstance().getCachedUser());
        String userId2 = AccountManager.getInstance().currentUserId();
        DLOG.log();
        // The first logged-in entry binds the cached user at once, so the page shows data before
        // requestUserInfo() returns. Later entries fetch only when logged in while the cache holds
        // no user.
        if (!hasLoaded){
            boolean checkLoginStatus = AccountManager.getInstance().isLoggedIn();
            if (checkLoginStatus) {
				bindUser(AccountManager.getInstance().getCachedUser(), true);
				requestUserInfo();
                hasLoaded = true;
            }
        } else {
            if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCachedUser() == null) {
            	if(!TextUtils.isEmpty(AccountManager.getInstance().currentUserId())){
            		requestUserInfo();
            	}
            }
        } 
        // Queues a relayout on the message queue so that it runs after the current bindings have
        // been applied.
        postDelayed(new Runnable() {
			
			@Override
			public void run() {
				requestLayout();
			}
		}, 0);

        this.shown = false;
    }
	
	/**
	 * One shared callback; its isRequesting flag is what requestUserInfo() checks to avoid
	 * overlapping fetches.
	 */
	private UserInfoRequest userInfoRequest = new UserInfoRequest(new UserParser());
    /**
     * 请求用户信息
     */
    final class UserInfoRequest extends ParsedCallback<UserModel>{
        protected boolean isRequesting = false;
        public UserInfoRequest(UserParser parser) {
            super(parser);
        }

        @Override
        public void onStart() {
            this.isRequesting = true;
        }

        /**
         * On failure the fetch is retried once with a fresh callback. That callback sets this
         * instance's isRequesting, so the guard keeps holding during the retry. If the retry also
         * fails, it only clears the flag and tries nothing more.
         */
        @Override
        public void onError(int errcode, String errmsg, int data) {
            DLOG.log();
            this.isRequesting = false;
            
            UserInfoLogic.getUserInfo(AccountManager.getInstance().currentUserId(),
            		new ParsedCallback<UserModel>(new UserParser()) {
						
						@Override
						public void onStart() {
							UserInfoRequest.this.isRequesting = true;
						}
						
						@Override
						public void onSuccess(UserModel user, int ins_seq) {
				            UserInfoRequest.this.isRequesting = false;
			                DLOG.log();
			                // This handles the result the same way as onSuccess below: it caches
			                // the user, saves it to the file for user.id and binds it without the
			                // my-photo flag.
			                if (user != null) {
								AccountManager.getInstance().setCachedUser(user);
								UserCacheUtil.saveUser(UserCacheUtil.getCachePath(String.valueOf(user.id)), user);
								bindUser(user, false);
			                };
						}

						@Override
						public void onError(int errcode, String errmsg, int data) {
							DLOG.log();
				            UserInfoRequest.this.isRequesting = false;
						}
					});
        }

        @Override
        public void onSuccess(UserModel user, int ins_seq) {
            this.isRequesting = false;
            DLOG.log();
            // A null user is dropped. Otherwise the cache is updated before bindUser(), so later
            // reads of getCachedUser() see the new record.
            if (user != null) {
				AccountManager.getInstance().setCachedUser(user);
				UserCacheUtil.saveUser(UserCacheUtil.getCachePath(String.valueOf(user.id)), user);
				bindUser(user, false);
            };
        }
    };

    /**
     * 请求用户信息，正在请求或未登录时不请求
     */
    private void requestUserInfo() {
        boolean requesting = this.userInfoRequest.isRequesting;
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        String message = "requestUserInfo:isRequestingUserInfo:" + requesting + "" + isLogin + ""
                + AccountManager.getInstance().currentUserId();
        DLOG.log();
        // The fetch is skipped while one is in flight, when logged out, or when the current id is
        // empty. Repeated calls during a fetch therefore start no second one.
        if (!this.userInfoRequest.isRequesting) {
            if (AccountManager.getInstance().isLoggedIn()) {
                if (!TextUtils.isEmpty(AccountManager.getInstance().currentUserId())) {
                    UserInfoLogic.getUserInfo(AccountManager.getInstance().currentUserId(), this.userInfoRequest);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Removes the seven dispatcher listeners that onInit() registered, plus the head view's
    	// and the album's own listeners.
    	MessageDispatcher.getInstance().unregister(1006, userInfoUpdateListener);
		MessageDispatcher.getInstance().unregister(1001, loginListener);
		headView.unregisterListeners();
		photoAlbum.unregisterListeners();;
		MessageDispatcher.getInstance().unregister(
				1002,
				logoutListener);
		MessageDispatcher.getInstance().unregister(3022, chargeListener);
		MessageDispatcher.getInstance().unregister(2080, loginCompleteListener);
		MessageDispatcher.getInstance().unregister(2081, portraitListener);
		MessageDispatcher.getInstance().unregister(80073, imageEditListener);
    }
    
    private MessageCallback imageEditListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int data, Object dataobj) {
    		// After an image edit message, the user record is fetched again, but only while logged
    		// in.
    		if (AccountManager.getInstance().isLoggedIn()) {
				requestUserInfo();
			}
    	}
    };
    /**
     * 更新头像
     */
    private MessageCallback portraitListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
    		DLOG.log();
    		// The portrait text is String.valueOf(dataobj), so a null payload becomes the text
    		// "null".
    		headView.setPortrait(String.valueOf(dataobj), false);
        }
    };
    /**
     * 设置用户信息显示
     */
    private MessageCallback loginCompleteListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
    		DLOG.log();
    		 // Only success messages act, and arg2 chooses the path. A value of 0 binds the cached
    		 // user, or fetches when none is cached; 1 always fetches. Both run one second later,
    		 // and other values do nothing.
    		 if (errcode == 0) {
                 switch (arg2) {
                 case 0:
                     postDelayed(new Runnable() {
                         
                         @Override
                         public void run() {
                             if (AccountManager.getInstance().getCachedUser() != null) {
                                 bindUser(AccountManager.getInstance().getCachedUser(), true);
                             } else {
                                 requestUserInfo();
                             }
                         }
                     }, 1000);
                     break;
                 case 1:
                     postDelayed(new Runnable() {
                         
                         @Override
                         public void run() {
                             requestUserInfo();
                         }
                     }, 1000);
                     break;
                 default:
                     break;
                 }
             }
    	}
    };
    private MessageCallback userInfoUpdateListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
        	DLOG.log();
        	// Rebinds from the AccountManager cache; bindUser() ignores the call when that cache
        	// is null or the account is logged out.
        	bindUser(AccountManager.getInstance().getCachedUser(), true);
        }
    };
    private MessageCallback chargeListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
    		String message = "chargeListener:what:" + msg_type + "arg1:" + errcode + "arg2:" + arg2 + "dataobj:" + dataobj;
    		DLOG.log();
            // After a charge message, gold and the user record are refreshed when logged in.
            if (AccountManager.getInstance().isLoggedIn()) {
                UserInfoLogic.getUserMoney(moneyListener);
                requestUserInfo();
            }
        }
    };
    
    private ParsedCallback<UserMoneyModel> moneyListener = new ParsedCallback<UserMoneyModel>(new UserMoneyParser()) {
        @Override
        public void onStart() {
            
        }
        @Override
        public void onSuccess(UserMoneyModel moneyModel, int ins_seq) {
            DLOG.log();
            // A null model or an error leaves the gold text as it was.
            if(moneyModel != null)
                showWealth(moneyModel.own_gold);
        }
        @Override
        public void onError(int errcode, String errmsg, int data) {
            DLOG.log();
        }
    };
    /**
     * 显示个人拥有的金币数
     */
    private void showWealth(int gold) {
        String txt = RT.getString(R.string.userhome_wealth_prefix);
        txt = txt + "(" + String.valueOf(gold) + ")";
        // Only the bracketed count is coloured. For gold 150 the text ends in "(150)", and the
        // start index is the length minus (1 + 3 + 1), which is the length minus 5, so the span
        // covers exactly those five characters.
        CommonUtil.setColoredText(getContext(), wealthText, txt, txt.length() - (1 + String.valueOf(gold).length() + 1), txt.length(), getResources().getColor(R.color.userinfo_money), false, 16);
    }
	
	private void bindUser(UserModel user, boolean bindMyPhoto){
        String message = "setData:user:" + user + "isLogin:" + AccountManager.getInstance().isLoggedIn();
        DLOG.log();
        // Nothing happens unless the user is non-null and the account is logged in. bindMyPhoto
        // goes to headView.setData, album and gifts receive user.id, and every bind also starts a
        // gold fetch.
        if(user != null && AccountManager.getInstance().isLoggedIn()){
        	titleBar.setTitle(AppHelper.getNickNameOrDefault(user.nick_name, user.user_id));
        	headView.setData(user, bindMyPhoto);
        	levelView.bindUser(user);
            photoAlbum.setUserId(user.id);
            giftsView.setUid(user.id);
            if(AccountManager.getInstance().isLoggedIn())UserInfoLogic.getUserMoney(moneyListener);
        };
    }
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.user_photoalbum:
		    // Opening photos needs a cached user and a numeric current id for Integer.parseInt.
		    // After navigating, the album reloads if it shows a placeholder slot.
		    if(AccountManager.getInstance().getCachedUser() != null){
		        Navigator.openUserPhotos((BaseActivity)getContext(), Integer.parseInt(AccountManager.getInstance().currentUserId()),
                        AppHelper.getNickNameOrDefault(AccountManager.getInstance().getCachedUser().nick_name, AccountManager.getInstance().getCachedUser().user_id), false);			
            	photoAlbum.reloadIfPlaceholderSlot();
		    }
		    break;
		case R.id.goto_mygifts:
            // requireLogin gates gifts and charge; when it returns false, nothing opens.
            if(AccountManager.getInstance().requireLogin(getContext()))
                Navigator.openGiftPanel((BaseActivity)getContext(),Integer.parseInt(AccountManager.getInstance().currentUserId()));
			break;
		case R.id.goto_charge:
		    ClogReporter.getInstance().reportSdjCharge1("");
            if(AccountManager.getInstance().requireLogin(getContext()))
                Navigator.openDmCharge(getContext());
			break;
		case R.id.goto_settings:
		    Navigator.openUserSetting((BaseActivity)getContext());
			break;
		case R.id.btn_logout:
			// Logs out, then deletes the cached user file at the path built from the current user
			// id.
			AccountManager.getInstance().logout();
			AppHelper.deleteFile(UserCacheUtil.getCachePath(AccountManager.getInstance().currentUserId()));
			break;
		case R.id.userhome_back:
			headView.backButton.performClick();
			break;
		case R.id.userhome_img_edit_or_more:
			headView.editOrMoreButton.performClick();
			break;
		default:
			break;
		}
		
	}

    /**
     * 接收登录消息，更新登录状态并请求用户信息
     */
    private MessageCallback loginListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
    		String obj = String.valueOf(dataobj);
     		String message = "logInListener:errorCode:" + errcode + "arg2:" + arg2 + ":dataobj:" + obj + ":isLogin:" + AccountManager.getInstance().isLoggedIn();
     		DLOG.log();
    		// On success this runs VIP auth, reapplies the login state and then fetches the user
    		// record; failures are only logged.
    		if (errcode == 0) {
    			VipLogic.vipMemberAuth();
    			updateLoginState(AccountManager.getInstance().isLoggedIn());
    			requestUserInfo();
    		}
        }
    };

    
    /**
     * 监听账户注销消息，同步更改界面未登录状态
     */
    private MessageCallback logoutListener = new MessageCallback(){
    	@Override
    	public void onMessage(int msg_type, int errcode, int arg2, Object dataobj) {
    		String obj = String.valueOf(dataobj);
    		String message = "loginOutListener:errorCode:" + errcode + "arg2:" + arg2 + ":dataobj:" + obj + ":isLogin:" + AccountManager.getInstance().isLoggedIn();
    		DLOG.log();
    		
    		//清除缓存的用户
    		AccountManager.getInstance().setCachedUser(null);
    		
    		//更新界面
    		updateLoginState(AccountManager.getInstance().isLoggedIn());
    	}
    };

	@Override
	public final void onScrolled(int scrollY) {
		// The title bar shows once scrollY minus the name container's top reaches titleTop, and
		// hides otherwise.
		if(scrollY - headView.usernameAgeContainer.getTop() >= titleBar.titleTop){
			titleBar.setVisibility(View.VISIBLE);
			// Alpha is 2.55 times the distance past that point, divided by 3 and capped at 230.
			// For example, 90 px past gives 76, and from about 271 px on the cap holds.
			int alpha = (int) (2.55 * (scrollY - headView.usernameAgeContainer.getTop() - titleBar.titleTop) / 3.0);
			
			if(alpha > 230)alpha = 230;
			titleBar.setBarAlpha(alpha);
		}else{
			titleBar.setVisibility(View.INVISIBLE);
		}
	}
}
