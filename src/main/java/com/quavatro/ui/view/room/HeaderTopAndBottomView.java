/*
 * Shows a room screen's top bar (room name and display id) and bottom bar (publisher portrait,
 * levels, follow button, or a tip when nobody is singing), and fades both bars in and out
 * together. A per-view TopBottomHandler drives this: scheduleShow posts a show message that makes
 * both bars visible, starts the fade-in, tells the listener and queues a hide after HIDE_DELAY;
 * scheduleHide posts a hide message that starts the fade-out. One shared animation listener keeps
 * the animating flag and, when an animation ends, sets the final visibility only if
 * visibilityState still points the same way. initAnimations has to run before the first message is
 * handled, because the handler passes hideAnimation and showAnimation straight to startAnimation.
 * updateInfo and refreshRoomInfo fill the bars from the RoomManager singleton.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.LiveModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.activity.RoomMoreActivity;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.UserLevelView;

/**
 * 房间页的顶部栏（房间名，房间号）和底部栏（主播信息，关注），可淡入淡出
 */
public class HeaderTopAndBottomView extends CustomBaseViewLinear implements View.OnClickListener {

    /**
     * Bottom and top bars, which are always started on the same animation object so they fade
     * together.
     */
    private View bottomView;
    private View topView;

    /**
     * Target state of the bars: View.VISIBLE means shown, and any other value means hidden.
     * onAnimationEnd checks it before committing a final visibility.
     */
    public int visibilityState = View.VISIBLE;

    /**
     * Single listener, told about each show or hide message that is handled while no animation is
     * running.
     */
    private OnVisibilityChangeListener listener;

    /***** header部分 *****/
    /**
     * header标题
     */
    private TextView nameText;

    /**
     * header ROOM ID
     */
    private TextView roomIdText;
    /***** header部分 *****/


    /***** body部分 *****/
    private ImageButton backButton;
    private ImageView moreButton;

    /***** body部分 *****/

    /***** footer部分 *****/
    /**
     * 房主头像
     */
    private ImageView portraitView;
    /**
     * 用户类型图标
     */
    private ImageView userTypeView;
    /**
     * 曲目名称
     */
    private TextView trackNameText;
    /**
     * 关注按钮
     */
    private FollowButtonView followButton;

    /**
     * Publisher info block in the bottom bar; it starts GONE and is shown when a publisher exists
     * or in concert mode.
     */
    private View bottomInfoView;


    /**
     * 无人演唱时的提示文本
     */
    private TextView nopubTipText;
    /***** footer部分 *****/

    private UserLevelView levelView;

    /**
     * 显示后自动隐藏的延时
     */
    private static final int HIDE_DELAY = 1000 * 4;

    /**
     * 淡出动画
     */
    public Animation hideAnimation;

    /**
     * 淡入动画
     */
    public Animation showAnimation;


    /**
     * True from the start to the end of either fade. While it is true, the handler drops show and
     * hide messages, so a request that arrives mid-fade is ignored rather than queued.
     */
    public boolean animating;


    public HeaderTopAndBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Binds the child views. The bottom bar starts GONE while the top bar keeps its layout
     * visibility, so the first handled show message sees a GONE bottom bar and runs the fade-in.
     */
    @Override
    protected final void initViews() {

        bottomView = findViewById(R.id.bottom);
        bottomView.setVisibility(View.GONE);
        topView = findViewById(R.id.top);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.name);
        roomIdText = (TextView) findViewById(R.id.room_id);

