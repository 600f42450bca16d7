/*
 * Report dialog with two mutually exclusive check boxes, one for the user and one for the room.
 * Confirm needs one of them checked. It then dismisses, sends the report through
 * RoomController.sendChat with reasons[0] for the user or reasons[1] for the room, and toasts a
 * success tip.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.ui.widget.DMCheckBox;

public class ReportDialog extends Dialog implements View.OnClickListener
{
    private String[] reasons;
    private DMCheckBox userCheckBox;
    private RoomModel room;
    /**
     * Both start null, so unless they are set the report carries user id 0, account id 0 and an
     * empty name.
     */
    private UserModel user = null;
    private AccoModel account = null;
    private DMCheckBox roomCheckBox;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_btn1:
            {
                dismiss();
                break;
            }
            
            case R.id.dialog_btn2:
            {
                if (!userCheckBox.isChecked() && !roomCheckBox.isChecked())
                {
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_dialog_report_error_no_selected));
                    return;
                }
                else
                {
                    int rid, did, from;
                    String name, reason;
                    rid = this.room.id;
                    did = this.user == null ? 0 : this.user.id;
                    from = this.account == null ? 0 : this.account.id;
                    name = this.account == null ? "" : this.account.name;
                    // At most one box can be checked, so the user reason wins first. The empty
                    // string can't be reached past the guard above.
                    reason = userCheckBox.isChecked() ? reasons[0] : roomCheckBox.isChecked() ? reasons[1] : "";
                    
                    dismiss();
                    
                    RoomController.instance.sendChat(rid, did, from, name, reason, room.areaCode);
                    
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_dialog_report_tip_success));
                }
                
                break;
            }
            
            case R.id.report_user:
            {
                // Checking one box clears the other, while unchecking leaves both unchecked.
                userCheckBox.setChecked(!userCheckBox.isChecked());
                if (userCheckBox.isChecked()) roomCheckBox.setChecked(false);
                break;
            }
            
            case R.id.report_room:
            {
                roomCheckBox.setChecked(!roomCheckBox.isChecked());
                if (roomCheckBox.isChecked()) userCheckBox.setChecked(false);
                break;
            }
        }
    }
    
    protected ReportDialog(Context context)
    {
        super(context);
    }
    
}
