/*
 * Fragment whose view is a new ChatVoiceView, the hold-to-record voice panel, created with the
 * hosting activity as context each time onCreateView runs.
 */
package com.quavatro.ui.view.chat.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ui.widget.InflaterFragment;

public final class ChatVoiceFragment extends InflaterFragment {


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ChatVoiceView(getActivity());
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
