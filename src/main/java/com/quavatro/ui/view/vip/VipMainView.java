/*
 * VIP home page: shows the user's portrait, name and VIP tip, a VIP description web page stretched
 * to the display bottom, and tabs with a pager of pay packages. When logged in, onInit requests
 * member info and the payment list. memberInfoListener fills the tip and expiry lines;
 * paymentListListener builds one tab and one VipChargeView page per package from the first
 * non-empty list. Tabs, pager and page indicator follow each other through onCheckStateChanged and
 * onPageSelected. Login and charge-success messages repeat the requests, and payListRenewal ties
 * the payment list to setExpireVisible.
 */
package com.quavatro.ui.view.vip;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.logic.relation.VipLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.core.user.UserParser;
import com.quavatro.core.vip.parse.VipMemberParser;
import com.quavatro.core.vip.parse.VipPayListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.vip.VipMemberModel;
import com.quavatro.data.model.vip.VipPayListModel;
import com.quavatro.data.model.vip.VipPayPackageModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.adapter.NavPagerAdapter;
import com.quavatro.ui.view.WebPageView;
import com.quavatro.ui.widget.ColorStyleTabHost;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.SafeImageView;
import com.quavatro.ui.widget.TabPageIndicator;
import com.quavatro.ui.widget.callback.OnCheckStateListener;

import java.util.ArrayList;

/**
 * VIP首页
 */
public class VipMainView extends SwipeNavPage implements ViewPager.OnPageChangeListener, View.OnClickListener, OnCheckStateListener {
	/** 返回按钮 */
	private ImageButton backButton;
	/** 标题 */
	private TextView titleView;
	/** 用户信息区域 */
	private View userInfoView;
	/** 头像 */
	private SafeImageView portraitView;
	/** 用户名 */
	private TextView usernameView;
	/** 升级提示信息 */
	private TextView tipView;
	/** VIP过期时间 */
	private TextView expireTimeView;
	/** 续费提示 */
	private TextView renewalView;
	/** viewPager指示器 */
	private TabPageIndicator pageIndicator;
	/** 支付套餐选项卡 */
	private ColorStyleTabHost tabHost;
	/** 支付项目 */
	private DMViewPager viewPager;

	/**
	 * Null until the first non-empty payment list arrives; paymentListListener builds tabs only
	 * while it is null or empty, and onPageScrollStateChanged skips page activation while it is
	 * null.
	 */
	private NavPagerAdapter adapter;
	/** VIP特性 */
	private WebPageView webPageView;
	
	public VipMainView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		
		inflateLayout(R.layout.vip_main);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(RT.getString(R.string.vip_title));

		userInfoView = (View) findViewById(R.id.user_infor);
		userInfoView.setOnClickListener(this);

		portraitView = (SafeImageView) findViewById(R.id.user_portrait);
		// Without a logged-in cached user nothing is loaded here; loginListener loads the portrait
		// after a successful login.
		if(AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCachedUser() != null){
			loadPortrait(AccountManager.getInstance().getCachedUser().portrait);
		}

		usernameView = (TextView) findViewById(R.id.txt_username);
		if(AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCachedUser() != null){
			// The shown name comes from AppHelper.getNickNameOrDefault, which is given both the
			// nick name and the user id.
			usernameView.setText(AppHelper.getNickNameOrDefault(AccountManager.getInstance().getCachedUser().nick_name, AccountManager.getInstance().getCachedUser().user_id));
		} else {
			usernameView.setText(RT.getString(R.string.login_no_login));
		}

		tipView = (TextView) findViewById(R.id.txt_tip);
		// Placeholder only: once member info arrives, memberInfoListener replaces it with the
		// level-based text.
		if(AccountManager.getInstance().isLoggedIn()){
			tipView.setText(RT.getString(R.string.vip_speed_nospeed));
		} else {
			tipView.setText(RT.getString(R.string.vip_login_to_bevip));
		}
		tipView.setOnClickListener(this);

		expireTimeView = (TextView) findViewById(R.id.txt_expiretime);

		renewalView = (TextView) findViewById(R.id.txt_renewal);

		pageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);

		tabHost = (ColorStyleTabHost) findViewById(R.id.tabhost);
		tabHost.setOnCheckStateListener(this);
		// No tabs exist yet; paymentListListener adds them and checks index 0 again afterwards.
		tabHost.setCheckedIndex(0);

		viewPager = (DMViewPager) findViewById(R.id.mViewPager);
		viewPager.setOnPageChangeListener(this);
		
		// Read once here and captured by the layout listener below, which needs it as a final
		// local.
		final int displayHeight = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getHeight();
		webPageView = (WebPageView) findViewById(R.id.web_page);
		// onGlobalLayout runs on every layout pass while the listener stays registered, so laidOut
		// limits the resize to the first pass.
		webPageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean laidOut = false;
			@Override
			public void onGlobalLayout() {
				if(!laidOut){
					DLOG.log();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webPageView.getLayoutParams();
					// The web page fills from its top to the display height: with a 1920 px
					// display and a top of 1200 px, the height becomes 720 px.
					layoutParams.height = displayHeight - webPageView.getTop();
					webPageView.setLayoutParams(layoutParams);
					laidOut = true;
				}
			}
		});
		
		webPageView.enableAutoHeight();
		
		String vipDescriptionUrl = AppHelper.vipDescriptionUrl();
		webPageView.loadUrl(vipDescriptionUrl);

		// The expiry line and renewal hint start hidden; only member info with level 1 or 2 shows
		// them.
		setExpireVisible(false);

		if(AccountManager.getInstance().isLoggedIn()){
			// The member request needs a non-empty user id, and Integer.parseInt throws
			// NumberFormatException if the id is not numeric.
			if(!TextUtils.isEmpty(AccountManager.getInstance().currentUserId())){
				VipLogic.getVipMemberInfo(Integer.parseInt(AccountManager.getInstance().currentUserId()), memberInfoListener);
			}
			// The payment list is requested for any logged-in user, even when the member request
			// was skipped for an empty id.
			PayApi.getInstance().getPaymentInfo(PayApi.getInstance().getPayArea(), 1, paymentListListener);
		}

		// Stays hidden until paymentListListener receives a non-empty list.
		setPayListVisible(false);

		registerListeners();

	}

	 
	private void registerListeners() {
		// 1001: 登录结果, 80071: 充值成功
		MessageDispatcher.getInstance().register(1001, loginListener);
		MessageDispatcher.getInstance().register(80071, chargeSuccessListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with registerListeners, so the dispatcher stops invoking these callbacks once the
		// view leaves the window.
		MessageDispatcher.getInstance().unregister(1001, loginListener);
		MessageDispatcher.getInstance().unregister(80071, chargeSuccessListener);
	}

	/** 支付成功后刷新信息 */ 
	private MessageCallback chargeSuccessListener = new MessageCallback() {
		@Override
		public void onMessage(int event, int msgid, int arg1, Object object) {
			String msg = "chargeSuccessListener:what:" + event + "arg1:" + msgid + "arg2:" + arg1 + "dataobj:" + object;
			DLOG.log();
			((BaseActivity)getContext()).getNavigator().removeViewsAfter(VipMainView.class);
			String loginMsg = "chargeSuccessListener:UserManager.ins().isLogin():" + AccountManager.getInstance().isLoggedIn();
			DLOG.log();
			// Repeats the two requests from onInit so the tip, expiry and renewal lines follow the
			// completed charge.
			if(AccountManager.getInstance().isLoggedIn()){
				if(!TextUtils.isEmpty(AccountManager.getInstance().currentUserId())){
					VipLogic.getVipMemberInfo(Integer.parseInt(AccountManager.getInstance().currentUserId()), memberInfoListener);
				}
				PayApi.getInstance().getPaymentInfo(PayApi.getInstance().getPayArea(), 1, paymentListListener);
			}
		}
	};

	private MessageCallback loginListener = new MessageCallback() {
		@Override
		public void onMessage(int event, int msgid, int arg1, Object dataobj) {
			String data = String.valueOf(dataobj);
			String msg = "loginInListener:errorCode:" + msgid + ":dataobj:" + data + ":isLogin:" + AccountManager.getInstance().isLoggedIn();
			DLOG.log();
			// Only code 0 is handled; any other code leaves the texts as they were.
			if (msgid == 0) {
				// 登陆成功
				if (AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCachedUser() != null) {
					loadPortrait(AccountManager.getInstance().getCachedUser().portrait);
				}

				if(AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getCachedUser() != null){
					usernameView.setText(AppHelper.getNickNameOrDefault(AccountManager.getInstance().getCachedUser().nick_name, AccountManager.getInstance().getCachedUser().user_id));
				} else {
					usernameView.setText(RT.getString(R.string.login_no_login));
				}

				if(AccountManager.getInstance().isLoggedIn()){
					tipView.setText(RT.getString(R.string.vip_speed_nospeed));
				} else {
					tipView.setText(RT.getString(R.string.vip_login_to_bevip));
				}

				// Expiry hides until the new member info shows it again for levels 1 or 2.
				setExpireVisible(false);

				// Member info is fetched again after each login.
				memberInfoLoaded = false;
				if(AccountManager.getInstance().isLoggedIn() && !memberInfoLoaded){
					if(!TextUtils.isEmpty(AccountManager.getInstance().currentUserId())){
						VipLogic.getVipMemberInfo(Integer.parseInt(AccountManager.getInstance().currentUserId()), memberInfoListener);
					}
				}

				// The portrait loads a second time from the freshly fetched profile when one is
				// returned; errors are only logged.
				UserInfoLogic.getUserInfo(AccountManager.getInstance().currentUserId(), new ParsedCallback<UserModel>(new UserParser()) {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(UserModel user, int status) {
						String msg = "user:" + user;
						DLOG.log();
						if(user != null){
							loadPortrait(user.portrait);
						}
					}
					@Override
					public void onError(int statusCode, String content,int flag) {
						String msg = "请求用户信息:onError:errcode:" + statusCode + ":errmsg:" + content;
						DLOG.log();
					}
				});

				// Tabs already built from an earlier list are kept; this response only updates
				// visibility and payListRenewal.
				PayApi.getInstance().getPaymentInfo(PayApi.getInstance().getPayArea(), 1, paymentListListener);

				registerListeners();

			}
		}

	};

	/** 充值列表解析回调*/
	private ParsedCallback<VipPayListModel> paymentListListener = new ParsedCallback<VipPayListModel>(new VipPayListParser()) {
		@Override
		public void onStart() {
			// Runs at the start of each request, so tabs and pager stay hidden while it is pending
			// and after onError.
			setPayListVisible(false);
		}
		@Override
		public void onSuccess(VipPayListModel model, int status) {
			String msg = "paymentListListener:model:" + model;
			DLOG.log();
			// A null model or empty list changes nothing, so the pay list stays hidden by onStart
			// and payListRenewal keeps its value.
			if(!(model == null || CommonUtil.isListEmpty(model.payments))){
				// Tabs and pages are built only once. Later responses, after a charge or a login,
				// keep the existing tabs, show them again and update the renewal hint.
				if(adapter == null || adapter.getCount() <= 0){
					if(model == null || CommonUtil.isListEmpty(model.payments)){
						setPayListVisible(false);
					} else {
						setPayListVisible(true);
						// One indicator dot per package, with the first selected.
						pageIndicator.addIndicators(model.payments.size());
						pageIndicator.setSelectedIndex(0);
						// Zero width with weight 1 splits the tab host evenly: three packages get
						// one third each.
						LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
						tabParams.weight = 1;
						ArrayList<NavPagerAdapter.PageInfo> list = new ArrayList<NavPagerAdapter.PageInfo>();
						for (VipPayPackageModel payPackage : model.payments) {
							Button tab = (Button) LayoutInflater.from(getContext()).inflate(R.layout.button_tab, null);
							tab.setText(payPackage.package_des);
							// Tab clicks go to the tab host itself, not to this view's onClick.
							tab.setOnClickListener(tabHost);
							tabHost.addView(tab, tabParams);
							ViewParam pagePararm = new ViewParam();
							// The list-level renewal flag is copied onto each package, so pages
							// receiving only the package, like VipPaymentView, can read it.
							payPackage.renewal = model.renewal;
							pagePararm.data = payPackage;
							// Pages are added in the same order as tabs, so tab index i and page
							// index i refer to the same package.
							list.add(new NavPagerAdapter.PageInfo(VipChargeView.class, pagePararm));
						}
						adapter = new NavPagerAdapter(list);
						viewPager.setAdapter(adapter);
						// Checks index 0 again now that the tabs exist.
						tabHost.setCheckedIndex(0);
					}
				}
				setPayListVisible(true);
				// Example: a level 1 user with the expiry line visible and a list where renewal is
				// false gets the hint hidden here; with the expiry hidden, setExpireVisible
				// applies payListRenewal later.
				payListRenewal = model.renewal;
				if(expireTimeView.getVisibility() == View.VISIBLE){
					renewalView.setVisibility(model.renewal?View.VISIBLE:View.GONE);
				}
			}
		}
		@Override
		public void onError(int statusCode, String content,int flag) {
			String msg = "paymentListListener:onError:errcode:" + statusCode + "errmsg:" + content;
			DLOG.log();
			setPayListVisible(false);
		}
	};

	/**
	 * Set after every member info success, even for a null model, and cleared by loginListener
	 * before the request it repeats.
	 */
	private boolean memberInfoLoaded = false;
	/** Renewal flag from the latest non-empty payment list; true until a list arrives. */
	private boolean payListRenewal = true;
	/** VIP信息解析回调 */
	private  ParsedCallback<VipMemberModel> memberInfoListener = new ParsedCallback<VipMemberModel>(new VipMemberParser()) {
		@Override
		public void onStart() {
		}

		/**
		* 请求用户VIP等级回调
		*/
		@Override
		public void onSuccess(VipMemberModel model, int status) {
			String msg = "onGenericsResponse:model:"+ model;
			DLOG.log();
			if (model != null) {

				int level = model.level;
				float speed = model.speed;

				// Level 0 shows the no-speed text; level 2 with speed 1.5 shows "VIP2    1.5"
				// followed by the speed suffix.
				if (level == 0) {
					tipView.setText(RT.getString(R.string.vip_speed_nospeed));
				} else {
					tipView.setText("VIP"+level+"    "+ speed+ RT.getString(R.string.vip_speed_suffix));
				}

				// Levels other than 0, 1 and 2 leave the expiry and renewal visibility as they
				// were.
				switch (model.level) {
				case 0:
					setExpireVisible(false);
					break;
				case 1:
				//显示特权截至时间
				//显示续费提示
				setExpireVisible(true);
				break;
				case 2:
				//显示续费提示
				setExpireVisible(true);
				break;
				default:
				break;
				}

				String expire_time = model.expire_time;
				// The expiry text is set for every level, even when the line is hidden.
				expireTimeView.setText(RT.getString(R.string.vip_expire_time)+expire_time);
			}
			memberInfoLoaded = true;
		}
		@Override
		public void onError(int statusCode, String content,int flag) {
			// Only logs; the tip and expiry lines keep what was last set.
			String msg = "vipMemberInfoListener:onError:errcode:"+ statusCode + "errmsg:" + content;
			DLOG.log();
		}
	};

	/** 控制paylist的显示 */
	private void setPayListVisible(boolean visible){
		// GONE, not INVISIBLE, so the hidden tabs and pager take no space in the layout.
		tabHost.setVisibility(visible?View.VISIBLE:View.GONE);
		viewPager.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/** 控制VIP展示信息的显示 */
	private void setExpireVisible(boolean visible){
		expireTimeView.setVisibility(visible?View.VISIBLE:View.GONE);
		// The hint needs both a visible expiry and payListRenewal, which is true until a list
		// arrives, so a level 1 user sees it before any payment list.
		renewalView.setVisibility(visible && payListRenewal?View.VISIBLE:View.GONE);
	}

	private void loadPortrait(String portraitUrl) {
		ImageRequest imgRequest = new ImageRequest(portraitUrl, 1, 3, true);
		// The default_head_m drawable is set as the default image resource for this request.
		imgRequest.setDefaultImageRes(R.drawable.default_head_m);
		ImageHelper.display(imgRequest, portraitView);
	}

	@Override
	public final void enter() {
		super.enter();
		DLOG.log();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Activation happens only once scrolling settles, not during a drag, and waits until the
		// adapter exists.
		if(state == ViewPager.SCROLL_STATE_IDLE && adapter != null){
			adapter.activatePage(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		String msg = "onPageSelected:position:" + pos;
		DLOG.log();
		// Pager changes move the indicator and check the matching tab, which relies on tabs and
		// pages sharing indices.
		pageIndicator.setSelectedIndex(pos);
		if (tabHost != null) {
			tabHost.setCheckedIndex(pos);
		}
	}

	@Override
	public final void onCheckStateChanged(int position, boolean byUser) {
		String msg = "onCheckedChange:checkedPosition:" + position + "byUser:" + byUser;
		DLOG.log();
		if (viewPager != null) {
			// Tab changes scroll the pager smoothly to the page with the same index.
			viewPager.setCurrentItem(position, true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back: {
			((BaseActivity) getContext()).onBackPressed();
		}
		break;
		case R.id.user_infor : {
			// Logged-in users open the active-level web page; others are sent to the login page.
			if (AccountManager.getInstance().isLoggedIn()) {
				Navigator.openWebPage(getContext(), RT.getString(R.string.userhome_active_level), AppHelper.activeLevelUrl());
			} else {
				Navigator.openLogin(getContext());
			}
		}
		break;
		default:
		break;
		}
	}
}
