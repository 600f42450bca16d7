/*
 * Hosts the phone-number recovery flow. The page inflates its layout, takes its title from its
 * ViewParam, and connects the embedded FindPswByPhonenumInputView to this page as a text watcher
 * and to the page's next-step cell. Each edit reaches afterTextChanged, which passes the text to
 * the panel's checkPhoneNumber to show or hide the next step. A tap on the next step checks the
 * network and, if it is usable, runs the panel's checkPhonenumExists.
 */
package com.quavatro.ui.view.login.findpsw;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.SilentNetworkCallback;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.tendcloud.tenddata.TCAgent;

public class FindPswByPhonenumView extends SwipeNavPage implements TextWatcher, View.OnClickListener {
    
    private ImageButton              backButton;
    private TextView                 titleView;
    private FindPswByPhonenumInputView phonenumInputView;
    private NextStepCell             nextStep;

    public FindPswByPhonenumView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.findpsw_by_phonenum);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        // The title comes from the ViewParam supplied when navigating here, so callers decide the
        // wording.
        titleView.setText(getViewParam().title);

        phonenumInputView = (FindPswByPhonenumInputView) findViewById(R.id.phonenum_inputview);
        phonenumInputView.addTextWatcher(this);
        
        nextStep = (NextStepCell) findViewById(R.id.oper);
        nextStep.setText(RT.getString(R.string.login_submit_and_getsmscode));
        nextStep.setOnClickListener(this);
        
        // This must be set before any text change, because the panel's checkPhoneNumber and its
        // 906 branch both use this cell.
        phonenumInputView.setNextStep(nextStep);
        
        AppHelper.setDefaultBackground((Activity) getContext());
        
        TCAgent.onEvent(getContext(), "forgot_pw_phone");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
                break;
            case R.id.oper:
                // Only onNetworkUsable is overridden, so the existence check runs only when the
                // network is reported usable.
                ConnectionManager.getInstance().handleRequest(1,
                                                              new SilentNetworkCallback() {

                                                                  @Override
                                                                  public void onNetworkUsable() {
                                                                      phonenumInputView.checkPhonenumExists();
                                                                  }
                                                              });

                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        DLOG.getInstance();
        // Passes the raw text; the panel validates it against the area code currently selected.
        String phoneNumber = String.valueOf(s);
        phonenumInputView.checkPhoneNumber(phoneNumber);
    }

}
