/*
 * Shows one recommended user as a card with a portrait, nickname, reason and follow button, sized
 * from the screen width. initViews computes the sizes and wires the clicks once, and bind stores
 * the UserModel that onClick and followListener both read. A follow click registers followListener
 * for message code 50102 and sets followListening, so later attaches register it again. Detaching
 * always unregisters it.
 */
package com.quavatro.ui.view.home.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.core.nav.BaseActivity;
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
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class UserCell extends CustomBaseViewLinear implements View.OnClickListener, CellBindable {

	private ImageView photoView;
	private TextView titleView;
	private TextView reasonView;
	private Button followButton;
	private View layoutView;
	
	private UserModel user;

	private boolean followListening;

	private final String tag = "hall.UserCell";

	public UserCell(Context context) {
		super(context);
	}
	
	public UserCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main_hall_user;
	}

	@Override
	protected void initViews() {
		
		layoutView = findViewById(R.id.lay);
		photoView = (ImageView) findViewById( R.id.photo_show );
		titleView = (TextView) findViewById(R.id.title);
		reasonView = (TextView) findViewById(R.id.reasone);
		followButton = (Button) findViewById(R.id.follow);
		
        int sw = RT.application.getResources().getDisplayMetrics().widthPixels;
        int padding = RT.application.getResources().getDimensionPixelSize(R.dimen.live_user_cell_padding);
        // Three tenths of the width left after three paddings; e.g. width 720 and padding 8 give
        // (720 - 24) / 10 * 3 = 208.8, h ≈ 332.6, photo = 139 and space = (208.8 - 139) / 2,
        // truncated to 34.
        float w = ( sw - padding*3.0f ) / 10f * 3f;
        float h = w * 11.15f / 7f;
        int photo = (int) (w * 70f / 105f);
        int space = (int) ((w - photo) / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)w+padding, (int)h+padding*2);
        layoutView.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams((int)w, (int)h);
        // This second setLayoutParams replaces the first, so layoutView ends up exactly w by h,
        // with no padding added.
        layoutView.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(photo, photo);
        lp.setMargins(space, space, space, 0);
        photoView.setLayoutParams(lp);
		
		this.setOnClickListener(this);
		photoView.setOnClickListener(this);
		followButton.setOnClickListener(this);
	}

	@Override
	public void bind( Object data, int position ) {

		RecommendUserModel ru = (RecommendUserModel) data;
		// A null model or a null user leaves the previous bind's content and user in place.
		if (null != ru && null != ru.user) {

			this.user = ru.user;
			
			titleView.setText(AppHelper.getNickNameOrDefault(user.nick_name, user.user_id));
			String desc = ru.reason;
			DLOG.log();
			reasonView.setText(ru.reason);

			// With no portrait no image is requested, so the view keeps whatever it last showed.
			if (!StringUtil.isEmpty(user.portrait)) {
				ImageRequest request = new ImageRequest(user.portrait, 3, 3, true);
				request.setDefaultImageRes(R.drawable.default_head_l_live);
				ImageHelper.display(request, photoView);
			}

			 
			if("following".equals(user.relation) || "mutual".equals(user.relation)){
				
				followButton.setText(RT.getString(R.string.global_fllowed));
				
			}else{
				followButton.setText(RT.getString(R.string.global_fllow));
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Clicks on the cell itself also reach this switch, but only the photo and follow button
		// ids are handled.
		switch ( v.getId() ) {
		case R.id.photo_show: {
			
			ViewParam param = new ViewParam();
			param.data = user;
			Navigator.openUserProfile( (BaseActivity)getContext(), user ,"");
		}
			break;
		case R.id.follow: {
			
			// Nothing happens unless requireLogin returns true; the listener is unregistered
			// first, so repeated taps never add it twice.
			if(AccountManager.getInstance().requireLogin(getContext())){
				
				MessageDispatcher.getInstance().unregister(50102, followListener);
		        
		        MessageDispatcher.getInstance().register(50102,followListener);
		        followListening = true;
				
				// isFollowing decides which request is sent; this class changes neither that flag
				// nor the button text, which bind sets from relation.
				if(user.isFollowing){
					
					FollowLogic.unfollow( user.id );
				}else{
					
					FollowLogic.follow(user.id);
				}
				
			}
			
		}
		break;
	}
		
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered again only after a follow click has happened; unregistering
		// first avoids a duplicate if the dispatcher still holds it.
		if (followListening) {
			MessageDispatcher.getInstance().unregister(50102, followListener);
			MessageDispatcher.getInstance().register(50102, followListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		MessageDispatcher.getInstance().unregister(50102, followListener);
		super.onDetachedFromWindow();
	}

	MessageCallback followListener = new MessageCallback() {
		
		@Override
        public void onMessage(int code, int arg1, int arg2, Object obj) {
	        
	        DLOG.log();
	        
	        // Only a message with the bound user's id in arg2 and the object "follow" is answered,
	        // by reposting code 50102 with the id in arg1 and 0 in arg2.
	        if( user != null && user.id == arg2 ) {
	        	
	        	if("follow".equals(obj)){
	        			MessageDispatcher.getInstance().post(50102, user.id, 0, null);
					
				}
	        }
        }
	};

}
