/*
 * Hosts the registration screen. It inflates the register layout and swaps an email or a phone
 * registration fragment into register_container, chosen by the view parameter's type. onInit picks
 * the fragment and records a page-view code. enter hides the activity bar when the extras flag
 * dismiss_preview is set, and the back button forwards to the activity's onBackPressed. The casts
 * need the context to be a FragmentActivity for the fragments and a BaseActivity for back.
 */
package com.quavatro.ui.view.login.regiseter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.log.PvLogger;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.view.login.fragments.RegisterByEmailFragment;
import com.quavatro.ui.view.login.fragments.RegisterByPhonenumFragment;

public class RegisterContainerView extends SwipeNavPage  implements View.OnClickListener {
	
	/**
	 * "REGISTER_EMAIL" selects email registration; any other value selects phone.
	 */
	private String registerType="";
	
	private View contentView;

	private ImageButton backButton;
	private TextView titleView;

	private RegisterByEmailFragment emailFragment;
	private RegisterByPhonenumFragment phoneFragment;

	public RegisterContainerView(Context context) {
		super(context);
	}
	
	@Override
	public void onInit() {
		super.onInit();
		inflateLayout(R.layout.register);
		
		contentView=findViewById(R.id.contentlayout);
		
		backButton=(ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView=(TextView)findViewById(R.id.title);
		// registerType is still "" here, so the phone title is set. showEmailRegister or
		// showPhoneRegister below sets the final title.
		if("REGISTER_EMAIL".equals(registerType)){
			titleView.setText(RT.getString(R.string.login_register_byemail));
		}else{
            titleView.setText(RT.getString(R.string.login_register_byphonenum));
		}

		// A type other than "REGISTER_EMAIL", including null, leads to the phone fragment, because
		// equals is called on the literal.
		registerType=getViewParam().type;
		if("REGISTER_EMAIL".equals(registerType)){
            PvLogger.getInstance().record("03ER","");
			showEmailRegister();
		}else{
            PvLogger.getInstance().record("03PR","");
			showPhoneRegister();
		}

		AppHelper.setDefaultBackground((Activity)getContext());
	}
	
	@Override
	public void enter() {
		super.enter();
		if (getViewParam().extras.getBoolean("dismiss_preview")) {
			DLOG.log();
			this.hideActivityBar();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Another layout pass is requested whenever the content measures shorter than this view.
		if(null!=contentView && contentView.getMeasuredHeight()<this.getMeasuredHeight()){
			this.requestLayout();
		}
	}
	
	/**
	 * Each fragment is created once, tied to this view and reused. replace swaps out whichever
	 * fragment is showing, and commit applies the swap asynchronously.
	 */
	public void showEmailRegister() {
        if (emailFragment == null) {
            emailFragment = new RegisterByEmailFragment();
            emailFragment.setRegisterView(this);
		}
		((FragmentActivity)this.getContext()).getSupportFragmentManager().beginTransaction()
			.replace(R.id.register_container, emailFragment).commit();
		titleView.setText(RT.getString(R.string.login_register_with_email));
	}

	public void showPhoneRegister() {
        if (phoneFragment == null) {
            phoneFragment = new RegisterByPhonenumFragment();
            phoneFragment.setRegisterView(this);
        }
        ((FragmentActivity) this.getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.register_container, phoneFragment).commit();
        titleView.setText(RT.getString(R.string.login_register_byphonenum));
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) this.getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

}
