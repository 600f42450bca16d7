/*
 * Shows a user's portrait in a zoomable view and saves it to storage and the gallery. onInit takes
 * the UserModel from the view parameter, shows a loading dialog and loads the portrait image. The
 * load callback closes the dialog and, when a bitmap arrives, marks the image as loaded. Saving is
 * refused until then; once allowed, an AsyncTask writes the displayed bitmap to a file in the
 * background and inserts it into the gallery, with its own dialog. Back plays a slide-out
 * animation and only calls the activity's back press when it ends.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.BitmapCallback;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.ZoomImageView;

import java.io.File;

public class UserSavePortraitView extends NavPage implements View.OnClickListener {

    private ImageButton backButton;

    private TextView titleText;

    ZoomImageView portraitImage;

    private NextStepCell saveButton;

    private UserModel userModel = null;

    /**
     * Becomes true only after a non-null bitmap is shown; saving is refused until then.
     */
    boolean isImageLoaded = false;

    public UserSavePortraitView(final Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The view parameter must carry a UserModel; the cast and the portrait read below fail
        // without it.
        this.userModel = (UserModel) getViewParam().data;
        String message = "mPortrait:" + userModel.portrait;
        DLOG.trace();
        this.inflateLayout(R.layout.user_home_save_portrait);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(RT.getString(R.string.userhome_save_portrait));
        this.portraitImage = (ZoomImageView) findViewById(R.id.img_portrait);

        String url = userModel.portrait;

        final LoadingDialog savingDialog = new LoadingDialog(getContext());
        savingDialog.setSubtitle(RT.getString(R.string.userhome_loading_pic));
        savingDialog.show();
        // The maximum width and height given to displayImage are taken from this request object
        // after construction.
        ImageRequest imgr = new ImageRequest(url, 10, 3);
        int mMaxWidth = imgr.getMaxWidth();
        int mMaxHeight = imgr.getMaxHeight();
        imgr.prepare();
        ImageHelper.displayImage(url, mMaxWidth, mMaxHeight, portraitImage, 0, imgr.isRounded(),
                new BitmapCallback() {

                    @Override
                    public void onBitmapReady(final Bitmap bitmap, final int key) {
                        DLOG.trace();
                        // The dialog is dismissed even when the bitmap is null. In that case
                        // isImageLoaded stays false, so save keeps showing the wait toast.
                        savingDialog.dismiss();

                        if (bitmap != null) {
                            isImageLoaded = true;
                            portraitImage.setBitmap(bitmap);
                        }
                    }
                });

        saveButton = (NextStepCell) findViewById(R.id.oper);
        saveButton.setText(RT.getString(R.string.global_save));
        saveButton.clearIcon();
        saveButton.setOnClickListener(this);
    }

    @Override
    public void enter() {
        super.enter();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.back:
            Animation shrink = AnimationUtils.loadAnimation(getContext(), R.anim.current_to_right);
            // fillAfter keeps the slid-out frame on screen, so the page does not jump back before
            // onBackPressed runs at the end of the animation.
            shrink.setFillAfter(true);
            shrink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    ((BaseActivity) getContext()).onBackPressed();
                }
            });
            this.startAnimation(shrink);
            break;

        case R.id.oper:
            DLOG.trace();
            if (userModel != null) {
                if (!isImageLoaded) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.userhome_please_wait_picloading));
                    return;
                }
                DLOG.trace();

                // Runs the file write off the UI thread. onPreExecute and onPostExecute run on the
                // UI thread, so the task's own dialog can be shown and dismissed there.
                AsyncTask<Void, Void, Void> savePortraitTask = new AsyncTask<Void, Void, Void>() {
                    private LoadingDialog savingDialog = null;

                    @Override
                    protected Void doInBackground(final Void... args) {
                        return saveImage();
                    }

                    @Override
                    protected void onPostExecute(final Void result) {
                        super.onPostExecute(result);
                        // Success is only logged; the user sees the dialog close but gets no
                        // toast.
                        DLOG.log(RT.getString(R.string.global_save_success));
                        savingDialog.dismiss();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        savingDialog = new LoadingDialog(getContext());
                        savingDialog.setSubtitle(RT.getString(R.string.userhome_saving_pic));
                        savingDialog.show();
                    }

                    @SuppressWarnings("deprecation")
                    private Void saveImage() {

                        // The file goes under RT.defaultImage with the user id prefixed to
                        // "portrait.png", e.g. id 42 gives "42portrait.png", so repeated saves for
                        // one user use the same path.
                        String fileName = RT.defaultImage + File.separator + userModel.id + "portrait.png";
                        // Reads the bitmap back from the view's drawable, which must be a
                        // BitmapDrawable or the cast throws ClassCastException.
                        Bitmap bitmapToSave = ((BitmapDrawable) portraitImage.getDrawable()).getBitmap();
                        BitmapUtils.saveBitmapToPath(fileName, bitmapToSave);
                        // The gallery entry is created from the file path just written, so it
                        // depends on the preceding save.
                        AppHelper.insertImageToGallery(UserSavePortraitView.this.getContext(), fileName);
                        return null;
                    }
                };

                savePortraitTask.execute();
            }
            break;

        default:
            break;
        }

    }

}
