/*
 * Cell that shows one user photo by building an ImageRequest for the model's url and handing it to
 * ImageHelper for photoView, with default_pic as the request's default image.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;

public class UserHomePhotoCell extends CustomBaseViewLinear implements CellBindable {

    private ImageView photoView;

    public UserHomePhotoCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_home_photo;
    }

    @Override
    protected void initViews() {
        photoView = (ImageView) findViewById(R.id.img_photo);
    }

    @Override
    public void bind(Object model, int position) {
        UserPhotoModel photoModel = (UserPhotoModel) model;
        ImageRequest imgReq;
        // A null model gives an empty url, so only the default image is shown.
        imgReq = new ImageRequest(photoModel == null ? "" : photoModel.url, 4, 2, false);
        // The default image is set on every request, not only for a null model.
        imgReq.setDefaultImageRes(R.drawable.default_pic);
        ImageHelper.display(imgReq, photoView);
    }

}
