/*
 * Bottom menu for setting the user's portrait: pick from the photo album, take a photo, or cancel.
 * Each choice can first record an analytics event through TCAgent, but only after enableStats()
 * and only when setSource has set one of the two recognised source strings. The album and camera
 * paths both use request code 2035, so the owner's result handling sees the same code for either.
 * Every tap on a menu item ends by dismissing this menu.
 */
package com.quavatro.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;
import com.tendcloud.tenddata.TCAgent;

/**
 * 设置用户头像的菜单对话框
 */
public class UserPortraitGetDialog extends Dialog
        implements View.OnClickListener {

    /**
     * Off by default, so no events are sent unless enableStats() is called.
     */
    private boolean statsEnabled = false;
    /**
     * Starts empty, so the equals checks in onClick never see null unless setSource is given null.
     */
    private String source = "";
    private Activity ownerActivity;
    private TextView photoAlbumText;
    private TextView takePhotoText;
    private TextView cancelText;

    public UserPortraitGetDialog(Context context) {
        super(context, R.style.IphoneDialog);
        // The context must be an Activity; any other context throws ClassCastException here.
        ownerActivity = (Activity) context;
        this.setContentView(R.layout.dialog_portrait_get);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        window.setBackgroundDrawable(new ColorDrawable());
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Bottom gravity anchors the menu at the screen's lower edge.
        window.setGravity(Gravity.BOTTOM);

        this.setCancelable(true);
        // Back presses and outside touches also close the menu, without recording any event.
        this.setCanceledOnTouchOutside(true);

        photoAlbumText = (TextView) this.findViewById(R.id.txt_photoalbum);
        photoAlbumText.setOnClickListener(this);
        takePhotoText = (TextView) this.findViewById(R.id.txt_take_photo);
        takePhotoText.setOnClickListener(this);
        cancelText = (TextView) this.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(this);
    }

    public final void enableStats() {
        this.statsEnabled = true;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_photoalbum:// 从手机相册中选取图片
                if (statsEnabled) {
                    // Any source other than the two recognised strings records nothing, even with
                    // stats enabled.
                    if (source.equals("REGISTER_EMAIL")) {
                        TCAgent.onEvent(this.getContext(), "signup_email_pic_ohotos");
                    } else if (source.equals("REGISTER_PHONE")) {
                        TCAgent.onEvent(this.getContext(), "signup_phone_pic_photos");
                    }
                }
                PickLocalImageDialog dlg = new PickLocalImageDialog(ownerActivity);
                // The same code, 2035, is passed to the camera path below.
                dlg.setRequestCode(2035);
                dlg.show();
                break;
            case R.id.txt_take_photo:// 用摄像头拍摄一张照片
                if (statsEnabled) {
                    if (source.equals("REGISTER_EMAIL")) {
                        TCAgent.onEvent(this.getContext(), "signup_email_pic_take");
                    } else if (source.equals("REGISTER_PHONE")) {
                        TCAgent.onEvent(this.getContext(), "signup_phone_pic_take");
                    }
                }
                // The owner is cast to BaseActivity here, so the camera path needs the context to
                // be a BaseActivity, not just an Activity.
                AppHelper.startCaptureForUserInfo((BaseActivity) ownerActivity, 2035);
                break;
            case R.id.txt_cancel:// 取消
                if (statsEnabled) {
                    if (source.equals("REGISTER_EMAIL")) {
                        TCAgent.onEvent(this.getContext(), "signup_email_pic_cancel");
                    } else if (source.equals("REGISTER_PHONE")) {
                        TCAgent.onEvent(this.getContext(), "signup_phone_pic_cancel");
                    }
                }
                this.dismiss();
                // Returns directly after dismissing; the other two cases break out and reach the
                // shared dismiss below.
                return;
        }
        this.dismiss();
    }
}
