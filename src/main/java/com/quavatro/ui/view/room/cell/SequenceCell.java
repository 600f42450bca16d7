/*
 * Shows one entry of a room's song queue: the acco title with its artist, the queued user's
 * portrait and levels, and then a "pub" icon, a menu button or the 1-based queue position. Tapping
 * the portrait opens the user's home page. Tapping elsewhere on an entry that is not "pub" opens a
 * dialog to move the entry up or remove it. Which choices it offers depends on the room's "c.ts"
 * and "c.ds" keys and on whether the entry belongs to the current user. bind keeps the model in
 * sequence, which onClick reads and whose id it sends to SingOrderManager.
 */
package com.quavatro.ui.view.room.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.SequenceModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.UserLevelView;

public class SequenceCell extends CustomBaseViewRelative implements View.OnClickListener, CellBindable {

    private View portraitLayout;
    private TextView titleText;
    private UserLevelView levelView;
    private ImageView pubIcon;
    private ImageView portraitView;
    private TextView indexText;
    private ImageView menuButton;
    private ImageView userTypeIcon;

    /**
     * Package-visible; holds the last bound model and is null until a SequenceModel is bound.
     */
    SequenceModel sequence;


    public SequenceCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_sequence_cell;
    }

    @Override
    protected final void initViews() {
        portraitView = (ImageView) findViewById(R.id.user_portrait);
        titleText = (TextView) findViewById(R.id.title);
        levelView = (UserLevelView) findViewById(R.id.user_level);
        indexText = (TextView) findViewById(R.id.sequence_index);
        menuButton = (ImageView) findViewById(R.id.menu);
        pubIcon = (ImageView) findViewById(R.id.pub);
        portraitLayout = findViewById(R.id.lay_portrait);
        userTypeIcon = (ImageView) findViewById(R.id.img_user_type);
        setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {
        if (data != null && data instanceof SequenceModel) {

            sequence = (SequenceModel) data;

            // The title is the acco name, with "-artist" added when an artist is present, e.g.
            // "Song" and "Singer" give "Song-Singer"; without an acco the title keeps its old
            // text.
            if (sequence.acco != null) {

                String name = sequence.acco.name;
                String auth = sequence.acco.artist;

                if (!StringUtil.isEmpty(auth)) {
                    name = name.concat("-").concat(auth);
                }

                titleText.setText(name);

            }

            UserModel user = sequence.user;
            // Without a user, placeholder nick, levels and portrait are shown, with the 1-based
            // position and no pub icon or menu.
            if (null == user) {
                portraitView.setImageResource(R.drawable.default_head_s);
                pubIcon.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                indexText.setVisibility(View.VISIBLE);
                indexText.setText(String.valueOf(position + 1));
                levelView.getNickNameView().setTextColor(mContext.getResources().getColor(R.color.user_levle_nickname));
                levelView.setNickName(RT.getString(R.string.default_nick_name));
                levelView.setExpLevel(1);
                levelView.setWealthLevel(1, 0);
                levelView.setVipLevel(0);
                AppHelper.setVipIconWithDefault(userTypeIcon, 0, 0);
            } else {
                ImageRequest request = new ImageRequest(user.portrait, 1, 1, true);
                request.setDefaultImageRes(R.drawable.default_head_s);
                ImageHelper.display(request, portraitView);
                AppHelper.setTextColorByVip(mContext, levelView.getNickNameView(), user.viplevel,
                        R.color.room_user_name_font);
                levelView.setNickName(user.nick_name);
                levelView.setExpLevel(user.explevel);
                levelView.setWealthLevel(user.wealthlevel, user.gender);
                levelView.setVipLevel(user.viplevel);

                levelView.setVipLevel(0);
                AppHelper.setVipIconWithDefault(userTypeIcon, user.user_type, user.viplevel);

                // A "pub" entry gets no menu, which matches onClick ignoring non-portrait taps on
                // such entries.
                if (sequence.status.equals("pub")) {
                    pubIcon.setVisibility(View.VISIBLE);
                    indexText.setVisibility(View.GONE);
                    menuButton.setVisibility(View.GONE);
                } else {
                    pubIcon.setVisibility(View.GONE);
                    // The menu takes the place of the position number when the viewer holds "c.ts"
                    // or the entry is their own. For example, another user's entry at position 2
                    // seen without "c.ts" shows "3".
                    if (RoomManager.getInstance().isKeyVisible("c.ts") || String
                            .valueOf(user.id).equals(AccountManager.getInstance().resolvedUserId())) {
                        menuButton.setVisibility(View.VISIBLE);
                        indexText.setVisibility(View.GONE);
                    } else {
                        menuButton.setVisibility(View.GONE);
                        indexText.setVisibility(View.VISIBLE);
                        indexText.setText(String.valueOf(position + 1));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {

        // The portrait is checked first, so a portrait tap works on "pub" entries too.
        if (v.getId() == R.id.lay_portrait) {
            if (sequence != null) Navigator.openUserHome(getContext(), sequence.user);
        } else if (!sequence.status.equals("pub")) {
            // "c.ts" allows moving an entry up; "c.ds" allows removing any entry.
            final boolean canTop = RoomManager.getInstance().isKeyVisible("c.ts");

            boolean canCancel = RoomManager.getInstance().isKeyVisible("c.ds");

            // the user may always cancel their own entry
            if (!canCancel && sequence.user != null && sequence.user.id == NumberUtils.parseIntOrDefault(AccountManager.getInstance()
                    .currentUserId(), -1)) {
                canCancel = true;
            }

            // With neither right the dialog is not shown and the tap does nothing.
            if (canTop || canCancel) {
                final MulitButtonsDialog dialog = new MulitButtonsDialog(getContext());

                // When both rights hold, index 0 is move-up and index 1 is cancel; with only one
                // right its single button is index 0.
                if (canTop && canCancel) {
                    dialog.setButtonTexts(new String[]{RT.getString(R.string.room_live_top_sequence),
                            RT.getString(R.string.room_live_cancel_sequence)});
                } else if (canTop) {
                    dialog.setButtonTexts(new String[]{RT.getString(R.string.room_live_top_sequence)});
                } else {
                    dialog.setButtonTexts(new String[]{RT.getString(R.string.room_live_cancel_sequence)});
                }

                dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int view) {
                        dialog.dismiss();

                        // Index 0 means move-up only when canTop holds; otherwise it is the lone
                        // cancel button. For example, canTop false and canCancel true sends
                        // sendRemoveSeq on index 0.
                        if (view == 0) {
                            if (canTop) {
                                SingOrderManager.getInstance().sendCutSeq(sequence.id);
                            } else {
                                SingOrderManager.getInstance().sendRemoveSeq(sequence.id);
                            }
                        } else if (view == 1) {
                            SingOrderManager.getInstance().sendRemoveSeq(sequence.id);
                        }
                    }
                });
                dialog.show();
            }
        }
    }
}
