/*
 * Manages three message-alert switches stored in PreferenceStore under receive_new_messages,
 * alert_sound and alert_vibrate. The new-message switch also calls the server: turning it off
 * sends command 7004, turning it on sends 7005. onInit asks for the current shield state with 7006
 * and syncs the switch and preference from the reply. isInitializing stops programmatic setChecked
 * calls from firing requests or rewriting preferences. The sound and vibrate rows are shown only
 * while new messages are on.
 */
package com.quavatro.ui.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavatro.R;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;

import org.json.JSONObject;

public class MsgAlertPage extends SwipeNavPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Guard read by onCheckedChanged. It is true whenever the code itself sets a toggle, so only
     * user changes reach the switch there.
     */
    private boolean isInitializing = true;

    private ImageButton backButton;

    private TextView titleView;

    private View newMsgAlertView;
    private ToggleButton newMsgToggle;

    private View soundAlertView;
    private ToggleButton soundToggle;

    private View vibrateAlertView;
    private ToggleButton vibrateToggle;

    public MsgAlertPage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();

        inflateLayout(R.layout.user_setting_msgalert);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.usersetting_msgalert));

        // Set before each toggle gets its listener and value, because setChecked on a listened
        // toggle fires onCheckedChanged.
        isInitializing = true;

        newMsgAlertView = findViewById(R.id.new_msg_alert);
        newMsgToggle = (ToggleButton) findViewById(R.id.togglebtn_new_msg);
        newMsgToggle.setOnCheckedChangeListener(this);
        // A missing key defaults to true, so every switch starts on for a user with no stored
        // choice.
        newMsgToggle.setChecked(PreferenceStore.getInstance().getBoolean("receive_new_messages", true));

        soundAlertView = findViewById(R.id.sound_alert);
        soundToggle = (ToggleButton) findViewById(R.id.togglebtn_sound);
        soundToggle.setOnCheckedChangeListener(this);
        soundToggle.setChecked(PreferenceStore.getInstance().getBoolean("alert_sound", true));

        vibrateAlertView = findViewById(R.id.vibrate_alert);
        vibrateToggle = (ToggleButton) findViewById(R.id.togglebtn_vibrate);
        vibrateToggle.setOnCheckedChangeListener(this);
        vibrateToggle.setChecked(PreferenceStore.getInstance().getBoolean("alert_vibrate", true));

        // Cleared only after all three toggles hold their stored values.
        isInitializing = false;

        // Visibility first follows the stored preference, and the server reply may change it
        // later.
        setAlertsVisible(PreferenceStore.getInstance().getBoolean("receive_new_messages", true));

        BaseCallback shieldListener = getShieldListener;
        Params params = new Params();
        String param = "getShield:param:" + params.toUrlString();
        DLOG.a();
        // Sent with empty parameters; getShieldListener applies the reply.
        HttpClient2.getInstance().getLongconn(7006, params.toUrlString(), shieldListener, 0, true, 0);
    }

    /**
     * 获取消息屏蔽监听
     */
    private BaseCallback getShieldListener = new BaseCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int errcode, String errmsg, int key) {
            // Errors are only logged, and the toggle keeps its locally stored value.
            DLOG.a();
        }

        @Override
        public void onJson(JSONObject json, int key) {
            DLOG.a();
            if (json != null) {
                // optBoolean yields false when "shield" is absent, so a reply without it turns
                // receiving on.
                boolean isShielded = json.optBoolean("shield");
                // Guarded so syncing the toggle does not send a shield request back to the server.
                isInitializing = true;
                newMsgToggle.setChecked(!isShielded);
                isInitializing = false;
                MsgAlertPage.this.setAlertsVisible(!isShielded);
                // The server's answer overwrites the local preference.
                PreferenceStore.getInstance().putBoolean("receive_new_messages", !isShielded);
                PreferenceStore.getInstance().commit();
            }
        }
    };

    /**
     * 取消消息屏蔽监听
     */
    private BaseCallback delShieldListener = new BaseCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int errcode, String errmsg, int key) {
            // Errors are only logged; the toggle and the stored preference keep the user's choice.
            DLOG.a();
        }

        @Override
        public void onJson(JSONObject json, int key) {
            DLOG.a();
            DLOG.a();
        }
    };

    /**
     * 设置消息屏蔽监听
     */
    private BaseCallback setShieldListener = new BaseCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int errcode, String errmsg, int key) {
            DLOG.a();
        }

        @Override
        public void onJson(JSONObject json, int key) {
            DLOG.a();
            DLOG.a();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                BaseActivity activity = (BaseActivity) getContext();
                activity.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isInitializing) {
            switch (buttonView.getId()) {
                // Checked removes the shield with 7005; unchecked sets it with 7004.
                case R.id.togglebtn_new_msg:
                    if (isChecked) {
                        BaseCallback shieldListener = delShieldListener;
                        Params m = new Params();
                        String param = "delShield:param:" + m.toUrlString();
                        DLOG.a();
                        HttpClient2.getInstance().getLongconn(7005, m.toUrlString(), shieldListener, 0, true, 0);
                    } else {
                        BaseCallback shieldListener = setShieldListener;
                        Params m = new Params();
                        String param = "setShield:param:" + m.toUrlString();
                        DLOG.a();
                        // 需要屏蔽消息
                        HttpClient2.getInstance().getLongconn(7004, m.toUrlString(), shieldListener, 0, true, 0);
                    }

                    // Visibility and the preference change at once, without waiting for the server
                    // reply.
                    setAlertsVisible(isChecked);
                    PreferenceStore.getInstance().putBoolean("receive_new_messages", isChecked);
                    PreferenceStore.getInstance().commit();
                    break;
                case R.id.togglebtn_sound:
                    // Sound and vibrate are stored locally only, with no server request.
                    PreferenceStore.getInstance().putBoolean("alert_sound", isChecked);
                    PreferenceStore.getInstance().commit();
                    break;
                case R.id.togglebtn_vibrate:
                    PreferenceStore.getInstance().putBoolean("alert_vibrate", isChecked);
                    PreferenceStore.getInstance().commit();
                    break;
            }
        }
    }

    private void setAlertsVisible(boolean isVisible) {
        // 声音和震动提醒
        soundAlertView.setVisibility(isVisible ? VISIBLE : GONE);
        // Divider lines are looked up by id on each call rather than held in fields.
        findViewById(R.id.line_sound_alert).setVisibility(isVisible ? VISIBLE : GONE);
        vibrateAlertView.setVisibility(isVisible ? VISIBLE : GONE);
        findViewById(R.id.line_vibrate_alert).setVisibility(isVisible ? VISIBLE : GONE);
    }
}