        portraitView = (ImageView) findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);

        userTypeView = (ImageView) findViewById(R.id.img_user_type);
        userTypeView.setVisibility(View.GONE);
        trackNameText = (TextView) findViewById(R.id.track_name);
        followButton = (FollowButtonView) findViewById(R.id.btn_follow);


        bottomInfoView = findViewById(R.id.bottom_info);
        bottomInfoView.setVisibility(View.GONE);

        this.nopubTipText = (TextView) findViewById(R.id.nopubtip);

        levelView = (UserLevelView) findViewById(R.id.user_level);
    }

    /**
     * Both animations share one listener, which tells them apart by identity in onAnimationEnd.
     */
    public final void initAnimations() {
        hideAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        showAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);


        hideAnimation.setAnimationListener(animationListener);
        showAnimation.setAnimationListener(animationListener);
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.room_header_topandbottom;
    }

    /**
     * Listener shared by both fades; because the fade-out leaves the views VISIBLE until it ends,
     * GONE is set here.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            DLOG.log();
            // A fade-in only commits VISIBLE if visibilityState is still VISIBLE, and a fade-out
            // only commits GONE if it is still non-visible, so an end callback never undoes a
            // state set since.
            if (animation == showAnimation) {
                if (visibilityState == View.VISIBLE) {
                    bottomView.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.VISIBLE);
                }
            } else if (hideAnimation == animation) {
                if (visibilityState != View.VISIBLE) {
                    bottomView.setVisibility(View.GONE);
                    topView.setVisibility(View.GONE);
                    DLOG.log();
                }
            }
        }
    };

    /**
     * Reports the top bar's actual visibility, which turns GONE only after a fade-out has ended.
     */
    public final boolean isTopVisible() {
        return topView.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes every pending hide (message 0) first, so repeated calls restart the countdown
     * instead of stacking; e.g. scheduleHide(4000) followed a second later by scheduleHide(1000)
     * leaves one hide, 1000 ms after the second call.
     */
    public final void scheduleHide(int delay) {
        DLOG.log();
        handler.removeMessages(0);

        handler.sendMessageDelayed(handler.obtainMessage(0, this), delay);
    }

    /**
     * Replaces any pending show and fires after 100 ms; the handled show then queues its own hide,
     * so each show ends in an automatic hide unless another show restarts the countdown.
     */
    public final void scheduleShow() {
        DLOG.log();
        handler.removeMessages(TopBottomHandler.SHOW_MSG);
        handler.sendMessageDelayed(handler.obtainMessage(1, this), 100);
    }

    /**
     * Receives true after a handled show and false after a handled hide, even when the bars were
     * already in that state.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Fills the bottom bar for the current live session; it does nothing when live or the current
     * room is null.
     */
    public final void updateInfo(LiveModel live, UserModel publisher) {
        DLOG.log();
        RoomModel room = RoomManager.getInstance().room;

        if (live == null || room == null) {
            return;
        }

        // An inserted accompaniment takes precedence over the regular one for the track name.
        AccoModel acco = (live.insertAcco != null) ? live.insertAcco : live.acco;
        String accoee = "refresh===>acco length:" + (acco == null ? 0 : acco.audio_length);
        DLOG.log();
        trackNameText.setText(acco == null ? "" : acco.name);
        // In concert mode a missing accompaniment shows the concert tip instead of an empty name.
        if (RoomManager.getInstance().isConcert()) {
            trackNameText.setText(acco == null ? RT.getString(R.string.room_live_tip_concert) : acco.name);
        }
        // A publisher counts as present only with id > 0; a null publisher or id 0 takes the
        // no-publisher branch.
        boolean showFooter = publisher != null && publisher.id > 0;

        if (showFooter) {

            bottomInfoView.setVisibility(View.VISIBLE);
            nopubTipText.setVisibility(View.GONE);

            this.followButton.setVisibility(View.VISIBLE);

            //头像
            {
                DLOG.log();
                ImageRequest request = new ImageRequest(publisher.portrait, 1, 2, true);
                request.setDefaultImageRes(R.drawable.default_head_m);
                ImageHelper.display(request, portraitView);
            }
            //用户资料
            {
                levelView.setNickName(publisher.nick_name);
                levelView.setExpLevel(publisher.explevel);
                levelView.setWealthLevel(publisher.wealthlevel, publisher.gender);
                levelView.setNickNameColor("#25242e");
                levelView.setVipLevel(0);
            }
            //主播末尾级别
            {
                AppHelper.setVipIconWithDefault(userTypeView, publisher.user_type, publisher.viplevel);
            }
            //关注按钮
            {
                this.followButton.setPopupStyle();
                this.followButton.setUser(publisher);
                // The follow button is hidden when RoomManager reports isMyPublish.
                this.followButton.setVisibility(RoomManager.getInstance().isMyPublish() ? View.GONE : View.VISIBLE);
            }


        } else {
            bottomInfoView.setVisibility(View.GONE);
            nopubTipText.setVisibility(View.VISIBLE);


            // The tip text depends on live.next: one string when another singer follows and
            // another when none does.
            if (RoomManager.getInstance().room != null) {
                String en = "live.next：" + live.next;
                DLOG.log();
                nopubTipText.setText(live.next ? RT.getString(R.string.room_live_tip_nopub_hasnext) : RT.getString(R.string.room_live_tip_nopub_nonext));
            }
            followButton.setVisibility(View.GONE);
        }

        // Blanks the portrait (empty image URL) and nickname so the previous publisher's details
        // do not remain; concert mode then shows the info block instead of the tip.
        if (!showFooter) {
            //头像
            {
                ImageRequest request = new ImageRequest("", 1, 2, true);
                ImageHelper.display(request, this.portraitView);
            }
            //用户资料
            {
                levelView.setNickName("");
            }
            //演唱会模式
            if (RoomManager.getInstance().isConcert()) {
                bottomInfoView.setVisibility(View.VISIBLE);
                nopubTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the top bar from the current room and does nothing when there is none.
     */
    public final void refreshRoomInfo() {
        RoomModel room = RoomManager.getInstance().room;
        if (room == null) {
            return;
        }

        //最上面的房间信息
        nameText.setText(room.name);
        roomIdText.setText(String.valueOf(room.displayId));
    }

    /**
     * The portrait opens the publisher's home page only when the current live has a publisher.
     * Back posts a dispatcher message with code 50000 and zero arguments. More opens
     * RoomMoreActivity only when requireLogin returns true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_portrait:
                DLOG.log();
                LiveModel live = RoomManager.getInstance().live;
                UserModel publisher = null;
                if (live != null) {
                    publisher = live.publisher;
                }
                if (publisher != null) {
                    Navigator.openUserHome(getContext(), publisher);
                }

                break;
            case R.id.back:
                MessageDispatcher.getInstance().post(50000, 0, 0, null);
                break;
            case R.id.more:
                if (AccountManager.getInstance().requireLogin(getContext())) {
                    getContext().startActivity(new Intent(getContext(), RoomMoreActivity.class));
                }
                break;
        }

    }

    /**
     * Static, so it keeps no reference to a view; each message carries its target view in msg.obj.
     */
    private static final class TopBottomHandler extends Handler {
        public static final int HIDE_MSG = 0;
        public static final int SHOW_MSG = 1;

        @Override
        public void handleMessage(Message msg) {
            HeaderTopAndBottomView tabv = (HeaderTopAndBottomView) msg.obj;

            DLOG.log();

            // Hide starts the fade-out only if the bottom bar is currently visible, and sets
            // visibilityState to 1, a non-VISIBLE value, so onAnimationEnd then sets both bars
            // GONE.
            switch (msg.what) {
                case HIDE_MSG:
                    if (!tabv.animating) {
                        DLOG.log();
                        if (tabv.bottomView.getVisibility() == View.VISIBLE) {
                            tabv.visibilityState = 1;
                            tabv.bottomView.startAnimation(tabv.hideAnimation);
                            tabv.topView.startAnimation(tabv.hideAnimation);
                            DLOG.log();
                        }
                        if (tabv.listener != null) {
                            tabv.listener.onVisibilityChanged(false);
                        }
                    }
                    break;
                // Show makes both bars VISIBLE before starting the fade-in so the animation is
                // drawn, then always reschedules the hide, which also extends the countdown when
                // the bars were already shown.
                case SHOW_MSG:
                    if (!tabv.animating) {
                        if (tabv.bottomView.getVisibility() == View.GONE) {
                            tabv.visibilityState = View.VISIBLE;
                            tabv.bottomView.setVisibility(View.VISIBLE);
                            tabv.bottomView.startAnimation(tabv.showAnimation);
                            tabv.topView.setVisibility(View.VISIBLE);
                            tabv.topView.startAnimation(tabv.showAnimation);
                        }
                        if (tabv.listener != null) {
                            tabv.listener.onVisibilityChanged(true);
                        }
                        tabv.scheduleHide(HIDE_DELAY);
                    }
                    break;
            }
        }

        private TopBottomHandler() {
        }
    }

    /**
     * One handler per view; scheduleShow and scheduleHide post to it.
     */
    private TopBottomHandler handler = new TopBottomHandler();


    /**
     * Replaces any earlier listener; only one is held.
     */
    public final void setListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

}
