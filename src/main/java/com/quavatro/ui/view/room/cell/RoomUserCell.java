/*
 * Shows one room member as a list cell: avatar, a nickname coloured by VIP level, experience and
 * wealth levels, a type icon and a role badge. Tapping the cell opens that member's home page.
 * bind stores the UserModel that onClick later reads, so a tap before any bind does nothing.
 */
package com.quavatro.ui.view.room.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.UserLevelView;

public class RoomUserCell extends CustomBaseViewRelative implements View.OnClickListener, CellBindable {

    private ImageView avatar;
    private TextView nickText;
    /**
     * The last member bound; null until bind receives a UserModel, and kept as it is when a later
     * bind receives anything else.
     */
    private UserModel user;
    private TextView typeText;
    private UserLevelView levelView;
    private ImageView typeIcon;

    public RoomUserCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_user_cell;
    }

    @Override
    protected final void initViews() {
        avatar = (ImageView) findViewById(R.id.user_portrait);

        levelView = (UserLevelView) findViewById(R.id.user_level);

        typeText = (TextView) findViewById(R.id.user_type);
        nickText = (TextView) findViewById(R.id.nick_name);
        typeIcon = (ImageView) findViewById(R.id.img_user_type);
        // The whole cell is the tap target, not only the avatar.
        setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {

        DLOG.log();

        // Null or non-UserModel data leaves every view untouched, so a reused cell goes on showing
        // the previous member.
        if (data != null && data instanceof UserModel) {
            user = (UserModel) data;
            ImageRequest request = new ImageRequest(user.portrait, 1, 1, true);
            request.setDefaultImageRes(R.drawable.default_head_s);
            ImageHelper.display(request, avatar);

            nickText.setText(user.nick_name);
            AppHelper.setTextColorByVip(mContext, nickText, user.viplevel,
                    R.color.room_user_name_font);
            levelView.setExpLevel(user.explevel);
            levelView.setWealthLevel(user.wealthlevel, user.gender);
            // The level view's VIP level is forced to 0; the user's viplevel still shows through
            // the nickname colour and the type icon.
            levelView.setVipLevel(0);

            AppHelper.setVipIconWithDefault(typeIcon, user.user_type, user.viplevel);

            // the role code decides which badge is shown
            switch (user.role) {
                // Only USER hides the badge; for a role code outside these four cases the default
                // branch changes nothing, so the badge keeps whatever the previous bind set.
                case SDJTag.ROLE.USER:

                    typeText.setVisibility(View.GONE);
                    break;
                case SDJTag.ROLE.MANAGER:

                    typeText.setVisibility(View.VISIBLE);
                    typeText.setText(RT.getString(R.string.room_live_admin));
                    typeText.setTextColor(getResources().getColor(R.color.manager));
                    typeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_admin, 0, 0);
                    break;
                case SDJTag.ROLE.CHAIR_MANAGER:

                    typeText.setVisibility(View.VISIBLE);
                    typeText.setText(RT.getString(R.string.room_live_manager));
                    typeText.setTextColor(getResources().getColor(R.color.manager));
                    typeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_manager_on, 0,
                            0);
                    break;
                case SDJTag.ROLE.CREATOR:
                    typeText.setVisibility(View.VISIBLE);
                    typeText.setText(RT.getString(R.string.room_live_creator));
                    typeText.setTextColor(getResources().getColor(R.color.creator));
                    typeText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_master_on, 0,
                            0);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (user != null) Navigator.openUserHome(getContext(), user);
    }

}
