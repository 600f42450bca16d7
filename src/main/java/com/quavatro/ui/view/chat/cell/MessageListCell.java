package com.quavatro.ui.view.chat.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.TimeUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.view.chat.ChatContainerView;
import com.quavatro.ui.view.chat.MessageCenterContainer;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.SafeImageView;

/**
 * 消息列表
 * 
 */
public class MessageListCell extends CustomBaseViewRelative implements View.OnClickListener,View.OnLongClickListener,NotifyPropertyChangedCell {

	protected ImageView userTypeIcon;

	private SafeImageView portraitView;
	private TextView nameText;
	private TextView timeText;
	private TextView lastMsgText;
	private TextView unreadCountText;
	private View newContainer;

	private ReflectCellAdapter<?> adapter;
	
	private int position;

	private final String logTag = "chat.message.list.cell";

	public MessageListCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.cell_message_list;
	}

	@Override
	protected final void initViews() {
		portraitView = (SafeImageView) findViewById(R.id.user_portrait);
		nameText = (TextView) findViewById(R.id.txt_username);
		timeText = (TextView) findViewById(R.id.txt_time);
		lastMsgText = (TextView) findViewById(R.id.left_msg);
		unreadCountText = (TextView) findViewById(R.id.unread_count);
		newContainer = findViewById(R.id.new_container);
		userTypeIcon = (ImageView) findViewById(R.id.img_user_type);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public final void bind(Object object, int position) {
		MessageOverViewModel model = (MessageOverViewModel) object;
		this.position = position;
		if(model==null){
			setVisibility(GONE);
			return;
		}
		
		if (model.peerUser != null) {
			UserModel user = model.peerUser;
			// 昵称
			String nickname=AppHelper.getNickNameOrDefault(user.nick_name,user.user_id);
			nameText.setText(nickname);

			if (model.peerType == 0) {
				nameText.setTextColor(getResources().getColorStateList(R.color.theme_main_2));
				portraitView.setBackgroundResource(R.color.transparent_color);
			} else {
				nameText.setTextColor(getResources().getColorStateList(R.color.white));
				portraitView.setBackgroundResource(R.drawable.shape_circle_red);
			}
			// 最后一条消息
			String unreadCount = "";
			if (model.unReadCount > 0) {
				unreadCount = "[" + model.unReadCount + "]";

			}

			if (model.shield) {
				lastMsgText.setText(unreadCount + model.lastContent);
				lastMsgText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mes_mute, 0);
			} else {
				lastMsgText.setText(model.lastContent);
				lastMsgText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			
			
			AppHelper.setVipIcon(userTypeIcon, model.peerUser.user_type);

			// 最后一条消息的时间
			timeText.setText(TimeUtil.formatTime(model.lastTime));

			if (model.unReadCount > 0 && !model.shield) {
				int count = model.unReadCount > 99 ? 99 : model.unReadCount;
				unreadCountText.setText("" + count);
				newContainer.setVisibility(View.VISIBLE);
			} else {
				newContainer.setVisibility(View.INVISIBLE);
			}

			
			
			if(!model.isSystemCenter){
				String url = "";
				if(model.peerUser!=null){
					url = model.peerUser.portrait;
				}
				
				DLOG.log();
				ImageRequest request = new ImageRequest(url, 1, 2, true);
				request.setDefaultImageRes(R.drawable.default_head_b);
				ImageHelper.display(request,portraitView );
			}
			else {
				portraitView.setImageResource(R.drawable.default_head_systeml);
			}
		}
	}

	@Override
	public final void bindModel(ReflectCellAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		DLOG.log();
		MessageOverViewModel model = (MessageOverViewModel) adapter.getItem(position);
		if (model.isSystemCenter) {
			if(RoomManager.getInstance().hasRoom()){
				ViewParam param = new ViewParam();
				param.type = String.valueOf(2);
				((BaseActivity) getContext()).navigate(ChatContainerView.class, param);
			}else{
				Navigator.openActivity(getContext(), MessageCenterContainer.class);
			}
		} else {
			PeerModel peer = new PeerModel();
			peer.user = model.peerUser;
			peer.peerType = model.peerType;

			if (RoomManager.getInstance().hasRoom()) {
				Navigator.openChatFragment((BaseActivity) getContext(), peer, false);
			} else {
				Navigator.openChat((BaseActivity) getContext(), peer);
			}

			// 清空此人未读消息数量
			if (model.unReadCount > 0) {
				model.unReadCount = 0;
				new MessageOverViewStore(getContext()).resetUnread(model.peerUser.id, model.belongUserId);
				if(model.peerType==0){
					MessageDispatcher.getInstance().post(50081,3, 0, null);
				}
				adapter.notifyDataSetChanged();
			}

		}
	}


	@Override
	public boolean onLongClick(View v) {
		final MulitButtonsDialog dialog=new MulitButtonsDialog(getContext());
		dialog.setButtonTexts(new String[]{});
		dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
			
			@Override
			public void onButtonClick(int index) {
				if(index==0){
					dialog.dismiss();
					MessageOverViewStore store=new MessageOverViewStore(getContext());
					MessageOverViewModel overview= (MessageOverViewModel) adapter.getItem(position);
					if(overview!=null&&overview.peerUser!=null){
						if(overview.isSystemCenter){
							store.deleteSystemOverViews(overview.belongUserId);							
							MessageDispatcher.getInstance().post(50081, 2, overview.peerUser.id, null);
						}
						else{
							store.deleteOverView(overview.peerUser.id, overview.belongUserId);
							MessageDispatcher.getInstance().post(50081, 1, overview.peerUser.id, null);
						}
					}					
				}
				else{
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		return true;
	}

}
