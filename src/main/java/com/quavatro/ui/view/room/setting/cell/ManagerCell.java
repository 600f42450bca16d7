/*
 * Shows one room manager entry with avatar, nickname, levels and a role label, and lets the user
 * change that entry's role from a dialog. bind copies the entry's role and list position into the
 * cell, and onClick reads them to pick the dialog buttons and to call RoomController's addManager
 * or removeManager for the bound user. Each reply comes back to one of the two inner handlers,
 * which check the err code. On success they update the item on the UI thread through the adapter
 * passed to bindModel. bindModel must therefore have run before a reply arrives.
 */
package com.quavatro.ui.view.room.setting.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.b.callback.JsonHandler;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.SDJTag;
import com.quavatro.data.model.room.ManagerModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.NotifyPropertyChangedCell;
import com.quavatro.ui.dialog.MulitButtonsDialog;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.UserLevelView;

import org.json.JSONObject;

public class ManagerCell extends CustomBaseViewRelative implements View.OnClickListener, NotifyPropertyChangedCell {

    private final String tag = "room.setting.ManagerCell";
    private TextView typeView, nickView;
    private ImageView portraitView;
    private UserLevelView levelView;
    /**
     * Role of the bound entry, copied in bind so that onClick can choose the buttons and actions.
     * It is rewritten on every bind because list cells are reused.
     */
    private int role;
    UserModel user;
    /**
     * Adapter position from the last bind. The success handlers read the item back through the
     * adapter at this position.
     */
    private int position;
    /**
     * Set through bindModel. Both success handlers need it to fetch and refresh the item.
     */
    private ReflectCellAdapter<?> adapter;

    public ManagerCell(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_setting_manager_cell;
    }

