/*
 * Renders one public room message as a row with portrait, name, level, an optional gift image and
 * count, and the message text. bind keeps the sender and the text in fields, then styles the row
 * by message type. Types 1, 6 and unknown types go through bindUserMessage, type 3 is a system row
 * with no sender, and type 4 is a gift row. User and gift rows both end in bindUserInfo. After the
 * type branch the text is set, with a generated join line for empty type-6 messages. The stored
 * sender drives clicks, and the stored text drives the long-press copy dialog.
 */
package com.quavatro.ui.view.room.cell;

import android.content.ClipData;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.ResourceManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.PublicMessage;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.view.home.HomeContainerView;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.UserLevelView;

/**
 * 房间公共聊天消息／公告消息
 * 
 */
public class PublicChatCell extends CustomBaseViewRelative implements  View.OnClickListener , View.OnLongClickListener, CellBindable {
	
	private ImageView portraitView;					// 头像
	private TextView titleView;
	private TextView subtitleView;
	private UserLevelView levelView;              	// 等级 view
	private ImageView giftImageView;
	private TextView giftCountView;
	
	private ImageView userTypeView;					// 用户类型
	private View portraitLayout;
	/**
	 * Sender of the bound message, replaced on every bind. It is null for system rows, which makes
	 * onClick and onLongClick do nothing.
	 */
	private UserModel user;
	/**
	 * Text captured at bind time for copying. It is read before the type-6 join line is generated,
	 * so on the bind that generates that line, the line is not what gets copied.
	 */
	private String content = null;
	
