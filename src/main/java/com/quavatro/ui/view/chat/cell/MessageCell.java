package com.quavatro.ui.view.chat.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.e.store.MessageStore;
import com.quavatro.core.http.Callback;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.MessageModel;
import com.quavatro.data.model.message.VoiceModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.TimeUtil;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.infrastructure.voice.VoicePlayer;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.home.HomeContainerView;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.SafeImageView;

import java.io.File;
import java.io.IOException;

public class MessageCell extends CustomBaseViewRelative implements View.OnClickListener, NotifyPropertyChangedCell {

	SafeImageView leftPortrait;

	private TextView timeText;
	private View leftLayout, rightLayout;
	private View myMsgStatusContainer;
	private SafeImageView rightPortrait;
	private SafeImageView myMsgFailedIcon;
	private TextView leftMsgText;
	private TextView rightMsgText;
	private VoiceLeftCell leftVoiceCell;
	private VoiceRightCell rightVoiceCell;
	private ImageView leftPlayButton, rightPlayButton;
	private ProgressBar sendProgress;

	private int position;

	private UserModel fromUser;

	private int fromType;

	VoiceModel voice;

	private ReflectCellAdapter<?> adapter;

	private final String logTag = "chat.message.cell";

	private boolean isMine = false;

	public MessageCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.message_item_cell;
	}

	@Override
	protected final void initViews() {
		timeText = (TextView) findViewById(R.id.txt_time);
		leftLayout = findViewById(R.id.left_layout);
		rightLayout = findViewById(R.id.right_layout);
		myMsgStatusContainer = findViewById(R.id.my_msg_status_container);
		leftPortrait = (SafeImageView) findViewById(R.id.left_user_portrait);
		rightPortrait = (SafeImageView) findViewById(R.id.right_user_portrait);
		myMsgFailedIcon = (SafeImageView) findViewById(R.id.my_msg_status_failed);
		leftMsgText = (TextView) findViewById(R.id.left_msg);
		rightMsgText = (TextView) findViewById(R.id.right_msg);
		leftVoiceCell = (VoiceLeftCell) findViewById(R.id.left_audio);
		rightVoiceCell = (VoiceRightCell) findViewById(R.id.right_audio);
		leftPlayButton = (ImageView) findViewById(R.id.left_audio_play_button);
		rightPlayButton = (ImageView) findViewById(R.id.right_audio_play_button);
		sendProgress = (ProgressBar) findViewById(R.id.pb_my_msg_status);

		DLOG.log();
		DLOG.log();
		leftPlayButton.setOnClickListener(this);
		rightPlayButton.setOnClickListener(this);
		leftVoiceCell.setOnClickListener(this);
		myMsgFailedIcon.setOnClickListener(this);

		leftPortrait.setOnClickListener(this);
		rightPortrait.setOnClickListener(this);
	}

	@Override
	public final void bind(Object object, int position) {
		MessageModel model = (MessageModel) object;
		this.position = position;

		if (model != null) {
			DLOG.log();
			fromUser = model.fromUser;
			voice = model.voice;
			fromType = model.fromType;

			if (model.showTime) {
				timeText.setVisibility(View.VISIBLE);
				timeText.setText(TimeUtil.formatTime(model.time));
			} else {
				timeText.setVisibility(View.GONE);
			}

			String url = "";
			if (fromUser != null) {
				url = fromUser.portrait;
			}
			ImageRequest request = new ImageRequest(url, 1, 1, true);
			
			request.setDefaultImageRes(R.drawable.default_head_m);
			if (model.fromType == 2) {
				isMine = true;
				leftLayout.setVisibility(View.GONE);
				rightLayout.setVisibility(View.VISIBLE);
				ImageHelper.display(request, rightPortrait); // 我发出的消息，头像就是自己的头像
				if ("text".equals(model.type)) {
					rightVoiceCell.setVisibility(View.GONE);
					rightMsgText.setVisibility(View.VISIBLE);
					rightMsgText.setText(model.content);
				} else if ("audio".equals(model.type)) {
					rightVoiceCell.setVisibility(View.VISIBLE);
					rightMsgText.setVisibility(View.GONE);
					if (model.voice != null) {
						rightVoiceCell.setDuration(model.voice.duration);
					}
				} else {
					rightVoiceCell.setVisibility(View.GONE);
					rightMsgText.setVisibility(View.VISIBLE);
					rightMsgText.setText(RT.getString(R.string.chat_no_support));
				}
				
				int status = model.sendStatus;

				myMsgFailedIcon.setVisibility(View.GONE);
				sendProgress.setVisibility(View.GONE);

				switch (status) {
				case 1:
					sendProgress.setVisibility(View.VISIBLE);
					break;
				case 2:
					myMsgFailedIcon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			} else {
				isMine = false;
				
				request.setCallback(new BitmapCallback(){

					@Override
					public void onBitmapReady(Bitmap bitmap,int id) {
						if(bitmap==null){
							leftPortrait.setImageResource(R.drawable.default_head_m);
						}
					}});
				
				ImageHelper.display(request, leftPortrait);
				leftLayout.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.GONE);
				if ("text".equals(model.type)) {
					leftMsgText.setVisibility(View.VISIBLE);
					leftVoiceCell.setVisibility(View.GONE);
					leftMsgText.setText(model.content);
				} else if ("audio".equals(model.type)) {
					leftMsgText.setVisibility(View.GONE);
					leftVoiceCell.setVisibility(View.VISIBLE);
					if (model.voice != null) {
						leftVoiceCell.setDuration(model.voice.duration);
					}
				} else {
					leftMsgText.setVisibility(View.VISIBLE);
					leftVoiceCell.setVisibility(View.GONE);
					leftMsgText.setText(RT.getString(R.string.chat_no_support));
				}

				if(model.fromType == 0)
				{
					leftPortrait.setBackgroundResource(R.color.chat_background);
				}else 
				{
					leftPortrait.setBackgroundResource(R.drawable.shape_circle_white);
				}
			}
			
			if (model.volcePlayType == 1) {
				if (isMine) {
					rightVoiceCell.startPlayAnimation();
				} else {
					leftVoiceCell.startPlaying();
				}
			} else {
				if (isMine) {
					rightVoiceCell.showStaticIcon();
				} else {
					leftVoiceCell.stopPlaying();
				}
			}
		}
	}

	Callback downloadCallback = new Callback() {

		@Override
		public void onStart() {

		}

		@Override
		public void onResponse(byte[] data, int retCode) {
			if (data != null) {
				String path = new String(data);
				playVoice(path);
			}
		}

		@Override
		public void onError(int errId, String errMsg, int retCode) {

		}
	};

	@Override
	public void onClick(View v) {
		String clickLog = "onClick:" + v.getId();
		DLOG.log();
		switch (v.getId()) {
		case R.id.right_user_portrait:
			Navigator.openActivity(getContext(), HomeContainerView.class);
			break;
		case R.id.left_user_portrait:
			if (null != fromUser  && fromType != 0) {
				Navigator.openUserProfile((BaseActivity) getContext(), fromUser,"");
			}
			break;
		case R.id.right_audio_play_button:
		case R.id.left_audio_play_button:
		case R.id.left_audio:
			DLOG.log();
			MessageModel mode = (MessageModel) adapter.getItem(position);
			voice = mode.voice;
			String linkLog = "mVoice.link：" + (voice == null ? null : voice.link);
			DLOG.log();
			if (null != voice && null != voice.link) {
				if (mode.volcePlayType == 1) {
					VoicePlayer.getInstance().stop();
					mode.volcePlayType = 0;
					adapter.notifyDataSetChanged();
				} else {
					if (VoicePlayer.getInstance().isPlaying()) {
						VoicePlayer.getInstance().stop();
					}

					// Downloaded voices are cached under the hash of their link
					File file = new File(RT.defaultVoice + File.separator
							+ voice.link.hashCode() + "." + voice.format);
					if (file.exists()) {
						try {
							playVoice(file.getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						ConnectionManager connectionManager = ConnectionManager.getInstance();
						getContext();
						connectionManager.handleRequest(
								6,
								new NetworkCallback() {

									@Override
									public void onNoNetwork() {
									}

									@Override
									public void onBlocked() {
									}

									@Override
									public void onNetworkUsable() {
										if (StringUtil.isNotEmpty(voice.link)||StringUtil.isEmpty(voice.format)) {
											MessageController.instance
													.downloadVoice(voice.link,
															voice.format,
															downloadCallback);
										}
									}
								});

					}

				}
			}
			break;
		case R.id.my_msg_status_failed:
			final TipDialog dialog = new TipDialog(getContext());
			dialog.setContent(RT.getString(R.string.chat_tip_re_send));
			dialog.setListener(new TipDialog.OnTipActionListener() {
				@Override
				public void onConfirm(TipDialog tipDialog) {
					tipDialog.dismiss();
					MessageModel model = (MessageModel) adapter
							.getItem(position);
					if (model != null) {
						MessageDispatcher.getInstance().post(50085, 0, 0, model);
						MessageStore store = new MessageStore(getContext());
						model.time = System.currentTimeMillis() / 1000;
						store.delete(new Integer[] { model.primaryId });
					}
				}

				@Override
				public void onCancel(TipDialog tipDialog) {
					tipDialog.dismiss();
				}
			});
			dialog.show();

			break;
		default:
			break;
		}

	}

	@Override
	public final void bindModel(ReflectCellAdapter<?> adapter) {
		this.adapter = adapter;
	}

	VoicePlayer.PlayCompletionListener stopListener = new VoicePlayer.PlayCompletionListener() {

		@Override
		public void onComplete() {
			DLOG.log();
			MessageModel chatModel = (MessageModel) adapter.getItem(position);
			chatModel.volcePlayType = 0;
			adapter.notifyDataSetChanged();
		}
	};
	VoicePlayer.PreparedListener startListener = new VoicePlayer.PreparedListener() {

		@Override
		public void onReady() {
			DLOG.log();
			MessageModel chatModel = (MessageModel) adapter.getItem(position);
			chatModel.volcePlayType = 1;
			adapter.notifyDataSetChanged();
		}
	};

	final void playVoice(final String link) {
		if (RoomManager.getInstance().isMyPublish()) {
			DelayedToast.showToastDelayed(RT.getString(R.string.chat_error_can_not_play));
		} else {
			VoicePlayer.getInstance().setCompletionListener(stopListener);
			VoicePlayer.getInstance().setPreparedListener(startListener);
			if (VoicePlayer.getInstance().isPlaying()) {
				VoicePlayer.getInstance().stop();
			}
			VoicePlayer.getInstance().play(link);
		}
	}

}
