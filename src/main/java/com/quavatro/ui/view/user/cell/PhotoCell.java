/*
 * Cell in a user's photo list. It sizes its thumbnail from two static dimensions, then shows one
 * of three things: an add-photo icon, a local bitmap not yet uploaded, or a remote image loaded
 * through ImageHelper.
 */
package com.quavatro.ui.view.user.cell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewRelative;

public class PhotoCell extends CustomBaseViewRelative implements CellBindable {
    
    /**
     * These sizes are shared by every instance and read only in initViews, so they must be set
     * before cells are created; left unset they are 0.
     */
    public static int thumbWidth;
    public static int thumbHeight;
    
    private ImageView thumbnailView;
    
    public PhotoCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_photo;
    }

    @Override
    protected void initViews() {
        thumbnailView = (ImageView) findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
        layoutParams.width = thumbWidth;
        layoutParams.height = thumbHeight;
        thumbnailView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(Object model, int position) {
        UserPhotoModel photoModel = (UserPhotoModel) model;
        
        // The add-icon flag is tested first, so an add entry never reads id, url or localBitmap.
        if (!photoModel.isAddIcon) {
            // id "-1" marks a local photo that has not been uploaded yet
            if (!photoModel.id.equals("-1")) {
                // Remote photos are requested by url, with default_pic_s as the request's default
                // image.
                ImageRequest imgReq = new ImageRequest(photoModel.url,
                        12, 2);
                imgReq.setDefaultImageRes(R.drawable.default_pic_s);
                ImageHelper.display(imgReq, thumbnailView);
            } else {
                // A local bitmap is set directly, without any image request.
                thumbnailView.setImageBitmap(photoModel.localBitmap);
            }
        }else{
            // The add image is set at once and is also used as the request's default image.
            thumbnailView.setImageResource(R.drawable.home_addpic);
            ImageRequest imgReq = new ImageRequest("default",
                    12, 2);
            imgReq.setDefaultImageRes(R.drawable.home_addpic);
            ImageHelper.display(imgReq, thumbnailView);
        }
    }

}
