/*
 * Shows a current speaker's round portrait and opens that user's home page when the portrait is
 * tapped; bind stores the UserModel that onClick reads.
 */
package com.quavatro.ui.view.room.cell;

import android.content.Context;
import android.view.View;

import com.quavatro.R;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;
import com.quavatro.ui.widget.image.RoundCornerImageView;

public class SpeakerCell extends CustomBaseViewRelative implements View.OnClickListener, CellBindable {

    private RoundCornerImageView portraitView;
    private UserModel user;

    public SpeakerCell(Context context) {
        super(context);

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.room_speaker_cell;
    }

    @Override
    protected final void initViews() {
        portraitView = (RoundCornerImageView) findViewById(R.id.speaker_protrait);
        // Only the portrait listens for taps, not the whole cell.
        portraitView.setOnClickListener(this);
    }

    @Override
    public final void bind(Object data, int position) {
        // The data is cast without a type check, so bind expects a UserModel or null; with null
        // the portrait keeps its last image and taps do nothing.
        user = (UserModel) data;
        if (user != null) {
            ImageRequest request = new ImageRequest(user.portrait, 1, 1, true);
            request.setDefaultImageRes(R.drawable.default_head_s);
            ImageHelper.display(request, portraitView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.speaker_protrait:

                if (user != null) Navigator.openUserHome(getContext(), user);
                break;
            default:
                break;
        }
    }
}
