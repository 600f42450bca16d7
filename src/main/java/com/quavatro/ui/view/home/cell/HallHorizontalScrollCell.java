/*
 * Builds a horizontal row of recommended users, each with a portrait, nickname, reason text and
 * follow button, and lets the user open a profile or toggle following. bind rebuilds every child
 * view from a list of RecommendUserModel, and each clickable view carries its UserModel as its
 * tag. A click stores that user and view in currentUser and currentView, which followListener
 * reads when a message with code 50102 arrives. The listener is registered on a follow click,
 * registered again on attach once a user has been clicked, and removed on detach.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.ViewParam;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.RecommendUserModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;

import java.util.ArrayList;

public class HallHorizontalScrollCell extends LinearLayout implements View.OnClickListener,View.OnFocusChangeListener,CellBindable {


	private  final  String tag ="live.hall.user";

private View currentView;

	private LayoutInflater inflater ;


	public HallHorizontalScrollCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = LayoutInflater.from(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void onClick(View v) {

		  // Every view given this listener in bind has its UserModel as tag; a view without a tag
		  // leaves currentUser null, and the click is then ignored.
		  currentUser = (UserModel) v.getTag();

		this.currentView = v;

		if (null != currentUser) {
			switch (v.getId()) {
				case R.id.photo_show: {
					ViewParam param = new ViewParam();
					param.data = currentUser;
					Navigator.openUserProfile( (BaseActivity)getContext(),currentUser,"");

				}
					break;
				case R.id.follow: {

					// 非要登录
					if(!AccountManager.getInstance().requireLogin( getContext())){
						// A false result from requireLogin stops here, before the listener is
						// registered or any follow request is sent.
						return;
					}

					// Unregistering first keeps repeated clicks from adding followListener more
					// than once.
					MessageDispatcher.getInstance().unregister(50102,followListener);

					MessageDispatcher.getInstance().register(50102,followListener);

					if (currentUser.isFollowing) {

						FollowLogic.unfollow( currentUser.id );

					} else {

						FollowLogic.follow(currentUser.id);
					}

				}
					break;

			}
		}
	}

	MessageCallback followListener = new MessageCallback() {

		@Override
		public void onMessage(int code, int arg1, int arg2, Object obj) {

			DLOG.log();
			// Only messages whose arg2 matches the last clicked user's id are handled, so results
			// for other users are ignored.
			if (null != currentUser && currentUser.id == arg2) {

				if("follow".equals(obj)){

					// The repost carries the id in arg1, 0 in arg2 and a null object, so it fails
					// the "follow" check and does not re-enter this branch.
					MessageDispatcher.getInstance().post(50102, currentUser.id, 0, null);

					if (null!=currentView&&currentView instanceof Button){

						// The label is chosen from the state before the flip below: a user marked
						// following gets the follow text, any other gets the unfollow text, and
						// then isFollowing is inverted.
						String str = currentUser.isFollowing?RT.getString(R.string.global_fllow):RT.getString(R.string.global_unfllow);
						((Button)currentView).setText(str);

						currentUser.isFollowing = !currentUser.isFollowing;

					}

				}

			}

		}
	};

	private UserModel currentUser;

	public final void bind(Object data, int position) {
		if (data != null) {
			ArrayList<RecommendUserModel> users = null;
			try {
				// Because of erasure this cast only checks for ArrayList; a wrong element type
				// throws inside the loop and lands in the catch, which keeps the views added so
				// far.
				users = (ArrayList<RecommendUserModel>) data;
				removeAllViews();
				int sw = RT.application.getResources().getDisplayMetrics().widthPixels;
				int padding = RT.application.getResources().getDimensionPixelSize(R.dimen.live_user_cell_padding);
				// Each item takes three tenths of the width left after three paddings; e.g. width
				// 1080 and padding 12 give (1080 - 36) / 10 * 3 = 313.2, h ≈ 498.9, photo = 208
				// and space = 52.
				float w = ( sw - padding*3.0f ) / 10f * 3f;
				float h = w * 11.15f / 7f;

				int photo = (int) (w * 70f / 105f);
				int space = (int) ((w - photo) / 2);

				DLOG.log();

				for (RecommendUserModel ru :users) {
					final UserModel user = ru.user;
					View v = inflater.inflate(R.layout.main_hall_user,
							null);

					v.setTag(user);
					v.setOnClickListener(this);
					View lv = v.findViewById(R.id.lay);
					TextView title = (TextView) v.findViewById(R.id.title);
					TextView reasone = (TextView) v.findViewById(R.id.reasone);
					title.setText(AppHelper.getNickNameOrDefault(
							user.nick_name, user.user_id));
					String desc = ru.reason;
					DLOG.log();
					reasone.setText(ru.reason);
					ImageView image = (ImageView) v.findViewById(R.id.photo_show);

					LayoutParams lp = new LayoutParams((int)w+padding, (int)h+padding*2);

					v.setLayoutParams(lp);

					lp = new LayoutParams((int)w, (int)h);
					lv.setLayoutParams(lp);

					lp = new LayoutParams(photo, photo);
					lp.setMargins(space, space, space, 0);
					image.setLayoutParams(lp);
					image.setBackgroundResource(R.drawable.shape_circle_red);
					// addView with an explicit width and height replaces the params set on v
					// above, so each item ends up w wide and as tall as this row.
					addView(v, (int)w, LayoutParams.MATCH_PARENT);

					if (!StringUtil.isEmpty(user.portrait)) {
						  ImageRequest request = new ImageRequest(user.portrait, 3, 3, true);
						  request.setDefaultImageRes(R.drawable.default_head_l_live);
						ImageHelper.display(request, image);
					}

					Button follow = (Button) v.findViewById( R.id.follow );

					// Both "following" and "mutual" count as already followed; any other relation,
					// null included, shows the follow label.
					if( "following".equals( user.relation ) || "mutual".equals( user.relation ) ) {

						follow.setText(  RT.getString( R.string.global_fllowed) );

					} else {

						follow.setText(  RT.getString( R.string.global_fllow) );
					}

					follow.setTag(user);
					follow.setOnClickListener(this);
					image.setOnClickListener(this);
					image.setOnFocusChangeListener(this);
					image.setTag(user);
					v.setOnFocusChangeListener(this);

				}

				this.requestLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (null != currentUser) {
			MessageDispatcher.getInstance().register(50102,followListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(50102,followListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the focus state as the text "true" or "false" through a delayed toast.
		DelayedToast.showToastDelayed(hasFocus+"");
	}

}
