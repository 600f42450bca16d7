/*
 * Shows the user passed as the view parameter (portrait, nick, levels, VIP icon) and lets the
 * viewer change do-not-disturb and blacklist state, open a friend list from the report entry, or
 * open the profile. enter asks RelationLogic.getUserRight for the relation flags;
 * userRightCallback keeps them in rightInfo and syncs the toggle and the blacklist text. Until
 * rightInfo exists, taps on the toggle, blacklist and report entries do nothing. Each change
 * callback shows its own loading dialog in onStart, dismisses it with a toast, and on success
 * posts dispatcher message 50101 (arg1 2 for do-not-disturb, 1 for blacklist, plus the new Boolean
 * state) and updates rightInfo.
 */
package com.quavatro.ui.view.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.RelationLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.user.bean.UserRightInfo;
import com.quavatro.ui.widget.TitleBar;
import com.quavatro.ui.widget.UserLevelView;

import org.json.JSONObject;

public class UserSettingsView extends SwipeNavPage implements View.OnClickListener {

    protected ImageView userTypeView;
    private final String settingsTag = "MessageSettingView";
    private ToggleButton noDisturbToggle;
    private TextView blacklistView;
    private TextView reportView;
    private TitleBar titleBar;
    private View userLayout;
    private ImageView portraitView;
    private UserLevelView levelView;
    private TextView nickNameView;
    /**
     * Set from the view parameter in enter; it may stay null, and then nothing is shown or
     * requested.
     */
    private UserModel user = null;
    /**
     * Null until userRightCallback gets a non-null JSON reply; the click handlers use this as
     * their gate.
     */
    private UserRightInfo rightInfo  = null;


    public UserSettingsView(Context context) {
        super(context);
        inflateLayout(R.layout.message_user_setting);
        noDisturbToggle = (ToggleButton) findViewById(R.id.toggle_no_disturb);
        blacklistView = (TextView) findViewById(R.id.black_list);
        reportView = (TextView) findViewById(R.id.txt_report);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        portraitView = (ImageView) findViewById(R.id.left_user_portrait);
        levelView = (UserLevelView) findViewById(R.id.user_level);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        userLayout = findViewById(R.id.lay_user);
        userTypeView = (ImageView) findViewById(R.id.img_user_type);
        
        noDisturbToggle.setOnClickListener(this);
        blacklistView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        titleBar.setTitle(RT.getString(R.string.view_title_message_setting));
    }

    @Override
    public void enter() {
        user = (UserModel) getViewParam().data;
        if(user != null){
        	// The flags arrive asynchronously, so the setting controls stay inert until
        	// userRightCallback runs.
        	RelationLogic.getUserRight(user.id, userRightCallback);
        	
            ImageRequest req = new ImageRequest(user.portrait, 1, 1, true);
            req.setDefaultImageRes(R.drawable.default_head_l);
            ImageHelper.display(req, portraitView);
            nickNameView.setText(user.nick_name);
            
            AppHelper.setTextColorByVip(getContext(), nickNameView, user.viplevel, R.color.room_user_name_font);
            levelView.setExpLevel(user.explevel);
            levelView.setWealthLevel(user.wealthlevel,0);
            levelView.setVipLevel(user.viplevel);
            AppHelper.setVipIcon(userTypeView, user.user_type);
        }
    }

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_no_disturb:
            	DLOG.log();
				// A ToggleButton flips its checked state before the click listener runs, so
				// isChecked is the state the user just asked for.
				if(rightInfo != null ){
					if(noDisturbToggle.isChecked()){
						// Turning do-not-disturb on needs confirmation; turning it off at the else
						// branch is sent at once.
						DialogHelper.showTipDialog(getContext(), RT.getString(R.string.userhome_msg_nodisturb), RT.getString(R.string.userhome_msg_nodisturb_tip), new TipDialog.OnTipActionListener() {
							
							@Override
							public void onConfirm(TipDialog tipDialog) {
								RelationLogic.addToNodistublist(rightInfo.rightId, addNoDisturbCallback);
								tipDialog.dismiss();
							}
							
							@Override
							public void onCancel(TipDialog tipDialog){
								tipDialog.dismiss();
								// Declining puts the toggle back to unchecked, matching the state
								// the server still holds.
								noDisturbToggle.setChecked(false);
							}
						});
					}else{
						RelationLogic.removeFromNodistublist(rightInfo.rightId, removeNoDisturbCallback);
					}
				}
                break;
            case R.id.black_list:
            	DLOG.log();
				if(rightInfo != null ){
					// blacklisted holds the server's "black" flag. When it is true the user is already
					// blacklisted, so this tap removes them.
					if(rightInfo.blacklisted){
						RelationLogic.removeFromBlacklist(rightInfo.rightId, removeBlacklistCallback);
					}else{
						// Adding to the blacklist goes through a confirm dialog; removal above
						// needs none.
						DialogHelper.showTipDialog(getContext(), RT.getString(R.string.userhome_addto_blacklist), RT.getString(R.string.userhome_addto_blacklist_tip), new TipDialog.OnTipActionListener() {
							
							@Override
							public void onConfirm(TipDialog tipDialog) {
								RelationLogic.addToBlacklist(rightInfo.rightId, addBlacklistCallback);
								tipDialog.dismiss();
							}
							
							@Override
							public void onCancel(TipDialog tipDialog){
								tipDialog.dismiss();
							}
						});
					}
				}
                break;
            case R.id.txt_report:
            	DLOG.log();
				if(rightInfo != null ){
					// The report entry opens the friend list for the fetched user id.
					Navigator.openFriendList((BaseActivity)getContext(), rightInfo.rightId);
				}
                break;


