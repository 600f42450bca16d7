/*
 * Lets the user type feedback of up to 300 characters and send it. afterTextChanged keeps a
 * remaining-characters counter and enables the submit button only for non-empty text within the
 * limit. Submitting posts the text as JSON under "content" with long-connection command 2019.
 * httpListener shows a loading dialog, toasts the outcome, and leaves the page on success. A
 * second link opens a chat with an engineer account. It chooses and persists a customer-service
 * id, and requires the user to be logged in first.
 */
package com.quavatro.ui.view.setting;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.view.login.cell.NextStepCell;

import java.util.Random;

import org.json.JSONObject;

public class FeedbackPage extends SwipeNavPage implements TextWatcher, View.OnClickListener {
    private ImageButton backButton;

    private TextView titleView;

    private EditText inputView;

    private TextView leftCountView;

    private TextView speakToEngineerView;

    private NextStepCell submitButton;

    private final int feedbackType = 1;

    /**
     * Limit for both the counter and submit enabling. The counter can go negative, e.g. 310
     * characters show -10 and disable submit.
     */
    private final int maxLength = 300;

    public FeedbackPage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();

        inflateLayout(R.layout.setting_feedback);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.usersetting_feedback));
        inputView = (EditText) findViewById(R.id.edit);
        inputView.addTextChangedListener(this);
        leftCountView = (TextView) findViewById(R.id.txt_leftcount);
        leftCountView.setText(String.valueOf(maxLength));
        speakToEngineerView = (TextView) findViewById(R.id.txt_speakto_engineer);
        speakToEngineerView.setOnClickListener(this);
        String text = RT.getString(R.string.setting_speakto_engineer_prefix) + RT.getString(R.string.setting_speakto_engineer);
        // Only the span from 0 to the prefix length is colored with stroke_btn_follow; the rest of
        // the text keeps its default color.
        CommonUtil.setColoredText(getContext(), speakToEngineerView, text, 0, RT.getString(R.string.setting_speakto_engineer_prefix).length(), getResources().getColor(R.color.stroke_btn_follow), false, 16);
        submitButton = (NextStepCell) findViewById(R.id.oper);
        submitButton.setText(RT.getString(R.string.global_submit));
        submitButton.clearIcon();
        submitButton.setOnClickListener(this);

        // 弹出输入键盘
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after onInit through postDelayed and opens the keyboard on the input
                // field.
                CommonUtil.showKeyboard(getContext(), inputView);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                BaseActivity activity = (BaseActivity) getContext();
                activity.onBackPressed();
                break;
            case R.id.oper:
                // The text is sent exactly as typed, without trimming. Submit is enabled only by
                // afterTextChanged.
                String content = inputView.getText().toString();
                sendFeedback(content);
                break;
            case R.id.txt_speakto_engineer:
                // 跳转到工程师聊天
                int customServiceId = PreferenceStore.getInstance().getInt("custom_service_id", 0);
                if (customServiceId == 0) {
                    int randomIndex = (new Random()).nextInt(3);
                    String value = "570546740";
                    switch (randomIndex) {
                        case 0: {
                            value = "570546740";
                            break;
                        }
                        case 1: {
                            value = "570740343";
                            break;
                        }
                        case 2: {
                            value = "570913803";
                            break;
                        }
                        default:
                            break;
                    }
                    customServiceId = Integer.parseInt(value);
                }
                DLOG.a();
                // Persisted before the login check, so even a logged-out tap fixes the choice and
                // later taps reuse the same id.
                PreferenceStore.getInstance().putInt("custom_service_id", customServiceId);
                PreferenceStore.getInstance().commit();
                String peerUserName = RT.getString(R.string.global_engineer);
                // Logged out, the tip dialog's confirm opens login, and break leaves the switch
                // without opening a chat.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    DialogHelper.showTipDialog(getContext(), RT.getString(R.string.tip), RT.getString(R.string.feedback_chat_login_tip), new TipDialog.OnTipActionListener() {
                        @Override
                        public void onConfirm(TipDialog tipDialog) {
                            Navigator.openLogin(getContext());
                            tipDialog.dismiss();
                        }

                        @Override
                        public void onCancel(TipDialog tipDialog) {
                            tipDialog.dismiss();
                        }
                    });
                    break;
                }
                // The peer is built locally from the stored id and the localized engineer name; no
                // server lookup happens here.
                UserModel fromUser = new UserModel();
                fromUser.id = customServiceId;
                fromUser.nick_name = peerUserName;

                PeerModel fromPeer = new PeerModel();
                fromPeer.peerType = 2;
                fromPeer.user = fromUser;

                Navigator.openChatWithMessage((BaseActivity) getContext(), fromPeer, null);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        DLOG.a();

        // Holds the whole feedback text despite its name.
        String nickName = String.valueOf(s);

        // Remaining count is maxLength minus the current length, e.g. 120 characters typed shows
        // 180.
        int leftCount = maxLength - nickName.length();
        leftCountView.setText(String.valueOf(leftCount));

        if (StringUtil.isEmpty(nickName)) {
            setSubmitEnabled(false);
        } else {
            String length = "afterTextChanged:length:" + nickName.length();
            DLOG.a();
            if (nickName.length() > 0 && nickName.length() <= maxLength) {
                // Showing the button here makes it visible after the first valid input, whatever
                // its initial visibility.
                submitButton.setVisibility(VISIBLE);
                setSubmitEnabled(true);
            } else {
                setSubmitEnabled(false);
            }
        }
    }

    private void setSubmitEnabled(boolean isEnabled) {
        submitButton.setEnabled(isEnabled);
        // The enabled state and the background color change together: global_dmred when enabled,
        // global_cell_background when disabled.
        submitButton.setBackgroundColor(getResources().getColor(isEnabled ? R.color.global_dmred : R.color.global_cell_background));
    }

    /**
     * 反馈请求成功失败监听
     */
    private BaseCallback httpListener = new BaseCallback() {

        // One dialog reference is shared by the callback. Each onStart replaces it, and the
        // onError or onJson that follows dismisses the current one.
        private LoadingDialog loadingDialog = null;

        @Override
        public void onStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public void onError(int errcode, String errmsg, int type) {
            DLOG.a();
            // 对话框消失
            CommonUtil.dismissDialog(loadingDialog);

            // Falls back to a generic failure text when the error code maps to no message.
            String msg = AppHelper.getErrorMessage(errcode);
            if (TextUtils.isEmpty(msg)) {
                msg = RT.getString(R.string.userhome_feedback_failure);
            }
            DelayedToast.showToastDelayed(msg);
        }

        @Override
        public void onJson(JSONObject json, int key) {
            DLOG.a();
            // 对话框消失
            CommonUtil.dismissDialog(loadingDialog);

            DelayedToast.showToastDelayed(RT.getString(R.string.userhome_feedback_success));
            // On success the page closes through the activity's back handling, after the toast is
            // queued.
            BaseActivity activity = (BaseActivity) getContext();
            activity.onBackPressed();
        }
    };

    /**
     * 发送反馈
     */
    private void sendFeedback(String content) {
        Params params = new Params();
        params.put("content", content);
        String param = "content:param:" + params.toJsonString();
        DLOG.a();
        // The JSON body is sent as bytes on command 2019; the outcome arrives through
        // httpListener.
        HttpClient2.getInstance().postLongconn(2019, null, StringUtil.toBytes(params.toJsonString()), httpListener, 0, true);
    }

    @Override
    public final void onScrollEnd() {
        // Hides the keyboard when the page's scroll ends, before SwipeNavPage's own handling.
        DLOG.a();
        CommonUtil.hideKeyboard((Activity) getContext());
        super.onScrollEnd();
    }

}
