/*
 * Hosts a RegisterByEmailView and hands it the RegisterContainerView as its listener. The listener
 * reaches the view whether onCreateView or setRegisterView runs first.
 */
package com.quavatro.ui.view.login.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.view.login.regiseter.RegisterByEmailView;
import com.quavatro.ui.view.login.regiseter.RegisterContainerView;

/**
 * 有注册入口的Fragment
 */
public final class RegisterByEmailFragment extends Fragment {

    public RegisterContainerView registerView;
    public RegisterByEmailView registerByEmailView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLOG.log();
        // A fresh view is built on each call. It receives whatever registerView holds at that
        // moment, which is still null if setRegisterView has not run yet.
        registerByEmailView = new RegisterByEmailView(getActivity());
        registerByEmailView.setListener(registerView);
        return registerByEmailView;
    }

    public final void setRegisterView(RegisterContainerView registerView) {
        DLOG.log();
        this.registerView=  registerView;
        // If the view does not exist yet, the listener is stored and passed along later by
        // onCreateView.
        if (registerByEmailView != null) {
            registerByEmailView.setListener(this.registerView);
        }
    }

}
