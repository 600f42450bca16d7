/*
 * Report dialog with a single check box. The confirm button refuses to act until the box is
 * checked. It then closes the dialog, sends the report through RoomController.sendChat with the
 * room id, user id, account id and name, the first reason and the room's area code, and toasts a
 * success tip. Tapping the report row toggles the box.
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

public class ErrorDialog extends Dialog implements View.OnClickListener
{
    private String[] reasons;
    private DMCheckBox trackCheckBox;
    private RoomModel room;
    private UserModel user;
    private AccoModel account;
    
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
                if (!trackCheckBox.isChecked())
                {
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_dialog_report_error_no_selected));
                    return;
                }
                else
                {
                    int rid, did, from;
                    String name, reason;
                    rid = this.room.id;
                    // A null user or account is sent as id 0, and a missing account as an empty
                    // name. The room, however, must be set.
                    did = this.user == null ? 0 : this.user.id;
                    from = this.account == null ? 0 : this.account.id;
                    name = this.account == null ? "" : this.account.name;
                    // Always reasons[0] at this point, because the unchecked case already
                    // returned.
                    reason = trackCheckBox.isChecked() ? reasons[0] : "";
                    
                    // The dialog closes before the report is sent.
                    dismiss();
                    
                    RoomController.instance.sendChat(rid, did, from, name, reason, room.areaCode);
                    
                    DelayedToast.showToastDelayed(RT.getString(R.string.room_live_dialog_report_tip_success));
                }
                
                break;
            }
            
            case R.id.report_track:
            {
                trackCheckBox.setChecked(!trackCheckBox.isChecked());
                
                break;
            }
        }
    }
    
    protected ErrorDialog(Context context)
    {
        super(context);
    }
    
}