	public PublicChatCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.room_public_chat_cell;
	}

	@Override
	protected void initViews() {
		portraitView = (ImageView) findViewById(R.id.user_portrait);
		titleView = (TextView) findViewById(R.id.title);
		subtitleView = (TextView) findViewById(R.id.subtitle);
		levelView = (UserLevelView)findViewById(R.id.user_level);
		giftImageView = (ImageView) findViewById(R.id.gift_image);
		giftCountView = (TextView)findViewById(R.id.gift_count);
		portraitLayout = (View)findViewById(R.id.lay_portrait);
		userTypeView = (ImageView) findViewById(R.id.img_user_type);
		
		// Portrait taps open the sender's home, and taps elsewhere in the row go to the default
		// branch of onClick.
		portraitLayout.setOnClickListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void bind(Object data, int flag) {
		if (data instanceof PublicMessage) {
			PublicMessage message = (PublicMessage)data;
			
			// 重设 user
			user = message.fromUser;
			
			content = message.content;
			
			// 统一默认隐藏
			userTypeView.setVisibility(View.GONE);
			
			switch (message.type) {
				case 1:
				case 6: { // 6: 进入房间
					bindUserMessage(message);
					break;
				}
				case 3: { // 系统
					
					// 去掉user
					user = null;
					
					levelView.setVisibility(View.GONE);
					
					giftCountView.setVisibility(View.GONE);
					giftImageView.setVisibility(View.GONE);
					
					// System rows use one theme colour for both name and text, and a fixed system
					// portrait on the chat background.
					ColorStateList sys_color = getResources().getColorStateList(R.color.theme_main_2);
					titleView.setTextColor(sys_color);
					subtitleView.setTextColor(sys_color);
					
					ImageRequest imageRequest = new ImageRequest("",1, 1,true);
					imageRequest.setDefaultImageRes(R.drawable.default_head_systems);
					ImageHelper.display(imageRequest, portraitView);
					portraitView.setBackgroundResource(R.color.chat_background);
					
					titleView.setText( RT.getString(R.string.room_live_system_title) );
					break;
				}
				case 4: { // 礼物
					
					levelView.setVisibility(View.VISIBLE);
					
					giftCountView.setVisibility(View.VISIBLE);
					giftImageView.setVisibility(View.VISIBLE);
					titleView.setTextColor(getContext().getResources().getColor(R.color.room_user_name_font));
					ColorStateList giftcolor = getResources().getColorStateList(R.color.theme_sub);
					subtitleView.setTextColor(giftcolor);
					
					bindUserInfo(message);
					
					ImageRequest request = new ImageRequest(ResourceManager.getInstance().getAnimationUrl(message.resourceId),13,1);
					request.setDefaultImageRes(R.drawable.default_gift);
					ImageHelper.display(request, giftImageView);
					
					// A count of 0 or less hides the count view. For example, num 5 writes the
					// text "5" through the coloured-text helper.
					if (message.num > 0){
						giftCountView.setVisibility(View.VISIBLE);
						String num_txt = "";
						num_txt += String.valueOf(message.num);
						CommonUtil.setColoredText(getContext(), giftCountView, num_txt, 0, 1, getContext().getResources().getColor(R.color.dm_x_color),true,10);
					} else {
						giftCountView.setVisibility(View.GONE);
					}
					break;
				}
				default: {
					bindUserMessage(message);
					break;
				}
			}
			
			// The generated line is written back into the message, so later binds of the same
			// message see non-empty content and skip this step. With no sender the default nick is
			// used.
			if (message.type == 6 && StringUtil.isEmpty(message.content)) {
				message.content = (user == null ? RT.getString(R.string.default_nick_name) : user.nick_name) + " " + RT.getString(R.string.room_live_join_room);
			}
			
			//需要@时候的 颜色设置
			if (message.isAtMe && !StringUtil.isEmpty( message.content )) {
				CommonUtil.setColoredText( getContext(), subtitleView, message.content, 0, message.content.length(), getContext().getResources().getColor(R.color.msg_tome_color),false,14 );
			} else {
				subtitleView.setText(message.content);
			}
		}
	}
	
	//纯用户发消息
	private void bindUserMessage(PublicMessage message) {
		levelView.setVisibility(View.VISIBLE);
		
		giftCountView.setVisibility(View.GONE);
		giftImageView.setVisibility(View.GONE);
		titleView.setTextColor(getContext().getResources().getColor(R.color.room_user_name_font));
		ColorStateList col = getResources().getColorStateList(R.color.theme_sub);
		subtitleView.setTextColor(col);
		
		bindUserInfo( message );
	}
	
	/**
	 * Used for gift rows and user rows. The portrait is read from message.fromUser, which bind has
	 * also stored in user.
	 */
	private void bindUserInfo(PublicMessage message) {
		portraitView.setBackgroundResource(R.drawable.room_head_bg);
		

		// Without a sender the row shows the default nick and base levels: exp 1, wealth 1 with
		// gender 0, and vip 0.
		if ( user == null ) {
			titleView.setText(RT.getString(R.string.default_nick_name));
			titleView.setTextColor(mContext.getResources().getColor(R.color.room_user_name_font));
			levelView.setExpLevel(1);
			levelView.setWealthLevel(1, 0);
			levelView.setVipLevel(0);					
			AppHelper.setVipIconWithDefault(userTypeView, 0, 0);

		} else {
			
			//头像
			ImageRequest request = new ImageRequest(message.fromUser.portrait,1,1,true);
			request.setDefaultImageRes(R.drawable.default_head_s);
			ImageHelper.display(request, portraitView);
			

			//等级
			int exp_tempId = user.explevel; 
			int wealth_tempId = user.wealthlevel; 
				
			
			
			//昵称
			titleView.setText(user.nick_name);
			 
			
			levelView.setExpLevel(exp_tempId);
			levelView.setWealthLevel(wealth_tempId,user.gender);
			levelView.setWealthLevel(wealth_tempId,user.gender);
			// The level view's VIP level is fixed at 0. The user's VIP level only drives the type
			// icon and the nick colour below.
			levelView.setVipLevel(0);
			//用户等级
			AppHelper.setVipIconWithDefault(userTypeView, user.user_type, user.viplevel);
			 
			//昵称颜色
			AppHelper.setTextColorByVip(mContext, titleView, user.viplevel, R.color.room_user_name_font);
		}
	}

	
	
	@Override
	public void onClick(View v) {
		// Nothing happens for rows without a sender, such as system rows.
		if (user == null) return;
		switch (v.getId()) {
			case R.id.lay_portrait:
				Navigator.openUserHome(getContext(), user);
				break;
			default:
			{
				// 点击的是自己
				UserModel u = RoomManager.getInstance().user;
				// Tapping one's own message asks for login and opens the home container only when
				// requireLogin returns true. It never posts the event.
				if ( u !=null && u.id == user.id) {
					if (AccountManager.getInstance().requireLogin(getContext())) {
						Navigator.openActivity(getContext(), HomeContainerView.class);
					}
					return;
				}
				
				// Any other sender is dispatched as event 5002 with the user's id and nick name.
				MessageDispatcher.getInstance().post(5002, user.id, 0, user.nick_name);
				break;
			}
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// A long press is handled only when there is a sender and non-empty stored text. Returning
		// false otherwise leaves the press unconsumed.
		if (user != null && StringUtil.isNotEmpty(content)) {
			final MulitButtonsDialog dialog = new MulitButtonsDialog(getContext());
			String[] buttonTexts = {};
			dialog.setButtonTexts(buttonTexts);
			dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
				@Override
				public void onButtonClick(int index) {
					dialog.dismiss();
					// Button index 0 copies the stored text to the clipboard as plain text, and
					// the dialog is dismissed for any index.
					if (index == 0) {
						android.content.ClipboardManager cmb = (android.content.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("simple text", content));
					}
				}
			});
			dialog.show();
			return true;
		}
		return false;
	}

}
