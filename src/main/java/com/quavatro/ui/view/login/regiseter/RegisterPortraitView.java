/*
 * Final registration step, where the user picks a portrait and a gender. Tapping the portrait
 * opens UserPortraitGetDialog. pickImageListener handles the image path posted on id 2070: it
 * previews the image as a circle and uploads its bytes. portraitListener answers id 1011 by
 * showing the cached user's portrait. Choosing male or female sends gender 1 or 0 through
 * UserInfoLogic.updateUserInfo, and a JSON reply posts id 2080 and finishes the activity.
 * UserInfoEditView.isActive stays true from onInit until the page finishes or is detached.
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.NetworkHelper2;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.UserPortraitGetDialog;
import com.quavatro.ui.view.user.UserInfoEditView;
import com.quavatro.ui.view.user.upload.ImageUploadListener;
import com.quavatro.ui.widget.SafeImageView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

import org.json.JSONObject;

public class RegisterPortraitView extends NavPage implements View.OnClickListener {

    /**
     * Overwritten in onInit from the view parameter's data. It picks the analytics event names,
     * and any other value logs nothing but still works.
     */
    private String registerType="REGISTER_PHONE";

    private TextView titleView;
    private ImageButton backButton;
    private SafeImageView portraitView;
    private View maleButton;
    private View femaleButton;
    /**
     * One uploader is reused, and setFilePath is called before each upload.
     */
    private ImageUploadListener portraitUpdater;

    public RegisterPortraitView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        registerType=getViewParam().data.toString();
        inflateLayout(R.layout.register_finish_setportrait);

        backButton = (ImageButton) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.INVISIBLE);

        titleView=(TextView) this.findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.login_set_portrait));

        portraitView= (SafeImageView) this.findViewById(R.id.user_portrait);
        portraitView.setOnClickListener(this);
        maleButton = this.findViewById(R.id.btn_male);
        maleButton.setOnClickListener(this);
        femaleButton = this.findViewById(R.id.btn_female);
        femaleButton.setOnClickListener(this);

        // These two registrations are paired with the unregister calls in onDetachedFromWindow.
        MessageDispatcher.getInstance().register(1011, portraitListener);
        MessageDispatcher.getInstance().register(2070, pickImageListener);
        portraitUpdater = new ImageUploadListener(getContext());

        UserInfoEditView.isActive = true;

        postDelayed(new Runnable(){
            @Override
            public void run() {
                CommonUtil.hideKeyboard((Activity) getContext());
            }
        }, 300);

    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public void enter() {
        super.enter();
        this.hideActivityBar();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.user_portrait:
                if(registerType.equals("REGISTER_EMAIL")){
                    TCAgent.onEvent(getContext(),"signup_email_pic");
                }else if(registerType.equals("REGISTER_PHONE")){
                    TCAgent.onEvent(getContext(),"signup_phone_pic");
                }
                UserPortraitGetDialog addDialog=new UserPortraitGetDialog(getContext());
                addDialog.enableStats();
                // The dialog receives the registration type as its source.
                addDialog.setSource(registerType);
                addDialog.show();
                break;
            case  R.id.btn_male:

                if(registerType.equals("REGISTER_EMAIL")){
                    TCAgent.onEvent(getContext(),"signup_email_male");
                }else if(registerType.equals("REGISTER_PHONE")){
                    TCAgent.onEvent(getContext(),"signup_phone_male");
                }
                // Selecting a gender submits it at once, with no separate confirm step.
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                UserInfoLogic.updateUserInfo(this.getContext(), null, null, 1, null, null,
                        RT.getString(R.string.login_completing_register),
                        RT.getString(R.string.login_register_complete), true, true,userInfoListener);
                break;
            case R.id.btn_female:
                if(registerType.equals("REGISTER_EMAIL")){
                    TCAgent.onEvent(getContext(),"signup_email_female");
                }else if(registerType.equals("REGISTER_PHONE")){
                    TCAgent.onEvent(getContext(),"signup_phone_female");
                }
                // As for male: gender 0 is sent, and userInfoListener.onJson finishes the page.
                maleButton.setSelected(false);
                femaleButton.setSelected(true);
                UserInfoLogic.updateUserInfo(this.getContext(), null, null, 0, null, null,
                        RT.getString(R.string.login_completing_register),
                        RT.getString(R.string.login_register_complete), true, true,userInfoListener);
                break;
            default:
                break;
        }
    }

    private MessageCallback pickImageListener = new MessageCallback(){
        @Override
        public void onMessage(int what, int arg1, int arg2, Object img) {
            // The payload must be a String path, or the cast throws ClassCastException.
            String path=(String) img;
            DLOG.log();
            File file=new File(path);
            // A missing file shows a toast, and nothing is previewed or uploaded.
            if (!file.exists()) {
                DelayedToast.showToastDelayed(RT.getString(R.string.userhome_pic_noexsists));
            } else {
                // The circular preview is shown before the upload starts, and it is cleared again
                // if reading or sending throws.
                Bitmap bm2 = BitmapUtils.decodeFilePath(path);
                bm2 = BitmapUtils.toCircle(bm2);
                portraitView.setImageBitmap(bm2);
                try {
                    // The whole file is read into memory and uploaded. Any exception clears the
                    // local preview and shows a toast.
                    byte[] buf = AppHelper.readFileBytes(file);
                    portraitUpdater.setFilePath(path);
                    NetworkHelper2.getInstance().uploadPicture(buf, portraitUpdater);
                } catch (Exception e) {
                    e.printStackTrace();
                    portraitView.setImageDrawable(null);
                    DelayedToast.showToastDelayed(RT.getString(R.string.userhome_update_portrait_failed));
                }
            }
        }
    };

    private MessageCallback portraitListener=new MessageCallback(){
        @Override
        public void onMessage(int what, int error, int arg2, Object data){
            DLOG.log();
            // The portrait is shown only when error is 0 and a cached user exists. Otherwise the
            // failure toast appears.
            if(error==0 &&null!=AccountManager.getInstance().getCachedUser()){
                ImageHelper.display(new ImageRequest(
                        AccountManager.getInstance().getCachedUser().portrait, 1, 3, true),
                        portraitView);
            }else{
                DelayedToast.showToastDelayed(RT.getString(R.string.userhome_update_portrait_failed));
            }
        }
    };

    private BaseCallback userInfoListener = new BaseCallback() {

        @Override
        public void onStart() {

        }

        // A failed gender update only shows a toast. The page stays open and the gender buttons
        // keep their selection, so another tap retries.
        @Override
        public void onError(int errcode, String errmsg, int code) {
            DLOG.log();
            String errorMsg = AppHelper.getErrorMessage(errcode);
            if (StringUtil.isEmpty(errorMsg)) {
                errorMsg = RT.getString(R.string.login_operfail_retry);
            }
            DelayedToast.showToastDelayed(errorMsg);
        }

        @Override
        public void onJson(JSONObject json, int arg1) {
            DLOG.log();
            // 2080 is posted and the flag reset before the hosting activity is finished.
            MessageDispatcher.getInstance().post(2080, 0, 0, null);
            DLOG.log();
            DelayedToast.showToastDelayed(RT.getString(R.string.login_register_complete));
            UserInfoEditView.isActive=false;
            ((Activity) getContext()).finish();
        }
    };

    /**
     * Detaching removes both dispatcher listeners and resets UserInfoEditView.isActive, so they do
     * not outlive the page.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageDispatcher.getInstance().unregister(1011, portraitListener);
        MessageDispatcher.getInstance().unregister(2070, pickImageListener);
        UserInfoEditView.isActive=false;
    }

}
