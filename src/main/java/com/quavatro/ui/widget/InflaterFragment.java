/*
 * Abstract fragment base that grabs the hosting activity's layout inflater in onCreate and later
 * uses that stored inflater, not the one Android passes in, to build the root view it keeps in a
 * public field.
 */
package com.quavatro.ui.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provide layout view inflater.
 */
public abstract class InflaterFragment extends Fragment {
    public LayoutInflater inflater;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this field is set by the time the view is built;
        // the fragment must already be attached for getActivity to return the host.
        inflater = getActivity().getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = this.inflater.inflate(0, null);
        return rootView;
    }

}
