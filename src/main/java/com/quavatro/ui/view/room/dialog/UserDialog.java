/*
 * Shows a room member's profile card as a centred dialog, with actions that depend on both the
 * viewer's role and the target's role. The constructor fills the card from the given UserModel
 * and, when neither side is a guest, asks RoomController for the target's room role. roleListener
 * takes that reply and posts updateRoleButtons to the UI thread. onClick then routes each tap:
 * navigation actions close the dialog first, kicking asks for confirmation, and the manager and
 * chair buttons read their own view tag to choose between an add request and a remove request. A
 * non-null tag means the target already holds that role; a null tag means the next tap adds it.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.socketio.http.socketio.JsonArrayCallback;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.room.FollowButtonView;
import com.quavatro.ui.view.room.callback.AddManagerCallback;
import com.quavatro.ui.view.room.callback.DelManagerSioCallback;
import com.quavatro.ui.widget.UserLevelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间用户信息弹框
 */
public class UserDialog extends Dialog implements View.OnClickListener {

    /**
     * onClick casts this to BaseActivity for portrait, private chat and photo taps, so the dialog
     * must be built on a BaseActivity for those taps to work.
     */
    private Context context;
    /**
     * Target of every request and navigation made from this dialog; its id is what the role reply
     * is matched against.
     */
    private UserModel user;
    private ImageView portraitView;
    private ImageView userTypeView;
    private TextView nicknameView;
    private TextView authTitleView;
    private TextView publicChatView;
    private TextView privateChatView;
    private TextView userPhotoView;
    private FollowButtonView followButton;
    private TextView kickView;
    private TextView managerView;
    private TextView chairManagerView;
    private TextView userIdView;
    private UserLevelView levelView;
    private View bottomLayout;
    private ImageView genderIcon;
    private TextView genderAgeView;
    private View genderContainer;
    /**
     * The viewer, read once from RoomManager at construction; the role reply instead re-reads the
     * viewer's role when it arrives.
     */
    private UserModel currentUser;

    public UserDialog(Context context, UserModel user) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.user = user;
        setCanceledOnTouchOutside(true);

        // Wraps the window to its content and centres it, with y shifting it 50 pixels vertically
        // from the centre; setAttributes is what applies these edits to the window.
        getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().height = LayoutParams.WRAP_CONTENT;
        getWindow().getAttributes().y = -50;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(this.getWindow().getAttributes());

