/*
 * Base list row that fills in a user's portrait, nickname, type, VIP and level icons from a
 * UserModel, and toggles following when the row's follow view is clicked. Subclasses find the
 * shared child views through initViews, store the row's UserFollowingOrFanModel and UserModel in
 * followingInfo and user, and then call bindUser. onClick later reads those two fields and the
 * UserModel set as the clicked view's tag. It writes the updated relation back into both models so
 * that a later bind shows the same state.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.relation.FollowLogic;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.SafeImageView;

public abstract class UserListBaseCell extends CustomBaseViewRelative implements View.OnClickListener, CellBindable {
    // fields -------------------------------------------------------------------------------------
    protected SafeImageView portrait;
    protected TextView      nameText;
    protected TextView      genderAgeText;
    protected ImageView     userTypeIcon;
    protected ImageView     vipIcon;
    protected ImageView     charmLevelIcon;
    protected ImageView     wealthLevelIcon;
    protected TextView      tipText;

    // 记录关注关系和用户详细信息
    protected UserFollowingOrFanModel followingInfo = null;
    protected UserModel               user          = null;

    // constructors -------------------------------------------------------------------------------
    public UserListBaseCell(Context context) {
        super(context);
    }

    /**
     * Finds each child view by id in the inflated layout. bindUser allows genderAgeText to be
     * null, but it uses the other views without null checks, so the layout must contain them.
     */
    @Override
    protected void initViews() {
        this.portrait = (SafeImageView) findViewById(R.id.user_portrait);

        this.nameText = (TextView) findViewById(R.id.txt_username);
        this.userTypeIcon = (ImageView) findViewById(R.id.img_user_type);
        this.genderAgeText = (TextView) findViewById(R.id.txt_gender_age);
        this.vipIcon = (ImageView) findViewById(R.id.img_vip);
        this.charmLevelIcon = (ImageView) findViewById(R.id.img_charm_level);
        this.wealthLevelIcon = (ImageView) findViewById(R.id.img_wealth_level);

        this.tipText = (TextView) findViewById(R.id.txt_tip);
    }

    /**
     * Bind fields of a user.
     */
    protected final void bindUser(UserModel user) {
        // user must be non-null. default_head_bblack is set as the request's default drawable for
        // the portrait.
        ImageRequest req = new ImageRequest(user.portrait, 1, 1, true);
        req.setDefaultImageRes(R.drawable.default_head_bblack);
        ImageHelper.display(req, portrait);

        // 设置用户类型图标
        AppHelper.setVipIcon(userTypeIcon, user.user_type);

        // 设置用户昵称
        this.nameText.setText(AppHelper.getNickNameOrDefault(user.nick_name, user.user_id));
        AppHelper.setTextColorByVip(mContext, nameText, user.viplevel, R.color.white);

        // 重置性别年龄显示
        if (genderAgeText != null) {
            // The text is always cleared. The compound drawables and background are removed only
            // for gender 0 or 1, so any other gender value keeps whatever a previous bind of this
            // recycled view left.
            genderAgeText.setText("");
            switch (user.gender) {
                case 0:
                    genderAgeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    genderAgeText.setBackgroundDrawable(null);
                    break;
                case 1:
                    genderAgeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    genderAgeText.setBackgroundDrawable(null);
                    break;
            }
        }

        // 设置VIP图标
        if (user.viplevel == 0) {
            vipIcon.setVisibility(View.GONE);
        } else {
            vipIcon.setVisibility(View.VISIBLE);
            // Levels 2 to 6 pick the matching vip_flagN. Every other nonzero level, including 1,
            // negative values and values above 6, keeps vip_flag1. For example, viplevel 4 gives
            // vip_flag4 and viplevel 9 gives vip_flag1.
            int flagId = R.drawable.vip_flag1;
            switch (user.viplevel) {
                case 2:
                    flagId = R.drawable.vip_flag2;
                    break;
                case 3:
                    flagId = R.drawable.vip_flag3;
                    break;
                case 4:
                    flagId = R.drawable.vip_flag4;
                    break;
                case 5:
                    flagId = R.drawable.vip_flag5;
                    break;
                case 6:
                    flagId = R.drawable.vip_flag6;
                    break;
            }
            // The flag bitmap is decoded from the raw resource on every bind and scaled to
            // cell_level_img_height, the same height passed for the charm and wealth icons below.
            Bitmap flag = BitmapUtils.decodeRawResource(mContext, flagId);
            vipIcon.setImageBitmap(BitmapUtils.scaleToHeight(flag, mContext.getResources().getDimensionPixelSize(R.dimen.cell_level_img_height)));
        }

        // 设置财富等级和魅力(经验)等级
        AppHelper.setSingLevelImage(charmLevelIcon, user.explevel, mContext.getResources().getDimensionPixelSize(R.dimen.cell_level_img_height));
        AppHelper.setWealthLevelImage(wealthLevelIcon, user.wealthlevel, user.gender, mContext.getResources().getDimensionPixelSize(R.dimen.cell_level_img_height));
    }

    @Override
    public void onClick(View view) {
        // Only the follow view is handled; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.follow: {
                // Goes on only when requireLogin returns true. The view's tag must be the
                // UserModel that the subclass stored on the button in bind.
                if (AccountManager.getInstance().requireLogin(getContext())) {
                    final UserModel userModel = (UserModel) view.getTag();
                    if (userModel.isFollowing) {
                        FollowLogic.unfollow(userModel.id);
                    } else {
                        FollowLogic.follow(userModel.id);
                    }
                    // The local flag is flipped right after follow or unfollow is called, not from
                    // any result of that call, so the button shows the tap at once.
                    userModel.isFollowing = !userModel.isFollowing;
                    TextView follow = (TextView) view;
                    boolean isFollowing = userModel.isFollowing;
                    String xx="onRelationChanged:mUser.relation:"+this.user.relation+"isFollowing:"+isFollowing;
                    DLOG.log();
                    if (null!=this.user){
                        // updateFollowButton takes the old relation and the new following flag and
                        // returns the relation that is stored back on the user.
                        this.user.relation= AppHelper.updateFollowButton(follow, this.user.relation, isFollowing);
                    }

                    // The copy is needed because bind copies followingInfo.relation into
                    // user.relation. Without it, rebinding this row would bring back the relation
                    // from before the click.
                    if(null!=this.followingInfo ){
                        this.followingInfo.relation = this.user.relation;
                    }
                    xx="onRelationChanged:修改过后的:"+this.user.relation;
                    DLOG.log();
                    if (null!=this.user){
                        // Redraws the button from the relation just stored.
                        AppHelper.setFollowState(follow, this.user.relation);
                    }

                }

            } break;
        }
    }
}
