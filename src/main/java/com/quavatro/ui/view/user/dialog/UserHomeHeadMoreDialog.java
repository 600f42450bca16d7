/*
 * Bottom dialog on a user's home page that offers no-disturb, blacklist and report actions for the
 * user described by a UserRightInfo. The constructor labels the no-disturb and blacklist entries
 * as "add" or "remove" based on the info's flags, and onClick reads the same flags to choose the
 * RelationLogic call. Each of the four request callbacks shows its own LoadingDialog in onStart,
 * dismisses it on error or success with a failure or success toast, and posts a MessageDispatcher
 * message only on success. Adding always needs confirmation in a TipDialog; removing starts at
 * once.
 */
package com.quavatro.ui.view.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.RelationLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.user.bean.UserRightInfo;

import org.json.JSONObject;

/**
 * 用户主页更多操作对话框（免打扰、黑名单、举报）
 */
public class UserHomeHeadMoreDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for loading dialogs, tip dialogs and navigation after a click. The report branch casts
     * it to BaseActivity, so that path needs an activity context.
     */
    private Context     context;

    private TextView    noDisturbText;
    private TextView    blacklistText;
    private TextView    reportText;
    private TextView    cancelText;

    private UserRightInfo rightInfo = null;

    /**
     * Each callback keeps its LoadingDialog in a field, so onStart must run before onError or
     * onJson for the dismiss to reach it. Every request of one kind reuses the same callback
     * object.
     */
    private BaseCallback addNoDisturbCallback=new BaseCallback() {
        private LoadingDialog loadingDialog=null;
        @Override
        public void onStart() {
            this.loadingDialog=new LoadingDialog(context);
            this.loadingDialog.show();
        }

        @Override
        public void onError(int errcode, String errmsg, int response) {
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
            CommonUtil.dismissDialog(this.loadingDialog);
        }

        @Override
        public void onJson(JSONObject jsonObject, int response) {
            DLOG.log();
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            // On success the message 50101 is posted with 2 as the second argument by the
            // no-disturb callbacks and 1 by the blacklist callbacks. The last argument is true
            // after adding and false after removing.
            MessageDispatcher.getInstance().post(50101,2,0,true);
        }
    };

    private BaseCallback removeNoDisturbCallback=new BaseCallback() {

        private LoadingDialog loadingDialog=null;

        @Override
        public void onStart() {
            this.loadingDialog=new LoadingDialog(context);
            this.loadingDialog.show();
        }

        @Override
        public void onError(int errcode, String errmsg, int response) {
            DLOG.log();CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
        }

        @Override
        public void onJson(JSONObject jsonObject, int response) {
            DLOG.log();
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            MessageDispatcher.getInstance().post(50101,2,0,false);
        }
    };

    private BaseCallback addBlacklistCallback=new BaseCallback() {

        private LoadingDialog loadingDialog = null;
        @Override
        public void onStart() {
            this.loadingDialog = new LoadingDialog(context);
            this.loadingDialog.show();
        }
        @Override
        public void onError(int errcode, String errmsg, int response) {
            DLOG.log();CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_failure));
        }

        @Override
        public void onJson(JSONObject jsonObject, int response) {
            DLOG.log();
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            MessageDispatcher.getInstance().post(50101,1,0,true);
        }
    };

    private BaseCallback removeBlacklistCallback = new BaseCallback() {

        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            this.loadingDialog = new LoadingDialog(context);
            this.loadingDialog.show();
        }

        @Override
        public void onError(int errcode, String errmsg, int response) {
            DLOG.log();
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT
                    .getString(R.string.global_oper_failure));
        }

        @Override
        public void onJson(JSONObject jsonObject, int response) {
            DLOG.log();
            CommonUtil.dismissDialog(this.loadingDialog);
            DelayedToast.showToastDelayed(RT.getString(R.string.global_oper_success));
            MessageDispatcher.getInstance().post(50101, 1, 0, false);
        }
    };

    /**
     * rightInfo may be null. In that case both entries show the "add" labels, and clicking
     * no-disturb or blacklist sends nothing and leaves the dialog open.
     */
    public UserHomeHeadMoreDialog(Context context, final UserRightInfo rightInfo) {
        super(context, R.style.IphoneDialog);
        setContentView(R.layout.dialog_user_head_more);

        this.context = context;
        this.rightInfo = rightInfo;

        // Only the height (wrap content), the bottom gravity and the transparent background are
        // set here; the width is left unchanged.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable());
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.noDisturbText = (TextView) findViewById(R.id.msg_no_disturb);
        this.noDisturbText.setOnClickListener(this);
        this.blacklistText = (TextView) findViewById(R.id.black_list);
        this.blacklistText.setOnClickListener(this);
        this.reportText = (TextView) findViewById(R.id.txt_report);
        this.reportText.setOnClickListener(this);
        this.cancelText = (TextView) findViewById(R.id.cancel);
        this.cancelText.setOnClickListener(this);

        // 初始化Text
        if (null != this.rightInfo) {
            // blacklisted holds the server's "black" flag; when set the button offers removal. onClick
            // reads the flag the same way.
            if (this.rightInfo.blacklisted) {
                this.blacklistText.setText(RT
                        .getString(R.string.userhome_removefrom_blacklist));
            } else {
                this.blacklistText.setText(RT
                        .getString(R.string.userhome_addto_blacklist));
            }

            // noDisturb means no-disturb is already on, so the button offers removal.
            if (this.rightInfo.noDisturb) {
                this.noDisturbText.setText(RT
                        .getString(R.string.userhome_remove_nodisturb));
            } else {
                this.noDisturbText.setText(RT
                        .getString(R.string.userhome_msg_nodisturb));
            }
        } else {
            this.blacklistText.setText(RT
                    .getString(R.string.userhome_addto_blacklist));

            this.noDisturbText.setText(RT
                    .getString(R.string.userhome_msg_nodisturb));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel falls through to default, so cancel and any id not listed only dismiss the
        // dialog. Every case after default ends in break, so the order of the cases has no further
        // effect.
        switch (v.getId()) {
            case R.id.cancel:
                DLOG.log();
            default:
                dismiss();
                break;
            case R.id.msg_no_disturb:
                DLOG.log();
                if (null != this.rightInfo) {
                    // If no-disturb is already on, the removal request starts at once. Otherwise a
                    // TipDialog asks first, and only its confirm sends the add request. Either way
                    // this dialog is dismissed right away, while the confirm handler still reaches
                    // rightInfo and the callback through it.
                    if (this.rightInfo.noDisturb) {
                        // 已经添加了
                        RelationLogic.removeFromNodistublist(rightInfo.rightId,this.removeNoDisturbCallback);
                    }
                    else {
                        // 还没有添加
                        DialogHelper.showTipDialog(context, RT.getString(R.string.userhome_msg_nodisturb), RT.getString(R.string.userhome_msg_nodisturb_tip), new TipDialog.OnTipActionListener() {

                            @Override
                            public void onConfirm(TipDialog dialog) {
                                RelationLogic.addToNodistublist(rightInfo.rightId, addNoDisturbCallback);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(TipDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                    dismiss();
                }
                break;
            case R.id.black_list:
                DLOG.log();
                if (null != this.rightInfo) {
                    // Same pattern as no-disturb, driven by the blacklisted flag and the two
                    // blacklist callbacks.
                    if (this.rightInfo.blacklisted) {
                        // 已经添加了
                        RelationLogic.removeFromBlacklist(this.rightInfo.rightId, removeBlacklistCallback);
                    } else {
                        // 还没有添加
                        DialogHelper.showTipDialog(context, RT.getString(R.string.userhome_addto_blacklist), RT.getString(R.string.userhome_addto_blacklist_tip), new TipDialog.OnTipActionListener() {
                            @Override
                            public void onConfirm(TipDialog dialog) {
                                RelationLogic.addToBlacklist(rightInfo.rightId, addBlacklistCallback);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(TipDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                    dismiss();
                }
                break;
            case R.id.txt_report:
                DLOG.log();
                // Opens the friend list for rightId. Unlike the other two actions, this entry
                // dismisses the dialog even when rightInfo is null.
                if (null != this.rightInfo) {
                    Navigator.openFriendList((BaseActivity)context, this.rightInfo.rightId);
                }
                dismiss();
                break;
        }
    }
}