    @Override
    protected final void initViews() {
        portraitView = (ImageView) findViewById(R.id.left_user_portrait);
        levelView = (UserLevelView) findViewById(R.id.user_level);
        typeView = (TextView) findViewById(R.id.manager_type);
        nickView = (TextView) findViewById(R.id.nick_name);
        setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {
        // Null or any type other than ManagerModel returns before any view is touched, so the cell
        // keeps whatever it showed last.
        if (data == null || !(data instanceof ManagerModel)) {
            return;
        }

        this.position = position;

        ManagerModel entity = (ManagerModel) data;
        user = entity.user;

        ImageRequest image = new ImageRequest(user.portrait, 1, 1, true);
        image.setDefaultImageRes(R.drawable.default_head_l);
        ImageHelper.display(image, this.portraitView);

        this.nickView.setText(AppHelper.getNickNameOrDefault(user.nick_name, user.user_id));

        this.levelView.setExpLevel(user.explevel);
        this.levelView.setWealthLevel(user.wealthlevel, 0);

        String roleStr = entity.role + "";
        DLOG.log();

        // Made visible before the switch and hidden again by the default branch. A reused cell
        // that last showed a role label therefore does not keep it for an entry with another role.
        this.typeView.setVisibility(View.VISIBLE);
        role = entity.role;
        // 8 is the admin role, 12 the manager role
        switch (entity.role) {
        case SDJTag.ROLE.MANAGER:

            this.typeView.setVisibility(View.VISIBLE);
            this.typeView.setText(RT.getString(R.string.room_live_admin));
            this.typeView.setTextColor(this.getResources().getColor(R.color.manager));

            // The online flag picks the lit or the dimmed icon, which is drawn above the label
            // text.
            int resAdmin = entity.online ? R.drawable.live_admin : R.drawable.live_admin_off;
            this.typeView.setCompoundDrawablesWithIntrinsicBounds(0, resAdmin, 0, 0);
            break;
        case SDJTag.ROLE.CHAIR_MANAGER:

            this.typeView.setVisibility(View.VISIBLE);
            this.typeView.setText(RT.getString(R.string.room_live_manager));
            this.typeView.setTextColor(this.getResources().getColor(R.color.manager));

            int resManger = entity.online ? R.drawable.live_manager_on : R.drawable.live_manager_off;
            this.typeView.setCompoundDrawablesWithIntrinsicBounds(0, resManger, 0, 0);
            break;
        default:
            this.typeView.setVisibility(View.GONE);
            break;
        }

    }

    @Override
    public final void bindModel(ReflectCellAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        // The anonymous listener below reads this effectively final local copy rather than the
        // field.
        int role = this.role;

        final MulitButtonsDialog dialog = new MulitButtonsDialog(this.getContext());
        // Button texts are set only for the two manager roles. For CHAIR_MANAGER, index 0 leads to
        // addManager and index 1 to removeManager; for MANAGER the order is reversed.
        if (role == SDJTag.ROLE.CHAIR_MANAGER) {

            dialog.setButtonTexts(new String[] { RT.getString(R.string.room_live_dialog_user_mgr),
                    RT.getString(R.string.room_live_dialog_user_chair_mgr_cancel) });

        } else if (role == SDJTag.ROLE.MANAGER) {

            dialog.setButtonTexts(new String[] { RT.getString(R.string.room_live_dialog_user_mgr_cancel),
                    RT.getString(R.string.room_live_dialog_user_chair_mgr) });
        }
        dialog.setListener(new MulitButtonsDialog.OnButtonClickListener() {
            @Override
            public final void onButtonClick(int buttonIndex) {
                // The dialog closes before the request is sent, whichever button was pressed.
                dialog.dismiss();
                if (buttonIndex == 0) {
                    // Any role other than CHAIR_MANAGER takes the else branches here, so it is
                    // handled the same way as MANAGER.
                    if (role == SDJTag.ROLE.CHAIR_MANAGER) {
                        ToggleManagerHandler callback = new ToggleManagerHandler();
                        RoomController.instance.addManager(user.id, "", callback);
                    } else {
                        RemoveManagerHandler callback = new RemoveManagerHandler();
                        RoomController.instance.removeManager(user.id, callback);
                    }

                } else if (buttonIndex == 1) {
                    if (role == SDJTag.ROLE.CHAIR_MANAGER) {
                        RemoveManagerHandler callback = new RemoveManagerHandler();
                        RoomController.instance.removeManager(user.id, callback);
                    } else {
                        ToggleManagerHandler callback = new ToggleManagerHandler();
                        RoomController.instance.addManager(user.id, "", callback);
                    }

                }
            }
        });
        dialog.show();

    }

    /*************************************************
     * 内部类
     *************************************************/
    final class ToggleManagerHandler extends JsonHandler {

        /**
         * Reads err from the nested reply object, with -1 when the field is absent. A null reply
         * or a missing nested object ends here with no message.
         */
        @Override
        public final void consume(JSONObject json) {

            if (json == null) {
                return;
            }

            JSONObject jobj = json.optJSONObject("");
            if (jobj == null) {
                return;
            }

            int err = jobj.optInt("err", -1);
            String msg = jobj.optString("");
            switch (err) {
            case 0:
                // On success the role flips between CHAIR_MANAGER and MANAGER, posted to the UI
                // thread because adapter data and notifyDataSetChanged belong there. For example,
                // a MANAGER entry becomes CHAIR_MANAGER, and the next bind redraws its label and
                // icon.
                UiThread.handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        ManagerModel entity = (ManagerModel) adapter.getItem(position);
                        if (entity != null) {
                            entity.role = (entity.role == SDJTag.ROLE.CHAIR_MANAGER) ? SDJTag.ROLE.MANAGER : SDJTag.ROLE.CHAIR_MANAGER;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            // For -11 and -12 the reply's message is shown when present, otherwise a fallback
            // string: the over-maximum text for -11 and the user-left-room text for -12.
            case -11:
                msg = StringUtil.isEmpty(msg) ? RT.getString(R.string.room_live_error_manager_over_max) : msg;
                DelayedToast.showToastDelayed(msg);
                break;
            case -12:
                msg = StringUtil.isEmpty(msg) ? RT.getString(R.string.room_live_error_user_leave_room) : msg;
                DelayedToast.showToastDelayed(msg);
                break;
            // Any other non-zero code shows a toast only when the reply carries a message.
            default:
                if (StringUtil.isNotEmpty(msg)) {
                    DelayedToast.showToastDelayed(msg);
                }
                break;
            }
        }

    }

    /**
     * Handles the removal reply. Only err 0 changes anything; other codes, a null reply or a
     * missing nested object are dropped without a toast.
     */
    final class RemoveManagerHandler extends JsonHandler {

        @Override
        public final void consume(JSONObject json) {
            DLOG.log();

            if (json == null) {
                return;
            }

            JSONObject jobj = json.optJSONObject("");
            if (jobj == null) {
                return;
            }

            int err = jobj.optInt("err", -1);
            String msg = jobj.optString("");

            switch (err) {
            case 0:
                UiThread.handler.post(new Runnable() {
                    @Override
                    public final void run() {

                        ManagerModel entity = (ManagerModel) adapter.getItem(position);
                        // Nothing changes unless both the item and the room's shared managers list
                        // exist. When they do, the entry is demoted to USER.
                        if (entity != null && RoomManager.getInstance().managers != null) {
                            entity.role = SDJTag.ROLE.USER;

                            ManagerModel e = null;
                            // Finds the shared entry by user id and stops at the first match.
                            // Removal happens after the loop, so the list is not changed while it
                            // is being iterated.
                            for (ManagerModel model : RoomManager.getInstance().managers) {
                                if (model.user.id == entity.user.id) {
                                    e = model;
                                    break;
                                }
                            }

                            if (e != null) {
                                RoomManager.getInstance().managers.remove(e);
                            }

                            // The refresh runs even when no matching entry was found in the shared
                            // list, so the demoted row is redrawn either way.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                break;
            default:
                break;
            }
        }
    }
}
