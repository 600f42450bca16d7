/*
 * Runs the login screen. It lays out the form, shows one of two sets of third-party login rows
 * depending on locale, and starts either an account/password login or a platform login through
 * Facebook, Weibo, QQ or wx. Each platform path shows a waiting dialog through
 * loginListener.onEvent, registers loginListener for message 1001 and stores its path in the
 * static loginType; the account path hands loginListener to AccountLogic.login instead. When
 * loginListener.onMessage runs, it branches on the result code and loginType. Account logins
 * finish the activity at once. Platform logins first fetch the platform profile and push name,
 * picture and gender through thirdPlatInfoListener, which merges the reply into the cached user
 * and then finishes the activity; a failure after the platform step logs the account out.
 */
package com.quavatro.ui.view.login;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.quavatro.R;
import com.quavatro.core.analytics.EventTracker;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.SdkHelper;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.share2.LogicManager;
import com.quavatro.core.logic.relation.AccountLogic;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.logic.relation.VipLogic;
import com.quavatro.core.logic.weibo.AccessTokenStore;
import com.quavatro.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.user.UserParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.event.SimpleCallback;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.PvLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.infrastructure.util.connection.SilentNetworkCallback;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.view.login.dialog.FindPasswordDialog;
import com.quavatro.ui.widget.DMEditText;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * The view is its own click listener. onClick dispatches on the clicked view's id, so a clickable
 * child set up in onInit reacts only if it has a matching case there.
 */
public class LoginView extends SwipeNavPage  implements View.OnClickListener
{
    private View titleBar;
    private View bottomLine;

    private ImageButton backButton;
    private TextView titleText;

    private View contentLayout;

    private DMEditText accountInput;
    private DMEditText passwdInput;
    private NextStepCell nextStepButton;

    private View registerAccount;
    private View findPassword;

    private View qqLogin;
    private View sinaLogin;
    private View wxLogin;
    /**
     * Starts from the locale in onInit, but every updateThirdPartyVisibility call overwrites it,
     * so a logo click can flip it. onClick uses it to pick the registration mode, and
     * showThirdPartyLogins uses it to decide which row to restore.
     */
    boolean isInChina = true;
    private View thirdPartyContainer;
    private View spaceThirdLogin;
    private View foreignLoginContainer;
    private View otherLoginTypes;

    private ImageView logoImage;
    
    private View facebookLoginView;
    private LoginButton facebookButton;

    /**
     * Static, so it is shared by every instance. Each login path sets it, and loginListener,
     * thirdPlatInfoListener and the failure analytics read it to choose a branch. Any value other
     * than the four platform strings, including the initial empty string and the email and
     * phonenum types, takes the account branches.
     */
    public static String loginType = "";
    /**
     * Static so that bgDestroyedListener can reach it. It is set in onInit and cleared in
     * onDetachedFromWindow, which is why it is null-checked before use.
     */
    public static View loginContainer;
    
    /**
     * Full display height in pixels, read once in onInit; onSizeChanged compares the view height
     * with it to tell whether the soft keyboard is taking up space.
     */
    private int screenHeight = 0;
    
    /**
     * Set when the Facebook entry is pressed before any user has been fetched, so that a fetch
     * arriving later starts the login instead of only being cached.
     */
    private boolean facebookLoginRequested = false;
	/**
	 * Latest user reported by the Facebook button, possibly null; the Facebook success branch of
	 * loginListener reads it for name, picture and gender.
	 */
	private GraphUser facebookUser = null;
    
    public LoginView(Context context)
    {
        super(context);
    }

