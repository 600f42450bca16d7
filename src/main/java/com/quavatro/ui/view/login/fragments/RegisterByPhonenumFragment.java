/*
 * Hosts a RegisterByPhonenumView and passes it the RegisterContainerView as its listener.
 * Whichever of onCreateView and setRegisterView runs later makes sure the view ends up with the
 * listener.
 */
package com.quavatro.ui.view.login.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.regiseter.RegisterByPhonenumView;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;

/**
 * 有注册入口的Fragment
 */
public final class RegisterByPhonenumFragment extends Fragment {

    private RegisterByPhonenumView registerByPhonenumView;
    public RegisterContainerView registerView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLOG.log();
        // Each call builds a new view and gives it the current registerView. That is null until
        // setRegisterView has been called.
        registerByPhonenumView = new RegisterByPhonenumView(getActivity());
        registerByPhonenumView.setListener(registerView);
        return registerByPhonenumView;
    }

    public final void setRegisterView(RegisterContainerView registerView) {
        this.registerView = registerView;
        String logMsg = "setRegisterView:mRegisterView:"+this.registerView;
        DLOG.log();
        // Before onCreateView, the view field is null and only the stored reference is updated;
        // onCreateView later passes it on.
        if (registerByPhonenumView != null) {
            registerByPhonenumView.setListener(this.registerView);
        }
    }

}