        // The owner activity is set only when the context is an Activity; other contexts leave it
        // unset.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        this.setContentView(R.layout.dialog_room_user);
        this.portraitView = (ImageView) findViewById(R.id.user_portrait);
        this.userTypeView = (ImageView) findViewById(R.id.img_user_type);
        this.nicknameView = (TextView) findViewById(R.id.nickname);
        this.authTitleView = (TextView) findViewById(R.id.auth_title);
        this.publicChatView = (TextView) findViewById(R.id.txt_public_chat);
        this.privateChatView = (TextView) findViewById(R.id.txt_private_chat);
        this.userPhotoView = (TextView) findViewById(R.id.txt_user_photo);
        this.followButton = (FollowButtonView) findViewById(R.id.btn_follow);
        this.kickView = (TextView) findViewById(R.id.txt_kick);
        this.managerView = (TextView) findViewById(R.id.txt_manager);
        this.chairManagerView = (TextView) findViewById(R.id.txt_chairmanager);
        this.userIdView = (TextView) findViewById(R.id.txt_userid);
        this.levelView = (UserLevelView) findViewById(R.id.user_level);
        this.bottomLayout = findViewById(R.id.lay_bottom);
        this.genderIcon = (ImageView) findViewById(R.id.img_gender);
        this.genderAgeView = (TextView) findViewById(R.id.txt_gender_age);
        this.genderContainer = findViewById(R.id.gender_container);
        // All management controls start hidden, and only updateRoleButtons makes them visible, so
        // a viewer with no room role never sees them.
        authTitleView.setVisibility(View.GONE);
        kickView.setVisibility(View.GONE);
        managerView.setVisibility(View.GONE);
        chairManagerView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        this.portraitView.setOnClickListener(this);
        this.publicChatView.setOnClickListener(this);
        this.userPhotoView.setOnClickListener(this);
        this.privateChatView.setOnClickListener(this);
        this.kickView.setOnClickListener(this);
        this.managerView.setOnClickListener(this);
        this.chairManagerView.setOnClickListener(this);
        RoomModel room = RoomManager.getInstance().room;
        currentUser = RoomManager.getInstance().user;
        // Without a current room or viewer, nothing from the user model is shown, though the click
        // listeners above are already attached.
        if (room != null && currentUser != null) {
            List<Integer> users = new ArrayList<Integer>();
            users.add(this.user.id);
            // The role lookup is asynchronous and only happens for two non-guests; its result
            // arrives in roleListener, so the buttons may appear after the dialog is already
            // showing.
            if (!user.isGuest && !currentUser.isGuest) {
                RoomController.getUserRooms(this.user.id, roleListener);
                followButton.setUser(this.user);
            }
            this.nicknameView.setText(user.nick_name);
            this.userIdView.setText(this.user.user_id + "");
            AppHelper.setVipIcon(userTypeView, this.user.user_type);
            if (StringUtil.isNotEmpty(user.reason)) {
                authTitleView.setText(user.reason);
                authTitleView.setVisibility(View.VISIBLE);
            }
            levelView.setVipLevel(user.viplevel);
            levelView.setExpLevel(user.explevel);
            levelView.setWealthLevel(user.wealthlevel, user.gender);
            ImageRequest req = new ImageRequest(this.user.portrait, 1, 1, true);
            req.setDefaultImageRes(R.drawable.default_head_l_me);
            ImageHelper.display(req, this.portraitView);
            // Only gender codes 0 and 1 change the icon and background; any other value keeps the
            // layout's defaults.
            switch (this.user.gender) {
                case 0:
                    this.genderIcon.setImageResource(R.drawable.global_s_female);
                    this.genderContainer.setBackgroundResource(R.drawable.bg_red_roundcorner);
                    break;
                case 1:
                    this.genderIcon.setImageResource(R.drawable.global_s_male);
                    this.genderContainer.setBackgroundResource(R.drawable.bg_blue_roundcorner);
                    break;
            }
            int age = AppHelper.getAgeFromBirthday(this.user.birthday);
            if (age >= 0) {
                this.genderAgeView.setText("");
            }
            // A guest on either side disables private chat and follow and swaps in the "no"
            // drawables for photo and private chat.
            if (user.isGuest || currentUser.isGuest) {
                privateChatView.setEnabled(false);
                followButton.setEnabled(false);
                chairManagerView.setVisibility(View.GONE);
                managerView.setVisibility(View.GONE);
                int color = Color.parseColor("");
                userPhotoView.setTextColor(color);
                followButton.setTextColor(color);
                privateChatView.setTextColor(color);
                userPhotoView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_photo_no, 0, 0);
                privateChatView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_private_no, 0, 0);
                followButton.showUnfollowIcon();
            }
            // A guest target gets no server lookup, so role value 0 is assumed for it. For
            // example, a CREATOR viewer passes 0 < role, gets kick, manager and chair shown, then
            // the otherIdentity == 0 branch hides manager and chair again, leaving only kick. A
            // viewer with role 0 fails the check and sees nothing.
            if (user.isGuest) {
                portraitView.setEnabled(false);
                updateRoleButtons(0, currentUser.role);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch except kick, manager and chair dismisses this dialog before acting, so the
        // card is gone before the next screen opens.
        switch (v.getId()) {
            case R.id.user_portrait: {
                this.dismiss();
                Navigator.openUserProfile((BaseActivity) context, user, "");
                break;
            }
            case R.id.txt_public_chat: {
                this.dismiss();
                // Two dispatcher messages go out in order; only the second carries the target's id
                // and nickname.
                MessageDispatcher.getInstance().post(60027, 0, 0, null);
                MessageDispatcher.getInstance().post(5002, user.id, 0, user.nick_name);
                break;
            }
            case R.id.txt_private_chat: {
                this.dismiss();
                PeerModel peer = new PeerModel();
                peer.user = this.user;
                Navigator.openChatFragment((BaseActivity) context, peer, true);
                break;
            }
            case R.id.txt_user_photo: {
                this.dismiss();
                // Falls back to a name built from user_id when the nickname is missing, via
                // getNickNameOrDefault.
                Navigator.openUserPhotos((BaseActivity) context, this.user.id, AppHelper.getNickNameOrDefault(user.nick_name, user.user_id), true);
                break;
            }
            case R.id.txt_kick: {
                // This dialog stays open until the confirmation is accepted; cancelling only
                // closes the tip dialog.
                final TipDialog dialog = TipDialog.create(context);
                dialog.setContent(RT.getString(R.string.room_live_kick_tip));
                dialog.setListener(new TipDialog.OnTipActionListener() {
                    @Override
                    public void onConfirm(TipDialog dialog) {
                        dialog.dismiss();
                        UserDialog.this.dismiss();
                        // The room is re-read at confirmation time, so no kick is sent if the
                        // viewer has left the room meanwhile.
                        RoomModel room = RoomManager.getInstance().room;
                        if (room != null) {
                            RoomController.kickUser(user.id, room.id, new JsonArrayCallback() {
                                @Override
                                public void acknowledge(JSONArray json) {
                                    // The success toast is shown for any acknowledgement, without
                                    // reading the returned array.
                                    DLOG.log();
                                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_tip_kick_success));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(TipDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.txt_chairmanager: {
                // Kind 1 is the chair role. Both views go to the callback so it can update either
                // button once the server answers.
                if (chairManagerView.getTag() == null) {
                    AddManagerCallback chairCallback = new AddManagerCallback(1, managerView, chairManagerView);
                    RoomController.addManager(user.id, "", chairCallback);
                } else {
                    DelManagerSioCallback chairKindCallback = new DelManagerSioCallback(1, managerView, chairManagerView);
                    RoomController.removeManager(user.id, chairKindCallback);
                }
                break;
            }
            case R.id.txt_manager: {
                // Kind 0 is the manager role, chosen the same way from managerView's tag.
                if (managerView.getTag() == null) {
                    AddManagerCallback managerCallback = new AddManagerCallback(0, managerView, chairManagerView);
                    RoomController.addManager(user.id, "", managerCallback);
                } else {
                    DelManagerSioCallback managerKindCallback = new DelManagerSioCallback(0, managerView, chairManagerView);
                    RoomController.removeManager(user.id, managerKindCallback);
                }
                break;
            }
        }
    }

    /**
     * Role values are compared as numbers: if the target's value is at least the viewer's,
     * everything is hidden. Otherwise visibility follows the viewer's role, and each button's
     * label, icon and tag follow the target's current role.
     */
    private void updateRoleButtons(int otherIdentity, int myIdentity) {
        if (otherIdentity >= myIdentity) {
            //对方身份不低于自己时，不显示任何管理操作
            kickView.setVisibility(View.GONE);
            managerView.setVisibility(View.GONE);
            chairManagerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            switch (myIdentity) {
                //8：管理员只可以踢人
                //12：主持人还可以设置管理员
                //16、32：还可以设置主持人
                case SDJTag.ROLE.MANAGER: {
                    kickView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case SDJTag.ROLE.CHAIR_MANAGER: {
                    kickView.setVisibility(View.VISIBLE);
                    managerView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case SDJTag.ROLE.CREATOR: {
                    kickView.setVisibility(View.VISIBLE);
                    managerView.setVisibility(View.VISIBLE);
                    chairManagerView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                }
                case SDJTag.ROLE.SUPER_MANAGER: {
                    kickView.setVisibility(View.VISIBLE);
                    managerView.setVisibility(View.VISIBLE);
                    chairManagerView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // For any other viewer role only the bottom bar is hidden; kick, manager and chair
                // keep whatever visibility they had before.
                default:
                    bottomLayout.setVisibility(View.GONE);
                    break;
            }
            if (SDJTag.ROLE.MANAGER == otherIdentity) {
                managerView.setText(RT.getString(R.string.room_live_dialog_user_mgr_cancel));
                managerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_admin_p, 0, 0);
                // The tag "cancel" makes the next tap on this button call removeManager instead of
                // addManager.
                managerView.setTag("cancel");
            } else { //如果对方不是管理员，则将管理员按钮置为初始状态
                resetRoleButton(0);
            }
            if (SDJTag.ROLE.CHAIR_MANAGER == otherIdentity) {
                chairManagerView.setText(RT.getString(R.string.room_live_dialog_user_chair_mgr_cancel));
                chairManagerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_manage_p, 0, 0);
                chairManagerView.setTag("cancel");
            } else { //如果对方不是主持人，则将主持人按钮置为初始状态
                resetRoleButton(1);
            }
            //如果对方是普通用户，则只显示踢人按钮
            if (otherIdentity == 0) {
                chairManagerView.setVisibility(View.GONE);
                managerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts a button back to its "grant" label and icon. Kind 0 means the manager button and any
     * other value means the chair button; the null tag makes the next tap call addManager.
     */
    private void resetRoleButton(int kind) {
        if (kind == 0) {
            managerView.setText(RT.getString(R.string.room_live_dialog_user_mgr));
            managerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_admin, 0, 0);
            managerView.setTag(null);
        } else {
            chairManagerView.setText(RT.getString(R.string.room_live_dialog_user_chair_mgr));
            chairManagerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.room_pop_manage, 0, 0);
            chairManagerView.setTag(null);
        }
    }

    /**
     * Handles the role reply requested in the constructor; the callback can run off the UI thread,
     * which is why the view changes are posted.
     */
    JsonHandler roleListener = new JsonHandler() {
        @Override
        public void consume(JSONObject json) {
            DLOG.log();
            if (json != null && user != null) {
                JSONObject result = json.optJSONObject("");
                if (result != null) {
                    // An err value of 0 counts as success; a missing err reads as -1 and the reply
                    // is ignored.
                    int err = result.optInt("err", -1);
                    if (err == 0) {
                        int userId = json.optInt("");
                        UserModel self = RoomManager.getInstance().user;
                        // Replies for a different user id are dropped. The viewer's role is read
                        // from RoomManager when the reply arrives, so a role change since the
                        // dialog opened is taken into account.
                        if (userId == user.id && self != null) {
                            final int otherIdentity = json.optInt("");
                            final int myIdentity = self.role;
                            DLOG.log();
                            // Both values are captured as finals first, so the UI-thread runnable
                            // uses the numbers as they were when the reply was handled.
                            UiThread.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateRoleButtons(otherIdentity, myIdentity);
                                }
                            });
                        }
                    }
                }
            }
        }
    };
}