    @Override
    public void onInit()
    {
        super.onInit();
        // Must run before any findViewById call below, since every lookup reads from this inflated
        // layout.
        inflateLayout(R.layout.login);
        
        // The height comes from the hosting Activity's window manager, so the context must be an
        // Activity; the same cast recurs across the class.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        loginContainer = findViewById(R.id.login_container);

        titleBar = findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent_color));

        bottomLine = findViewById(R.id.bottomline);
        bottomLine.setVisibility(INVISIBLE);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title);

        contentLayout = findViewById(R.id.contentlayout);

        accountInput = (DMEditText) findViewById(R.id.account);
        accountInput.enableClear();
        
        passwdInput = (DMEditText) findViewById(R.id.passwd);
        passwdInput.enableClear();

        nextStepButton = (NextStepCell) findViewById(R.id.login);
        // The login button starts with no icon and is hidden further down until both fields have
        // text.
        nextStepButton.clearIcon();
        nextStepButton.setOnClickListener(this);

        qqLogin = findViewById(R.id.qqlogin);
        qqLogin.setOnClickListener(this);

        sinaLogin = findViewById(R.id.sinalogin);
        sinaLogin.setOnClickListener(this);

        wxLogin = findViewById(R.id.wxlogin);
        wxLogin.setOnClickListener(this);


        registerAccount = findViewById(R.id.register_account);
        registerAccount.setOnClickListener(this);

        findPassword = findViewById(R.id.find_password);
        findPassword.setOnClickListener(this);
        
        // Each watcher also reads the other field, so both must be attached for the button to
        // follow edits to either field.
        accountInput.addTextChangedListener(accountWatcher);
        passwdInput.addTextChangedListener(passwdWatcher);
        
        logoImage = (ImageView) findViewById(R.id.img_logo);
        logoImage.setOnClickListener(this);
        // Starts hidden, so its click case can only run once something makes it visible.
        logoImage.setVisibility(View.GONE);
        
        facebookLoginView = findViewById(R.id.facebook_login);
        facebookLoginView.setOnClickListener(this);
        
        otherLoginTypes = findViewById(R.id.other_login_types);
        otherLoginTypes.setOnClickListener(this);
        
        foreignLoginContainer = findViewById(R.id.foreign_login_container);
        spaceThirdLogin = findViewById(R.id.space_thirdlogin);

        thirdPartyContainer = findViewById(R.id.the_third_party);
        thirdPartyContainer.setOnClickListener(this);
       
        facebookButton = (LoginButton) findViewById(R.id.login_button);
        // Every fetched user is cached, even null, but a login starts only when the user is
        // non-null and the entry was already pressed. A fetch that arrives without that press only
        // updates facebookUser.
        facebookButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			
			@Override
			public void onUserInfoFetched(GraphUser user) {
				
				String msg = "user:"+user;
				DLOG.debug();
				
				facebookUser = user;
				
				// only log in once the user has actually pressed the facebook login entry
				if (null!=user && facebookLoginRequested){
					
					msg = "user.getId():"+user.getId();
					DLOG.debug();
					
					loginWithFacebook(user);
				}
				

			}
		});
        
        // The locale decides which of the two login containers starts visible;
        // updateThirdPartyVisibility also stores the flag again.
        isInChina = AppHelper.isChineseLocale(getContext());
        updateThirdPartyVisibility(isInChina);
        
        String msg = "isInChina:"+AppHelper.isChineseLocale(getContext());
		DLOG.debug();
        
        // Hidden until the text watchers see a non-empty account and password.
        nextStepButton.setVisibility(View.GONE);
        
        msg = "getViewParam():"+getViewParam();
		DLOG.debug();
		
        // With a ViewParam whose shift flag is set, the keyboard opens on the account field 300 ms
        // after init; without a ViewParam nothing is scheduled.
        if (null!=getViewParam()){
        	
        	msg = "getViewParam().index:"+getViewParam().index;
    		DLOG.debug();
    		
    		if (getViewParam().shift) {
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						CommonUtil.showKeyboard(getContext(), accountInput);
						
					}
				}, 300);
			}
        }
        
        // Stays registered for message 2079 for the life of the view; onDetachedFromWindow removes
        // it.
        MessageDispatcher.getInstance().register(2079, bgDestroyedListener);
    }

	/**
	 * With no network it only shows a toast and starts nothing. Otherwise it saves the id under
	 * FacebookLoginUserId, shows the waiting dialog and registers loginListener before calling
	 * loginThirdPlatformJ. loginType is set so that loginListener takes the Facebook branch when
	 * its message arrives.
	 */
	private void loginWithFacebook(GraphUser user) {
		
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
			
			DelayedToast.showToastDelayed(RT.getString(R.string.login_network_failure));
		} else {
			
			PreferenceStore.getInstance().putString("FacebookLoginUserId", user.getId());
			PreferenceStore.getInstance().commit();
			
			loginListener.onEvent();
			MessageDispatcher.getInstance().register(1001, loginListener);
			
			loginType = "login_type_facebook";
			
			SdkHelper.getInstance().getSession().loginThirdPlatformJ(10, user.getId(), "");
		}
	}

	@Override
    public void resume()
    {
        super.resume();
        
        DLOG.debug();
        
        // Runs on every resume, not just the first, so the transparent background is applied again
        // after the page returns.
        AppHelper.setTransparentBackground((Activity)getContext());
       
    }

	/**
	 * The first sizing (oldh 0) and a zero height are ignored. A height within 100 px of the
	 * screen height counts as the keyboard being closed and brings the extra rows back; any shrink
	 * counts as it opening and hides them. On a 1920 px screen, h 1900 restores, and 1900 to 1100
	 * hides; growth to a height still more than 100 px short does neither.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		String msg = "h:"+h;
		DLOG.debug();
		
		// the soft keyboard changes the height: hide the extra logins while it is shown
		if (h!=0 && oldh!=0){
			
			msg = "h:"+h+" oldh:"+oldh+" mScreenHeight:"+screenHeight;
			DLOG.debug();
			
			if (h>=screenHeight - 100){
				// Posting with zero delay runs the visibility change after the current layout pass
				// rather than inside onSizeChanged; the trailing requestLayout is posted the same
				// way.
				postDelayed(new Runnable() {
		
					@Override
					public void run() {
						showThirdPartyLogins(true);
					}
		
				}, 0);
			}else if (h<oldh){
				postDelayed(new Runnable() {
		
					@Override
					public void run() {
						showThirdPartyLogins(false);
					}
		
				}, 0);
			}
			
			postDelayed(new Runnable() {
					
					@Override
					public void run() {
						requestLayout();
					}
			}, 0);
			
		}
		
		
	}

	/**
	 * Hiding removes both login containers and the register/find-password row; showing brings the
	 * row back and lets updateThirdPartyVisibility pick one container.
	 */
	private void showThirdPartyLogins(boolean show) {
		
		DLOG.debug();
		
		if (show) {
			
			findViewById(R.id.register_or_findpsw).setVisibility(View.VISIBLE);
			
			// Restoring goes through updateThirdPartyVisibility so that only the container
			// matching isInChina reappears, not both.
			updateThirdPartyVisibility(isInChina);

		} else {
			
			foreignLoginContainer.setVisibility(View.GONE);
			thirdPartyContainer.setVisibility(View.GONE);
			findViewById(R.id.register_or_findpsw).setVisibility(View.GONE);
			
			requestLayout();
		}
		

		requestLayout();
	}

	/**
	 * Stores the flag and shows exactly one container: the third-party row when true, the foreign
	 * row when false.
	 */
	private void updateThirdPartyVisibility(boolean isInChina){
		
		this.isInChina = isInChina;
		
		if (this.isInChina) {

			foreignLoginContainer.setVisibility(View.GONE);
			thirdPartyContainer.setVisibility(View.VISIBLE);
		} else {

			foreignLoginContainer.setVisibility(View.VISIBLE);
			thirdPartyContainer.setVisibility(View.GONE);
		}
		
		requestLayout();
	}
	@Override
	public void onStart() {
		super.onStart();
		titleText.setText(RT.getString(R.string.login_logindm));
	}

	/**
	 * Records a page view, then fills the form. With no ViewParam, or a type other than
	 * accountexists, the saved account is loaded. For accountexists the account field takes
	 * vp.data, which must be a String, and the saved account is skipped so it cannot overwrite
	 * that value.
	 */
	@Override
	public void enter()
	{
	    super.enter();
	    
        PvLogger.getInstance().record("03LG", "");

	    ViewParam vp = getViewParam();
        
        if (null==vp){
        	
        	showLoginButtons();
        	
        	loadSavedAccount();
        	
        }else if ("accountexists".equals(vp.type)){
        	
        	if (null!=accountInput)accountInput.setText((String)vp.data);
        	
        	showLoginButtons();
        }else{
        	showLoginButtons();
        	
        	loadSavedAccount();
        }
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Converts a 48 dp title bar to pixels, rounding by adding 0.5; at density 3.0 that gives
		// 144.
		int titleBarHeight = (int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5);
		
		// stretch the content to fill the space below the title bar
		if (contentLayout.getMeasuredHeight() < b - t - titleBarHeight){
			
			contentLayout.getLayoutParams().height = b - t  - titleBarHeight;
			contentLayout.setLayoutParams(contentLayout.getLayoutParams());
		}
			
	}

	@Override
    public void onClick(View view)
    {
    	String msg = "atom:"+SdkHelper.getInstance().getSession().getAtom();
		DLOG.debug();

        switch (view.getId())
        {
            // Hides the keyboard first, then sends back through the hosting BaseActivity 500 ms
            // later.
            case R.id.back:
            {
            	
            	TCAgent.onEvent(getContext(), "login_cancel");

                CommonUtil.hideKeyboard((Activity)getContext());

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity)getContext()).onBackPressed();
                    }
                }, 500);

                break;
            }
            // Passes the opposite of isInChina, so each click swaps the shown container. With true
            // the foreign row appears and the flag becomes false; the next click swaps back.
            case R.id.img_logo:{
            	
            	boolean show = true;
            	
            	if (isInChina){
            		
            		show = false;
            	}else{
            		
            		show = true;
            	}
            	
            	updateThirdPartyVisibility(show);       	
            	
            	break;
            }
            // If a user was already fetched, it logs in with that user at once. Otherwise it sets
            // the request flag and clicks the Facebook LoginButton, whose fetch callback in onInit
            // then calls loginWithFacebook.
            case R.id.facebook_login:{
            	
            	DLOG.debug();
            	
            	ConnectionManager.getInstance().handleRequest(1,new SilentNetworkCallback() {
					
					@Override
					public void onNetworkUsable() {
						
						if (null!=facebookUser){
							
			            	loginWithFacebook(facebookUser);
			
			            }else{
			            	
			            	facebookLoginRequested = true;
			            	
			            	facebookButton.performClick();
			            	
			            	
			            }
						
					}
				});
            	
                break;
            }
            case R.id.other_login_types:
            {
            	DLOG.debug();

                // The container and its spacer are toggled together, so they are always in the
                // same state after a click.
                if (thirdPartyContainer.getVisibility() == View.GONE)
                {
                	thirdPartyContainer.setVisibility(View.VISIBLE);
                	spaceThirdLogin.setVisibility(View.VISIBLE);
                } else{
                	thirdPartyContainer.setVisibility(View.GONE);
                	spaceThirdLogin.setVisibility(View.GONE);
                }
                
                requestLayout();
                
                break;
            }
            // Only logs. Having a click listener makes the container consume taps that land on it.
            case R.id.the_third_party:
            {
            	DLOG.debug();
            	
            	break;
            }
            case R.id.sinalogin:{
            	
            	// Each platform case checks the network first and returns with a toast before
            	// showing any dialog. It then shows the dialog and registers loginListener before
            	// the platform login starts.
            	if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.login_network_failure));
					return;
				} 
            	
            	PvLogger.getInstance().record("03WB", "");
        		
              	loginListener.onEvent();
                MessageDispatcher.getInstance().register(1001, loginListener);
                
            	LogicManager.getInstance().getWeiboShare().startSsoLogin((Activity)getContext());
            	
            	// loginType is set after the SSO call returns; loginListener reads it only once
            	// its message arrives.
            	loginType = "login_type_sina";
            	
            	break;
            }
            case R.id.qqlogin:{
            	
            	if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.login_network_failure));
					return;
				} 
            	
            	TCAgent.onEvent(getContext(), "login_qq");
            	
            	PvLogger.getInstance().record("03QQ", "");
        		
            	loginListener.onEvent();
                MessageDispatcher.getInstance().register(1001, loginListener);
                
            	LogicManager.getInstance().getQqLoginShare().login((Activity)getContext());
            	loginType = "login_type_qq";

            	break;
            }
            case R.id.wxlogin:{
            	
				if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {

                    DelayedToast.showToastDelayed(RT.getString(R.string.login_network_failure));
					return;
				} 
            	
              	// A missing wx app shows a tip and returns before the dialog is shown or
              	// loginListener is registered.
              	if (!LogicManager.getInstance().getWxLogin((Activity)getContext()).isWxInstalled()){
              		
              		DialogHelper.showWeixinTip(getContext(), RT.getString(R.string.share_fail_not_install_tip));
              		return ;
              	}
               
            	loginListener.onEvent();
                MessageDispatcher.getInstance().register(1001, loginListener);                 

            	DLOG.debug();
            	
            	LogicManager.getInstance().getWxLogin((Activity)getContext()).login();
            	
            	loginType = "login_type_wx";
            	
            	break;
            }
            case R.id.register_account:
            {   
            	ConnectionManager.getInstance().handleRequest(1,new SilentNetworkCallback() {
					
					@Override
					public void onNetworkUsable() {
						
		            	// The registration mode follows isInChina, so after a logo click it
		            	// follows the shown layout rather than the locale.
		            	if (isInChina){
		                    Navigator.openRegisterPreview((BaseActivity) getContext(), "REGISTER_PHONE");
		                }else{
		                    Navigator.openRegisterPreview((BaseActivity) getContext(), "REGISTER_EMAIL");
		                }
						
					}
				});
            	
                break;
            }
            case R.id.find_password:
            {
            	
            	ConnectionManager.getInstance().handleRequest(1,new SilentNetworkCallback() {
					
					@Override
					public void onNetworkUsable() {
						TCAgent.onEvent(getContext(), "forgot_pw");
						
		            	FindPasswordDialog findDialog = new FindPasswordDialog(getContext());
		                findDialog.show();

						
					}
				});

            	break;
            }
            case R.id.login:
            {
            	
            	// Inside the callback the network mode is checked again. Both inputs are trimmed,
            	// so a password made only of spaces reaches validation empty.
            	ConnectionManager.getInstance().handleRequest(1, new SilentNetworkCallback() {
					
					@Override
					public void onNetworkUsable() {
						
						if (Network.getNetworkMode() == Network.NetworkMode.NO_AVALIABLE_NETWORK) {

			                DelayedToast.showToastDelayed(RT.getString(R.string.login_network_failure));
							return;
						}
						
						TCAgent.onEvent(getContext(), "login");
						
						String userId = accountInput.getText().toString().trim();
						String userPass = passwdInput.getText().toString().trim();
						
						// -1 focuses the account field and -2 the password field, both with the
						// same toast; 0 starts the login; any other code does nothing.
						switch (AccountManager.validateLogin(getContext(), userId, userPass).resultCode) {
							case -1:
			                    // userid invalid
								accountInput.requestFocus();
			                    DelayedToast.showToastDelayed(RT.getString(R.string.account_user_pass_error));
			                    
			                    PvLogger.getInstance().record("03LA", "ERROR:userinputerror");
			                    
			                    break;
			                case -2:
			                    // userpass invalid
			                	passwdInput.requestFocus();
			                    DelayedToast.showToastDelayed(RT.getString(R.string.account_user_pass_error));
			                    
			                    PvLogger.getInstance().record("03LA", "ERROR:userinputerror");
			                    
			                    break;
			                case 0:
			                    // validate ok
			                    if (userId.contains("@")){
									loginType = "login_type_email";
								}else{
									loginType = "login_type_phonenum";
								}
			                    
			                    String msg = "normalLogin:atom:"+SdkHelper.getInstance().getSession().getAtom();
			            		DLOG.debug();
			            		
			            		msg = "normalLogin:name:"+userId+"pass:"+userPass;
			            		DLOG.debug();
			            		
			            		// No waiting dialog is shown and nothing is registered for 1001
			            		// here; loginListener is passed straight to AccountLogic.login.
			            		AccountLogic.login(userId, userPass, loginListener);
		                    
			                    break;
			            }
					}
				});
            	
            	  	
            	break;
            }
        }
	}

    /**
     * The login button is shown and enabled only while the account is non-empty by
     * StringUtil.isEmpty and the password has at least one character; otherwise it is gone.
     * Account "a" with password "" hides it, and typing "x" into the password shows it.
     */
    TextWatcher accountWatcher = new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }
	    
	    @Override
	    public void afterTextChanged(Editable s) {
            String account = s.toString();
            String passwd = passwdInput.getText().toString();
            
            if (!StringUtil.isEmpty(account) && passwd.length() > 0) {
            	
            	nextStepButton.setText(RT.getString(R.string.login_clickhere_tologin));
                nextStepButton.setVisibility(View.VISIBLE);
            	nextStepButton.setEnabled(true);
            	
            } else { 
            	
            	nextStepButton.setVisibility(View.GONE);
            }
	        
	    }
    };

    /**
     * Mirror of accountWatcher: it reads the account field and takes the password from the edited
     * text.
     */
    TextWatcher passwdWatcher = new TextWatcher() {

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
		
		String account = accountInput.getText().toString();
		String passwd = s.toString();
		
		if (!StringUtil.isEmpty(account) && passwd.length() > 0) {
		    
		    nextStepButton.setText(RT.getString(R.string.login_clickhere_tologin));
	            nextStepButton.setVisibility(View.VISIBLE);
		    nextStepButton.setEnabled(true);
		    
		} else { 
		    
		    nextStepButton.setVisibility(View.GONE);
		}
		
	    }
    };

    /**
     * Shows the register entry and the three platform entries; it does not touch the containers
     * that hold them.
     */
    private void showLoginButtons()
    {
        registerAccount.setVisibility(View.VISIBLE);
        qqLogin.setVisibility(View.VISIBLE);
        sinaLogin.setVisibility(View.VISIBLE);
        wxLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Reads login_account, which the success paths save, defaulting to empty. With a saved account
     * the cursor moves to its end and focus moves to the password.
     */
    private void loadSavedAccount()
    {
        String account = PreferenceStore.getInstance().getString("login_account", "");
        accountInput.setText(account);
        
        if (!StringUtil.isEmpty(account)) {
            accountInput.setSelection(account.length());
            passwdInput.requestFocus();
        }
    }
    
	/**
	 * On message 2079 it resets the container background to the default drawable. The static
	 * container may already be null after detach, hence the check.
	 */
	private MessageCallback bgDestroyedListener = new MessageCallback() {

		@Override
		public void onMessage(int what, int arg1, int arg2, Object dataobj) {

			DLOG.debug();
			
			if (null!=loginContainer){
				loginContainer.setBackgroundResource(R.drawable.default_login_bg);
			}
			
		}
	};
	
    /**
     * Shared by the profile fetch and upload steps. loginListener's platform branches create it,
     * and whichever listener finishes or fails dismisses it; it may still be null when a failure
     * path dismisses it.
     */
    private LoadingDialog loadingDialog = null;
    
    /**
     * onEvent must run before the platform login starts so that a dialog is up. onMessage closes
     * it and then routes the result.
     */
    private SimpleCallback loginListener = new SimpleCallback()
    {
        // Replaced on every onEvent call, so only the most recent dialog is the one dismissed in
        // onMessage.
        private LoadingDialog progressDialog = null;

        @Override
        public void onEvent()
        {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setSubtitle(RT.getString(R.string.please_wait));
            // Resize mode makes the keyboard shrink the window instead of covering the dialog.
            progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            progressDialog.dismissDelayed();
            progressDialog.show();
        }

        @Override 
        public void onMessage(int what, int arg1, int arg2, Object dataobj)
        {
            String msg = "loginListener:errorCode:"+arg1+"dataobj:"+dataobj;
            DLOG.debug();
            
            // The dialog is closed and 1001 unregistered before branching, so the listener runs
            // once for each registration. arg1 0 means success; every other code goes to default.
            CommonUtil.dismissDialog(progressDialog);

            PvLogger.getInstance().record("03LA", arg1+"");
            
            MessageDispatcher.getInstance().unregister(1001, this);
            
            switch (arg1)
            {
                case 0:
                {
                    // On success the vip check runs, the user id is reported to TalkingData and
                    // loginType is saved under dm_login_type, all before the per-type branches.
                    VipLogic.vipMemberAuth();

                    TalkingDataAppCpa.onLogin(AccountManager.getInstance().currentUserId());
                    PreferenceStore.getInstance().putString("dm_login_type",loginType);
                    PreferenceStore.getInstance().commit();
                	
                    msg = "\u767b\u5f55\u6210\u529f\uff1amTempLoginType:"+loginType;
                	DLOG.debug();

                	DLOG.debug();
                	
                	if (loginType.equals("login_type_facebook")){
                		TCAgent.onEvent(getContext(), "login_facebook_pull_success");
                		// Needs the cached facebookUser. Gender is 1 only for "male", else 0, so a
                		// missing gender counts as 0. The large picture address built from the
                		// user id is posted as 2081 before the upload, whose reply goes to
                		// thirdPlatInfoListener. With no user the session is logged out.
                		if (facebookUser!=null){
                			msg = "mFacebookUser:"+String.valueOf(facebookUser);
                			DLOG.debug();
    	                	
    	                	String headimgurl = "http://graph.facebook.com/"+facebookUser.getId()+"/picture?type=large";
    	                	
    	                	msg = "headimgurl:"+headimgurl;
    	                	DLOG.debug();
    	                	
    	                	msg = "mFacebookUser.getUsername():"+facebookUser.getUsername();
    	                	DLOG.debug();
    	                	
    	                	msg = "mFacebookUser.getName():"+facebookUser.getName();
    	                	DLOG.debug();
    	                	
    	                	msg = "mFacebookUser.getBirthday():"+facebookUser.getBirthday();
    	                	DLOG.debug();
    	                	
    	                	JSONObject json = facebookUser.getInnerJSONObject();
    	                	
    	                	msg = "Facebook\u7528\u6237\u4fe1\u606fJson:"+json;
    	                	DLOG.debug();
    		                	
    	                	String sex = json.optString("gender");
    	                	
    	                	int gender = 0;
    	    				
    	    				if (!TextUtils.isEmpty(sex) && sex.equals("male")){
    	    					gender = 1;
    	    				}else{
    	    					gender = 0;
    	    				}
    	    				
    	                	loadingDialog = new LoadingDialog(getContext());
    	        			loadingDialog.setSubtitle(RT.getString(R.string.userhome_updating_userinfo));
    	        			loadingDialog.show();
    	        			
    	        			MessageDispatcher.getInstance().post(2081, 0, 0, headimgurl);
    	        			UserInfoLogic.updateThirdPlatformUserInfo(facebookUser.getName(),headimgurl,gender,thirdPlatInfoListener);
    	                	
    	                }else{
    	                	
    	                	CommonUtil.dismissDialog(loadingDialog);
    		            	AccountManager.getInstance().logout();
    		            	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
    	                }
                	}else if (loginType.equals("login_type_qq")){
                		
                		TCAgent.onEvent(getContext(), "login_qq_pull_success");
                		
                		// The dialog is shown before the QQ profile request, which uses the token
                		// held by the shared QQ login object; qqUserInfoListener continues from
                		// there.
                		loadingDialog = new LoadingDialog(getContext());
            			loadingDialog.setSubtitle(RT.getString(R.string.userhome_updating_userinfo));
            			loadingDialog.show();
                		
            			UserInfo info = new UserInfo(getContext(), LogicManager.getInstance().getQqLoginShare().tencent.getQQToken());
            			info.getUserInfo(qqUserInfoListener);
                	}else if (loginType.equals("login_type_sina")){
                		
                		TCAgent.onEvent(getContext(), "login_weibo_pull_success");
                		
                		// Reads the stored token and requests the Weibo profile by its uid, which
                		// Long.parseLong requires to be all digits. The dialog and request happen
                		// only for a non-null, valid token, and weiboUserListener handles the
                		// reply.
                		Oauth2AccessToken mAccessToken = AccessTokenStore.readAccessToken(getContext());
    	            	
    	            	UsersAPI mUsersAPI = new UsersAPI(getContext(),"YOUR_WEIBO_APP_KEY", mAccessToken);
    	            	
    	            	msg = "mAccessToken:"+mAccessToken+"isvalid:"+mAccessToken.isSessionValid();
    	            	DLOG.debug();
    	            	
    	                if (mAccessToken!=null && mAccessToken.isSessionValid()){
    	                	
    	                	msg = "mAccessToken.getUid():"+mAccessToken.getUid();
    	                	DLOG.debug();
    	                	
    	                	loadingDialog = new LoadingDialog(getContext());
    	        			loadingDialog.setSubtitle(RT.getString(R.string.userhome_updating_userinfo));
    	        			loadingDialog.show();
    	        			
    	        			mUsersAPI.show(Long.parseLong(mAccessToken.getUid()), weiboUserListener);
    		                
    		            }
                	}else if (loginType.equals("login_type_wx")){
                		
                		TCAgent.onEvent(getContext(), "login_wechat_pull_success");
                		
                		// Uses the profile already held by the wx login object. Sex 1 maps to
                		// gender 1 and any other value to 0; as with Facebook, the picture is
                		// posted as 2081 before the upload.
                		WxUserInfo wxUserInfo = LogicManager.getInstance().getWxLogin((Activity)getContext()).userInfo;
                		
                		if (wxUserInfo!=null){
                			
                			msg = "wxUserInfo.errcode:"+wxUserInfo.errcode;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.errmsg:"+wxUserInfo.errmsg;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.openid:"+wxUserInfo.openid;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.nickname:"+wxUserInfo.nickname;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.sex:"+wxUserInfo.sex;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.province:"+wxUserInfo.province;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.city:"+wxUserInfo.city;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.country:"+wxUserInfo.country;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.headimgurl:"+wxUserInfo.headimgurl;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.privilege:"+wxUserInfo.privilege;
                    		DLOG.debug();
                            
                    		msg = "wxUserInfo.unionid:"+wxUserInfo.unionid;
                    		DLOG.debug();
                    		
                    		int gender = 0;
	                		
	                		if (1==wxUserInfo.sex){
	                			
	                			gender = 1;
	                            
	                        }else{
	                        	
	                        	gender = 0;
	                        }
                        
                    		loadingDialog = new LoadingDialog(getContext());
                			loadingDialog.setSubtitle(RT.getString(R.string.userhome_updating_userinfo));
                			loadingDialog.show();
                			
                			MessageDispatcher.getInstance().post(2081, 0, 0, wxUserInfo.headimgurl);
	                		UserInfoLogic.updateThirdPlatformUserInfo(wxUserInfo.nickname,wxUserInfo.headimgurl,gender,thirdPlatInfoListener);
	                        
                		}else{
                			
                			CommonUtil.dismissDialog(loadingDialog);
		                	AccountManager.getInstance().logout();
		                	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
                		}
                		
                		
                	}else{
                		
                		// Account logins, and any other loginType, land here. The code is
                		// recorded, the account text is saved for the next visit, the activity
                		// finishes, and 2080 is posted with arg2 0 and no data, unlike the
                		// platform path, which posts arg2 1 with the parsed user.
                		EventTracker.trackError(getContext(), "login_status", "", arg1);
                		
            			PreferenceStore.getInstance().putString("login_account", accountInput.getText().toString());
                        PreferenceStore.getInstance().commit();
            			
                		((Activity)getContext()).finish();
                	
        	
                		MessageDispatcher.getInstance().post(2080, 0, 0, null);
                		
                	}
                    
                    break;
                }
                default:
                {
                	// Failure path: the keyboard reopens on the password after 500 ms.
                	msg = "\u767b\u5f55\u5931\u8d25:mTempLoginType:"+loginType;
                	DLOG.debug();
                	
                	postDelayed(new Runnable() {
						
						@Override
						public void run() {
							 CommonUtil.showKeyboard(getContext(), passwdInput);
						}
					}, 500);
                	
                	
                    String errMsg = AppHelper.getErrorMessage(arg1);

                    msg = "loginListener:what:"+what+"errorcode:"+arg1+"arg2:"+arg2+"errorMsg:"+errMsg;
                    DLOG.debug();
                    
                    // Uses AppHelper's message for the code, or the generic failure text when that
                    // is empty; a per-platform failure event follows, or an error record with the
                    // code for account logins.
                    DelayedToast.showToastDelayed(StringUtil.isEmpty(errMsg) ? RT.getString(R.string.login_login_fail) : errMsg);

                	if (loginType.equals("login_type_facebook")){
                		TCAgent.onEvent(getContext(), "login_facebook_failed");
                	}else if (loginType.equals("login_type_qq")){
                		TCAgent.onEvent(getContext(), "login_qq_failed");
                	}else if (loginType.equals("login_type_sina")){
                		TCAgent.onEvent(getContext(), "login_weibo_failed");
                	}else if (loginType.equals("login_type_wx")){
                		TCAgent.onEvent(getContext(), "login_wechat_failed");
                	}else{
                		EventTracker.trackError(getContext(), "login_status", "", arg1);
                	}
                    
                    break;
                }
            }
        }
    };
    
    private IUiListener qqUserInfoListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            
            // The response is cast to JSONObject, so any other type would throw here.
            JSONObject json = (JSONObject) response;
            
        	DLOG.debug();
        	
	        	int gender = 0;
	        	
	        	String sex = json.optString("gender");
	            String headimgurl = json.optString("figureurl_qq_2");
	            String nick_name = json.optString("nickname");
	            
	            // Gender is 1 only when the field equals this fixed string, and 0 otherwise.
	            if (null!=sex && sex.equals("\u7537")){
        			
        			gender = 1;
                    
                }else{
                	
                	gender = 0;
                }
	            
	            // The QQ portrait is posted as 2081 and shown in logoImage before the upload;
	            // thirdPlatInfoListener handles the reply.
	            MessageDispatcher.getInstance().post(2081, 0, 0, headimgurl);
	            ImageHelper.display(new ImageRequest(headimgurl, 1, 2, true), logoImage);
	                
	            UserInfoLogic.updateThirdPlatformUserInfo(nick_name,headimgurl,gender,thirdPlatInfoListener);
        }

        @Override
        public void onError(UiError error) {
            
        	String msg = "qqUserInfoListener:onError:errorMsg:"+error.errorMessage+"errorDetail:"+error.errorDetail;
        	DLOG.debug();
        	
        	// onError and onCancel behave the same way: close the dialog, log out and show the
        	// failure toast.
        	CommonUtil.dismissDialog(loadingDialog);
        	AccountManager.getInstance().logout();
        	
        	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
        }

        @Override
        public void onCancel() {
            
        	DLOG.debug();
        	
        	CommonUtil.dismissDialog(loadingDialog);
        	AccountManager.getInstance().logout();
        	
        	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
        }
    };
    
    private RequestListener weiboUserListener = new RequestListener(){
		@Override
		public void onComplete(String response) {

			String msg = "response:"+response;
			DLOG.debug();
			
			// An empty response, or one User.parse cannot read, logs out with the failure toast.
			// For a parsed user, gender "m" gives 1 and anything else gives 0.
			if (!TextUtils.isEmpty(response)) {
				
				msg = "response:"+response;
				DLOG.debug();
				
				User user = User.parse(response);
				if (user != null) {
					
					msg = "\u83b7\u53d6User\u4fe1\u606f\u6210\u529f\uff0c\u7528\u6237\u6635\u79f0\uff1a"+user.screen_name;
					DLOG.debug();
					
					int gender = 0;
					
					if ("m".equals(user.gender)){
						gender = 1;
					}else{
						gender = 0;
					}
					
					MessageDispatcher.getInstance().post(2081, 0, 0, user.avatar_large);
					UserInfoLogic.updateThirdPlatformUserInfo(user.screen_name,user.avatar_large,gender,thirdPlatInfoListener);
				} else {
					msg = "response:"+response;
					DLOG.debug();
					
					CommonUtil.dismissDialog(loadingDialog);
	            	AccountManager.getInstance().logout();
	            	
	            	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
				}
			} else {
				
				CommonUtil.dismissDialog(loadingDialog);
            	AccountManager.getInstance().logout();
            	
            	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
			// The exception path logs out with the toast first, then parses the exception message
			// into ErrorInfo for the log.
			CommonUtil.dismissDialog(loadingDialog);
        	AccountManager.getInstance().logout();
        	
        	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail)); 
			
			String msg = e.getMessage();
        	DLOG.error();
        	
        	ErrorInfo info = ErrorInfo.parse(e.getMessage());
            
            msg = info.toString();
        	DLOG.debug();
			
		}
	};
    
	private BaseCallback thirdPlatInfoListener = new BaseCallback() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onJson(JSONObject json,int requestId) {
				String msg = "";
				msg = "updateThirdPlatInfoListener:onJsonResponse:json:"+json;
	        	DLOG.debug();
	        	
	        	CommonUtil.dismissDialog(loadingDialog);
	        	
	        	// Records per-platform upload success. Account types match no branch here and
	        	// record nothing.
	        	if (loginType.equals("login_type_facebook")){
            		TCAgent.onEvent(getContext(), "login_facebook_upload_success");
            	}else if (loginType.equals("login_type_qq")){
            		TCAgent.onEvent(getContext(), "login_qq_upload_success");
            	}else if (loginType.equals("login_type_sina")){
            		TCAgent.onEvent(getContext(), "login_weibo_upload_success");
            	}else if (loginType.equals("login_type_wx")){
            		TCAgent.onEvent(getContext(), "login_wechat_upload_success");
            	}
	        	
	        	UserModel userModel = UserParser.parseFirstProfile(json);
	        	
	        	UserModel cachedUser = AccountManager.getInstance().getCachedUser();
	        	
	        	// Only fields the server sent are merged: a null nick or portrait, or gender -1,
	        	// keeps the cached value. A reply with gender -1 and nick "A" updates only the
	        	// nick. The save and message 1006 happen only when both models exist.
	        	if (null!=cachedUser && null!=userModel){
		        	if (null!=userModel.nick_name){
		        		cachedUser.nick_name = userModel.nick_name;
		        	}
		        	if (null != userModel.portrait) {
		 				cachedUser.portrait = userModel.portrait;
		 			}
		 			if (-1 != userModel.gender) {
		 				cachedUser.gender = userModel.gender;
		 			}
		        	
		        	msg = "updateThirdPlatInfoListener:onJsonResponse:nick_name:"+userModel.nick_name;
		    		DLOG.debug();
		    		msg = "updateThirdPlatInfoListener:onJsonResponse:portrait:"+userModel.portrait;
		    		DLOG.debug();
		    		msg = "updateThirdPlatInfoListener:onJsonResponse:gender:"+userModel.gender;
		    		DLOG.debug();
		        	
		        	AccountManager.getInstance().saveUser();
		        	
		        	MessageDispatcher.getInstance().post(1006,0,0,null);
	        	}
	        	
	        	
	        	// Posted whatever the parse gave, so the model may be null. The account field text
	        	// is then saved as login_account even though a platform did the login.
	        	MessageDispatcher.getInstance().post(2080, 0, 1, userModel);

    			
    			PreferenceStore.getInstance().putString("login_account", accountInput.getText().toString());
                PreferenceStore.getInstance().commit();
    			
        		((Activity)getContext()).finish();
		}

		@Override
		public void onError(int errcode, String errmsg, int requestId) {
			
        	DLOG.debug();
        	
        	// An upload failure logs the session out even though the platform login succeeded,
        	// then records a per-platform failure event.
        	CommonUtil.dismissDialog(loadingDialog);
        	AccountManager.getInstance().logout();
        	DelayedToast.showToastDelayed(RT.getString(R.string.login_login_fail));
        	
        	if (loginType.equals("login_type_facebook")){
        		TCAgent.onEvent(getContext(), "login_facebook_upload_failed");
        	}else if (loginType.equals("login_type_qq")){
        		TCAgent.onEvent(getContext(), "login_qq_upload_failed");
        	}else if (loginType.equals("login_type_sina")){
        		TCAgent.onEvent(getContext(), "login_weibo_upload_failed");
        	}else if (loginType.equals("login_type_wx")){
        		TCAgent.onEvent(getContext(), "login_wechat_upload_failed");
        	}
        	
		}
	};
    
    /**
     * Clears the static container and removes both dispatcher registrations, so messages 1001 and
     * 2079 no longer reach this detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	
    	loginContainer = null;
    	
    	MessageDispatcher.getInstance().unregister(1001, loginListener);
    	MessageDispatcher.getInstance().unregister(2079, bgDestroyedListener);
    }

}
