/*
 * Collects a nickname after registration. Every edit runs validateNickname, which accepts a width
 * of 2 to 20 from AppHelper.getStringWidth and shows or hides the next button. Tapping next sends
 * the trimmed nickname through UserInfoLogic.updateUserInfo. nicknameListener logs an analytics
 * event by registration type, maps server errors into errorView and, on a JSON reply, opens the
 * password step with the same registerType. shouldInterceptBack returns true and the back button
 * is made invisible.
 */
package com.quavatro.ui.view.login.regiseter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.DMEditText;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class RegisterNicknameView extends NavPage implements TextWatcher, View.OnClickListener{

    /**
     * Overwritten in onInit from getViewParam().data.toString(), so data must be non-null. The
     * value picks the analytics events and is passed on to the password step.
     */
    private String registerType="REGISTER_PHONE";
    private TextView titleView;
    private ImageButton backButton;
    private DMEditText nicknameEdit;
    private TextView errorView;
    private NextStepCell nextButton;
    public RegisterNicknameView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        DLOG.log();
        registerType=getViewParam().data.toString();
        inflateLayout(R.layout.register_finish_set_nickname);

        titleView=(TextView)this.findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.login_set_nickname));

        backButton = (ImageButton) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.INVISIBLE);
        nicknameEdit= (DMEditText) this.findViewById(R.id.nickname);
        nicknameEdit.addTextChangedListener(this);
        nicknameEdit.enableClear();
        errorView= (TextView) this.findViewById(R.id.txt_errmsg);
        // The initial hint goes through showError, so it gets the warning colour rather than the
        // error colour.
        showError(RT.getString(R.string.userhome_input_maxcount_tip2));
        nextButton = (NextStepCell) this.findViewById(R.id.oper);
        nextButton.setText(RT.getString(R.string.login_next));
        nextButton.setOnClickListener(this);
        postDelayed(new Runnable(){
            @Override
            public void run() {
                CommonUtil.showKeyboard(getContext(),nicknameEdit);
            }
        }, 300);
    }

    @Override
    public void enter() {
        super.enter();
        this.hideActivityBar();
    }

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.oper:
                String nick=nicknameEdit.getText().toString().trim();
                DLOG.log();
                // An invalid nickname refocuses the field and shows the format error, and no
                // request is sent.
                if(validateNickname(nick)){
                    UserInfoLogic.updateUserInfo(this.getContext(), nick, null, -1, null,
                            null, RT.getString(R.string.login_setting_nickname),
                            RT.getString(R.string.login_setting_nickname_success),
                            true, true,nicknameListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the max-count tip gets global_warn. Every other text, including "", gets global_dmred,
     * and an empty string clears the visible message.
     */
    private void showError(String errorMsg){
        if(!TextUtils.isEmpty(errorMsg)
                &&errorMsg.equals(RT.getString(R.string.userhome_input_maxcount_tip2))){
            errorView.setTextColor(getResources().getColor(R.color.global_warn));
        }else{
            errorView.setTextColor(getResources().getColor(R.color.global_dmred));
        }
        errorView.setText(errorMsg);
    }

    /**
     * Width comes from AppHelper.getStringWidth, not from the character count. A width of 1 or 21
     * fails, while 2 and 20 pass.
     */
    private boolean validateNickname(String nick){
        boolean result=false;
        int length=AppHelper.getStringWidth(nick);
        if (length<2 ||length >20) {
            nicknameEdit.requestFocus();
            showError(RT.getString(R.string.userhome_nickname_format_error));
        } else {
            showError("");
            result=true;
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        DLOG.log();
        String str=String.valueOf(s);
        // Clearing the field removes the message but leaves the next button's visibility as it
        // was. Non-empty text shows the button only when valid.
        if (StringUtil.isEmpty(str)) {
            showError("");
        } else {
            boolean isValid=validateNickname(str);
            nextButton.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * onStart logs an event only for the two known registration types.
     */
    private BaseCallback nicknameListener = new BaseCallback() {
        @Override
        public void onStart() {
            if(registerType.equals("REGISTER_EMAIL")){
                TCAgent.onEvent(getContext(),"signup_email_name_next");
            }else if(registerType.equals("REGISTER_PHONE")){
                TCAgent.onEvent(getContext(),"signup_phone_name_next");
            }
        }
        @Override
        public void onError(int errcode, String errmsg, int code) {
            DLOG.log();
            String errorStr;
            // 403, 1401 and 982 map to fixed nickname messages. Any other code uses AppHelper's
            // mapping, falling back to operation_failure when that is empty.
            switch (errcode) {
                case 403:
                    errorStr = RT.getString(R.string.userhome_nickname_format_error);
                    showError(errorStr);
                    break;
                case 1401:
                    errorStr = RT.getString(R.string.userhome_nickname_exists);
                    showError(errorStr);
                    break;
                case 982:
                    errorStr = RT.getString(R.string.userhome_input_maxcount_tip3);
                    showError(errorStr);
                    break;
                default:
                    errorStr = AppHelper.getErrorMessage(errcode);
                    if(StringUtil.isEmpty(errorStr)){
                        errorStr = RT.getString(R.string.operation_failure);
                    }
                    showError(errorStr);
                    break;
            }

        }
        @Override
        public void onJson(JSONObject json, int arg1) {
            DLOG.log();
            // A null JSON reply does nothing and shows no message.
            if(null!=json ){
                DLOG.log();
                Navigator.openRegisterPassword((BaseActivity) getContext(), registerType);
            }
        }
    };

}