			case R.id.lay_user:
				// Not gated on rightInfo; the user model is passed as it stands.
				Navigator.openUserProfile((BaseActivity)getContext(), user, "");
				break;

            default:
                break;
        }
    }


    private BaseCallback addNoDisturbCallback = new BaseCallback() {
        // Each callback keeps its own dialog, replaced on every onStart and dismissed in onError
        // or onJson.
        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onError(int errorcode, String errmsg, int tag) {
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
            CommonUtil.dismissDialog(loadingDialog);
            // A failed add leaves do-not-disturb off on the server side, so the toggle is
            // unchecked again.
            noDisturbToggle.setChecked(false);
        }
        
        @Override
        public void onJson(JSONObject json, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
			// Tells listeners that do-not-disturb (arg1 2) is now on.
			MessageDispatcher.getInstance().post(50101, 2, 0,true);
			rightInfo.noDisturb = true;
        }
    };
    
    private BaseCallback removeNoDisturbCallback = new BaseCallback() {
        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onError(int errorcode, String errmsg, int tag) {
            DLOG.log();
            CommonUtil.dismissDialog(loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
			// Undoes the tap. For example, the user unchecks the toggle, the removal fails, and
			// the toggle is checked again.
			noDisturbToggle.setChecked(!noDisturbToggle.isChecked());
        }
        
        @Override
        public void onJson(JSONObject json, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
			// Tells listeners that do-not-disturb (arg1 2) is now off.
			MessageDispatcher.getInstance().post(50101, 2, 0,false);
			rightInfo.noDisturb = false;
        }
    };

    private BaseCallback addBlacklistCallback = new BaseCallback() {
        private LoadingDialog loadingDialog = null;
		@Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onError(int errorcode, String errmsg, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
        }
        
        @Override
        public void onJson(JSONObject json, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
			// Tells listeners that the blacklist state (arg1 1) is now true.
			MessageDispatcher.getInstance().post(50101, 1, 0, true);
			// After the flag changes, the text and toggle are redrawn from rightInfo, so the label
			// becomes the remove-from-blacklist string.
			rightInfo.blacklisted = true;
			if(rightInfo != null ){
				if(rightInfo.blacklisted){
					blacklistView.setText(RT.getString(R.string.userhome_removefrom_blacklist));
				}else{
					blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
				}
				if(rightInfo.noDisturb){
					// The toggle mirrors noDisturb, which holds the "shield" flag.
					noDisturbToggle.setChecked(true);
				}else{
					noDisturbToggle.setChecked(false);
				}
			}else{
				blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
				noDisturbToggle.setChecked(false);
			}
        }
    };
    
    private BaseCallback removeBlacklistCallback = new BaseCallback() {
        private LoadingDialog loadingDialog = null;
        
        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onError(int errorcode, String errmsg, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
        }

        @Override
        public void onJson(JSONObject json, int tag) {
            DLOG.log();
			CommonUtil.dismissDialog(loadingDialog);
			DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            // Tells listeners that the blacklist state (arg1 1) is now false.
            MessageDispatcher.getInstance().post(50101, 1, 0,false);
			// Clearing the flag first makes the redraw below show the add-to-blacklist label,
			// while the toggle keeps the stored noDisturb value.
			rightInfo.blacklisted = false;
			if(rightInfo != null ){
				if(rightInfo.blacklisted){
					blacklistView.setText(RT.getString(R.string.userhome_removefrom_blacklist));
				}else{
					blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
				}
				if(rightInfo.noDisturb){
					noDisturbToggle.setChecked(true);
				}else{
					noDisturbToggle.setChecked(false);
				}
			}else{
				blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
				noDisturbToggle.setChecked(false);
			}
        }
    };
    
    private BaseCallback userRightCallback = new BaseCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(int errorcode, String errmsg, int tag) {
            // On error rightInfo stays as it was, null on first load, so the setting taps remain
            // inert.
            DLOG.log();
        }

        @Override
        public void onJson(JSONObject json, int tag) {
            DLOG.log();
            // A null reply is ignored. Otherwise, for a missing or non-boolean key, optBoolean
            // reads false, so the blacklist label shows "add" and the toggle is unchecked.
            if(json != null){
				rightInfo = new UserRightInfo();
            	rightInfo = new UserRightInfo();
            	if(user != null){
            		// rightId is what every later add or remove call sends; it stays at its
            		// default if user is null.
            		rightInfo.rightId = user.id; 
            	}
				rightInfo.blacklisted = json.optBoolean("black");
				// noDisturb holds "shield", and it drives the do-not-disturb toggle.
				rightInfo.noDisturb = json.optBoolean("shield");
				if(rightInfo != null ){
					if(rightInfo.blacklisted){
						blacklistView.setText(RT.getString(R.string.userhome_removefrom_blacklist));
					}else{
						blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
					}
					if(rightInfo.noDisturb){
						noDisturbToggle.setChecked(true);
					}else{
						noDisturbToggle.setChecked(false);
					}
				}else{
					blacklistView.setText(RT.getString(R.string.userhome_addto_blacklist));
					noDisturbToggle.setChecked(false);
				}
            }
        }
    };
}
