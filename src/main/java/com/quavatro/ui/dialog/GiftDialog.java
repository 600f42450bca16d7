/*
 * Bottom-anchored gift panel for a live room: it pages gifts through a GiftPagerAdapter, shows the
 * user's gold balance and a persisted send count, and sends the checked gift to the room's
 * publisher through GiftManager. The adapter reports picks to onGiftSelected, which stores
 * checkedGift, giftCheckState and lastSelectIndex; onClick and the list reload later read these.
 * Gift lists and chosen users arrive as MessageDispatcher events 3032 and 5004. Send results come
 * back to SendGiftCallback, which toasts errors, opens charge or VIP screens and updates the
 * flower countdown.
 */
package com.quavatro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.FlowerCountdown;
import com.quavatro.core.feature.GiftManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.user.UserMoneyParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.gift.GiftCountModel;
import com.quavatro.data.model.gift.GiftModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.user.UserMoneyModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.dialog.cell.GiftCountCell;
import com.quavatro.ui.dialog.cell.GiftGroupCell;
import com.quavatro.ui.dialog.gift.GiftPagerAdapter;
import com.quavatro.ui.widget.DMSlidingIndicator;
import com.quavatro.ui.widget.DMViewPager;
import com.quavatro.ui.widget.menu.ListPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener, GiftGroupCell.OnGiftSelectedListener {
	/**
	 * Static and bound to the main looper, so runnables posted from the constructor run on the UI
	 * thread; the one handler is shared by every instance.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final int LOW_GIFT_COUNT = 1;

	Context context;

	private TextView goldCountText;

	private TextView nicknameText;

	private Button rechargeButton;

	private TextView countText;

	private GiftPagerAdapter giftAdapter;

	private DMSlidingIndicator indicator;

	private DMViewPager pager;

	/**
	 * 送礼按钮
	 */
	private Button sendButton;
	/**
	 * 送礼面板区底部
	 */
	private View bottomView;

	/**
	 * 礼物选择判断 0未选礼物 1已选礼物
	 */
	private int giftCheckState;

	private List<GiftModel> gifts;

	private ListPopup<GiftCountModel> countMenu;

	/**
	 * 礼物的用户
	 */
	private UserModel targetUser;

	/**
	 * 选中的礼物
	 */
	private GiftModel checkedGift = null;

	/**
	 * 记录上次送礼时间
	 */
	private long lastSendTime = 0L;

	/**
	 * 记录上次送礼礼物价格
	 */
	private int lastSendGold = 0;


	/**
	 * Pager page to restore whenever the adapter is rebuilt; set from the index passed to
	 * onGiftSelected.
	 */
	private int lastSelectIndex = 0;

	/**
	 * Stops a second tap on the count text from reopening the popup; cleared when the popup is
	 * dismissed or an item is picked.
	 */
	boolean countMenuShowing = false;

	/**
	 * 构造方法，构造对话框
	 *
	 * @param context
	 */
	public GiftDialog(Context context) {
		super(context, R.style.IphoneDialog);

		this.context = context;
		if (context instanceof Activity)
			setOwnerActivity((Activity) context);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		dialogWindow.setAttributes(lp);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_gift);


		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(this);

		rechargeButton = (Button) findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.count);
		countText.setOnClickListener(this);

		goldCountText = (TextView) findViewById(R.id.gold_count);


		nicknameText = (TextView) findViewById(R.id.nickname);

		bottomView = findViewById(R.id.bottom);

		indicator = (DMSlidingIndicator) findViewById(R.id.gallery_indicator);
		pager = (DMViewPager) findViewById(R.id.mViewPager);

		ViewGroup.LayoutParams params = pager.getLayoutParams();
		// widthPixels / 4 is integer division before the float multiply, so a 1080 px wide screen
		// gives 270 * 1.46875 * 2 = 793.125, cast to 793.
		params.height = (int) (context.getResources().getDisplayMetrics().widthPixels / 4 * 1.46875f * 2);
		pager.setLayoutParams(params);

		// Runs 300 ms after construction. If no list has been set by then, 13 default-constructed
		// GiftModel entries fill the adapter. It restores the saved count from "gift_count"
		// (default 1), asks GiftManager to load the count options the count popup needs, and moves
		// to lastSelectIndex only when it is inside the adapter's range.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gifts == null || gifts.size() == 0) {
					gifts = new ArrayList<GiftModel>();
					for (int i = 0; i < 13; i++) {
						gifts.add(new GiftModel());
					}
				}

				giftAdapter = new GiftPagerAdapter(context, gifts, GiftDialog.this);
				pager.setOnPageChangeListener(GiftDialog.this);
				pager.setAdapter(giftAdapter);
				// A limit of 100 keeps that many pages on each side alive instead of recreating
				// their views while swiping.
				pager.setOffscreenPageLimit(100);

				int presetCount = PreferenceStore.getInstance().getInt("gift_count", LOW_GIFT_COUNT);
				countText.setText(String.valueOf(presetCount));

				GiftManager.forArea(RoomManager.getInstance().roomKey).loadGiftCounts();
				DLOG.trace();
				if (lastSelectIndex >= 0 && lastSelectIndex < giftAdapter.getCount()) {
					pager.setCurrentItem(lastSelectIndex);
				}

			}
		}, 300);

		// Event 5004 feeds userSelectListener; onStart registers it again and onStop unregisters
		// it.
		MessageDispatcher.getInstance().register(5004, userSelectListener);
	}

	/**
	 * Handles event 3032 after refreshGifts: it takes the manager's current list and sizes the
	 * indicator as the ceiling of size / 8 (13 gifts give 1 + 1 = 2 pages). It then rebuilds the
	 * adapter and restores lastSelectIndex.
	 */
	MessageCallback giftListListener = new MessageCallback() {
		@Override
		public final void onMessage(int event, int arg1, int arg2, Object obj) {
			gifts = GiftManager.forArea(RoomManager.getInstance().roomKey).getGifts();

			DLOG.trace();

			indicator.setPageCount(gifts.size() / 8 + (gifts.size() % 8 == 0 ? 0 : 1));
			indicator.setCurrentPage(0);

			giftAdapter = new GiftPagerAdapter(context, gifts, GiftDialog.this);
			pager.setAdapter(giftAdapter);
			if (lastSelectIndex < giftAdapter.getCount()) {
				pager.setCurrentItem(lastSelectIndex);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		MessageDispatcher.getInstance().register(5004, userSelectListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MessageDispatcher.getInstance().unregister(5004, userSelectListener);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The 3032 listener added by refreshGifts is removed here when the dialog leaves its
		// window.
		MessageDispatcher.getInstance().unregister(3032, giftListListener);
	}

	/**
	 * 加载用戶的金币数量
	 */
	public final void loadMoney() {
		// The balance lands in moneyCallback, which shows own_gold on success and 0 on any error.
		UserInfoLogic.getUserMoney(moneyCallback);
	}

	public final void refreshGifts() {
		// Unregistering first keeps repeated calls from adding the listener twice, and it is
		// registered before loadGifts so it is already in place for the 3032 event.
		MessageDispatcher.getInstance().unregister(3032, giftListListener);
		MessageDispatcher.getInstance().register(3032, giftListListener);
		GiftManager.forArea(RoomManager.getInstance().roomKey).loadGifts();
	}

	/**
	 * On event 5004 carrying a UserModel, stores it as targetUser and shows its nickname. The text
	 * is empty when the id is not positive or the helper returns null or empty.
	 */
	MessageCallback userSelectListener = new MessageCallback() {
		@Override
		public final void onMessage(int event, int arg1, int arg2, Object obj) {
			if (obj != null && obj instanceof UserModel) {
				UserModel user = (UserModel) obj;
				targetUser = user;//添加送礼物的选择对象
				String nick = "";
				if (user != null && user.id > 0) {
					nick = AppHelper.getNickNameOrDefault(user.nick_name, user.user_id);
					if (nick == null || StringUtil.isEmpty(nick.toString()))
						nick = "";
				}
				nicknameText.setText(nick);
			}
		}
	};
	private ParsedCallback<UserMoneyModel> moneyCallback = new ParsedCallback<UserMoneyModel>(new UserMoneyParser()) {
		@Override
		public final void onStart() {
		}

		@Override
		public final void onSuccess(UserMoneyModel response, int code) {
			DLOG.trace();
			if (response != null) {
				goldCountText.setText(String.valueOf(response.own_gold));
			}
		}

		@Override
		public final void onError(int status, String message, int code) {
			DLOG.trace();
			goldCountText.setText(String.valueOf(0));
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.recharge: {
				Navigator.openDmCharge(getContext());
				break;
			}
			case R.id.send: {
				// Blank text counts as 0 and is rejected with a toast, as is a send with no
				// checked gift.
				String countStr = countText.getText().toString().trim();
				int count = 0;
				if (TextUtils.isEmpty(countStr))
					count = 0;
				else {
					count = Integer.valueOf(countStr);
				}

				if (count == 0) {
					DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_no_count));
					return;
				}

				if (null == checkedGift) {

					DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_no_gift));
					return;
				}

				boolean check_vip_gift = false;
				UserModel currentUser = AccountManager.getInstance().getCachedUser();

					// A VIP gift needs a cached user whose viplevel reaches the gift's vip value;
					// otherwise a tip offers the VIP panel, and confirming closes both dialogs
					// first. With no cached user this check passes.
					if (checkedGift.vip > 0) {//适用于vip礼物
						if (currentUser != null && checkedGift.vip > currentUser.viplevel) {//没有权限送礼
							check_vip_gift = true;
							final TipDialog dialog = new TipDialog(getOwnerActivity());
							dialog.setTitle(RT.getString(R.string.global_tip));
							dialog.setContent(RT.getString(R.string.vip_gift_upgrade_tip, checkedGift.vip, checkedGift.vip));
							dialog.setCancelText(RT.getString(R.string.global_cancel));
							dialog.setConfirmText(RT.getString(R.string.vip_upgrade_vip));

							dialog.setListener(new TipDialog.OnTipActionListener() {
								@Override
								public final void onConfirm(TipDialog dialog) {
									dialog.dismiss();
									AppHelper.dismissDialog(GiftDialog.this);
									Navigator.openVipPanel((BaseActivity) getOwnerActivity());
								}

								@Override
								public final void onCancel(TipDialog dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}

				if (!check_vip_gift) {
					boolean canSend = false;
					// Within 1000 ms of the last send, a gift with a different price always goes
					// through, while one with the same price goes through only if its gold is
					// non-zero. For example, after sending a 0-gold gift 400 ms ago, another
					// 0-gold gift is dropped but a 10-gold gift is sent.
					if(System.currentTimeMillis() - lastSendTime > 1000) {
						canSend = true;
					} else {
						if(checkedGift != null && checkedGift.gold == lastSendGold) {
							if(checkedGift.gold != 0) {
								canSend = true;
							}
						} else {
							canSend = true;
						}

					}

					if(canSend) {
						lastSendTime = System.currentTimeMillis();
						lastSendGold = checkedGift.gold;
						// When sending, the recipient is taken from the current live publisher,
						// replacing whatever the 5004 listener stored; with no live room the
						// no-target toast shows.
						targetUser = RoomManager.getInstance().live == null ? null
								: RoomManager.getInstance().live.publisher;
						if (targetUser != null && targetUser.id > 0) {
							// Gift id 1 is drawn from FlowerCountdown and needs a positive flower
							// count; with none a toast shows and the dialog stays open. The id
							// goes to the callback so it can decrement the count on success.
							if (1 != checkedGift.id) {

								GiftManager.forArea(RoomManager.getInstance().roomKey).sendGift(checkedGift.id, count,
										targetUser.id, createSendCallback(checkedGift.id, checkedGift));
								dismiss();
							} else {
								int flowerCount = FlowerCountdown.getInstance().getFlowerCount();
								if(flowerCount<=0) {
									DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_no_flower));

								}else {
									GiftManager.forArea(RoomManager.getInstance().roomKey).sendGift(checkedGift.id, count,
											targetUser.id, createSendCallback(checkedGift.id, checkedGift));
									dismiss();
								}
							}

						} else {
							DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_no_obj));
						}
					}
				}
				break;
			}
			case R.id.count: {

				// The count popup opens only after a gift is checked with a non-zero flag, once
				// the count options have loaded and while no popup is already up.
				if (giftCheckState != 0) {
					List<GiftCountModel> giftCounts = GiftManager.forArea(RoomManager.getInstance().roomKey).getGiftCounts();
					if (null != giftCounts && !countMenuShowing) {
						countMenuShowing = true;
						if (countMenu == null) {
							countMenu = new ListPopup<GiftCountModel>(getContext(),countText);
						}

						String logText = "giftCounts:" + giftCounts.size();
						DLOG.trace();

						countMenu.setItemListener(countSelectListener);

						float density = context.getResources().getDisplayMetrics().density;
						int itemHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
						int itemWidth = (int)(180*density);
						int maxHeight = (int)(300 * density);
						countMenu.setupPopup(giftCounts, GiftCountCell.class, itemWidth, itemHeight, maxHeight);
						// Centres the popup under the count text and then shifts it 32 dp right;
						// at density 2 with a 100 px text, -(360 - 100) / 2 + 64 = -66 px.
						int offset = -(itemWidth - countText.getWidth()) / 2 + (int)(32*density);//视觉上的正中间，所以要特殊处理
						countMenu.setDismissListener(new ListPopup.DismissListener() {
							@Override
							public final void onDismissed() {
								countMenuShowing = false;
							}
						});
						countMenu.show(offset, (int)(1 * density));
					}

				}
				break;
			}
			case R.id.close: {
				dismiss();
				break;
			}
		}
	}

	/**
	 * The gift id is stored in retryCount, which consume compares with 1 to spot the flower gift.
	 */
	private SendGiftCallback createSendCallback(int which, GiftModel giftModel) {
		SendGiftCallback send = new SendGiftCallback();
		send.retryCount = which;
		send.giftModel = giftModel;
		return send;
	}

	/**
	 * Parses the send response: a null json or a missing "b" object gives the generic failure
	 * toast, and "err" (-1 when absent, falling to the default branch) picks the outcome.
	 */
	private final class SendGiftCallback extends JsonHandler {
		private GiftModel giftModel;

		@Override
		public final void consume(JSONObject json) {

			DLOG.trace();

			String cmd = RT.getString(R.string.gift_error_send_failed);
			if (json == null) {
				DelayedToast.showToastDelayed(cmd);
				return;
			}

			JSONObject obj = json.optJSONObject("b");
			if (obj == null) {
				DelayedToast.showToastDelayed(cmd);
				return;
			}
			String bodyLogText = "送礼物返回json:" + obj.toString();
			DLOG.trace();

			int err = obj.optInt("err", -1);
			switch (err) {
				// 钻石不足
				case -13: {
					DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_failed_nomoney));
					Navigator.openDmCharge(getContext());

					break;
				}
				// VIP等级不足
				case -16: {
					// For a gift with a positive vip value, a tip dialog built on context offers
					// the VIP panel, posted 10 ms later on UiThread.handler; otherwise the
					// server's "c" text is toasted.
					if (giftModel != null) {
						String vipLogText = "vip:" + giftModel.vip;
						DLOG.trace();
						if (giftModel.vip > 0) {
							UiThread.handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									TipDialog dialog = new TipDialog(context);
									dialog.setCancelText(RT.getString(R.string.global_cancel));
									dialog.setConfirmText(RT.getString(R.string.gift_error_send_dialog_open_vip));
									dialog.setContent(StringUtil.replace(RT.getString(R.string.gift_error_send_dialog_vip_content), "vip", "" + giftModel.vip));
									dialog.setListener(new TipDialog.OnTipActionListener() {
										@Override
										public final void onConfirm(TipDialog dialog) {
											dialog.dismiss();
											Navigator.openVipPanel((BaseActivity) context);
										}

										@Override
										public final void onCancel(TipDialog dialog) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}
							}, 10L);

						} else {
							DelayedToast.showToastDelayed(obj.optString("c"));
						}

					}

					break;
				}
				// 送礼成功
				case 0:{
					// Dismissal goes through the owner activity's UI thread. For gift id 1 the
					// flower count drops by one, and reaching 0 starts the countdown with 0L.
					getOwnerActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});

					if (1 == retryCount) {
						FlowerCountdown.getInstance().setFlowerCount(FlowerCountdown.getInstance().getFlowerCount() - 1);
						String flowerLogText = "flowerCount:" + FlowerCountdown.getInstance().getFlowerCount();
						DLOG.trace();
						if (FlowerCountdown.getInstance().getFlowerCount() == 0) {
							FlowerCountdown.getInstance().startCountDown(0L);
						}
					}

					break;
				}
				default: {
					// Any other code shows the no-target toast when targetUser has no positive id,
					// else the generic failure.
					if (targetUser == null || targetUser.id <= 0) {
						DelayedToast.showToastDelayed(RT.getString(R.string.gift_error_send_no_obj));
					}else {
						DelayedToast.showToastDelayed(cmd);
					}
					break;
				}
			}

		}
	}

	ListPopup.ItemSelectListener countSelectListener = new ListPopup.ItemSelectListener() {
		@Override
		public final void onItemSelected(Object item) {
			// Picking a count closes the popup, shows the count and saves it as "gift_count" for
			// the next time the dialog opens.
			countMenuShowing = false;
			if (countMenu != null) {
				countMenu.dismiss();
			}
			GiftCountModel gcm = (GiftCountModel) item;
			if (gcm != null) {
				countText.setText(String.valueOf(gcm.count));
				PreferenceStore.getInstance().putInt("gift_count", gcm.count);
				PreferenceStore.getInstance().commit();
			}
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (indicator != null)
			indicator.setCurrentPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onGiftSelected(int which, GiftModel giftModel, int flag) {
		this.giftCheckState = flag;
		if(giftAdapter!=null){
			giftAdapter.deselectOthers(which);
		}
		if (giftModel != null) {
			this.checkedGift = giftModel;
			String logText = "checkedGift.Type:" + checkedGift.type;
			DLOG.trace();
			boolean showPoster = this.checkedGift.type == 0;
			nicknameText.setVisibility(showPoster ? View.VISIBLE : View.GONE);
		}
		// 保存礼物数量
		if (flag == 0) {
			countText.setText("1");
			bottomView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.VISIBLE);
		}
		try {
			int count = Integer.parseInt(countText.getText().toString());
			PreferenceStore.getInstance().putInt("gift_count", count);
			PreferenceStore.getInstance().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 保存礼物选中状态
		PreferenceStore.getInstance().putInt("gift_position", flag);
		PreferenceStore.getInstance().commit();
		lastSelectIndex = which;
	}
}
