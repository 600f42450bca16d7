/*
 * Crop page that shows a bitmap supplied by a subclass and lets the user zoom, rotate by quarter
 * turns and save the crop area. onInit wires the buttons and must run before setSourceType, which
 * uses the crop view. Saving runs through ConnectionManager request 5. When the network is usable
 * it grabs the page's drawing cache, cuts out the crop rectangle and writes it as a JPEG under
 * RT.defaultImage. finishWithResult then hands the file path to the current navigation page if it
 * is a DialogResultListener, posts a message for source types 3 and 5, and dismisses every stacked
 * dialog and then this page's own dialog, so setDialog must have been called before a save.
 */
package com.quavatro.ui.view.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.quavatro.R;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.ui.dialog.pickimage.DialogStackHolder;
import com.quavatro.ui.callback.DialogResultListener;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.cropimage.DMCropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropView extends NavPage implements View.OnClickListener{

    protected DMCropImageView cropImageView;

    protected Button zoomInBtn,zoomOutBtn,leftBtn,rightBtn;
    protected NextStepCell oper;
    /**
     * The dialog hosting this page; it is passed to the result listener and dismissed last.
     */
    protected Dialog dialog;
    /**
     * Assigned just before the JPEG is written, and read only after a successful write.
     */
    private String saveImagePath;
    /**
     * Set by setSourceType: 8 switches the crop view to its default ratio, while 3 and 5 choose
     * the message posted with the saved path.
     */
    private int mFrom;

    public CropView(Context context) {
        super(context);
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInit() {
        super.onInit();
        inflateLayout(R.layout.crop);
        cropImageView = (DMCropImageView) findViewById(R.id.photo_show);
        cropImageView.hideGuides();
        zoomInBtn=(Button) findViewById(R.id.zoomin);zoomInBtn.setOnClickListener(this);
        zoomOutBtn=(Button) findViewById(R.id.zoomout);zoomOutBtn.setOnClickListener(this);
        leftBtn=(Button) findViewById(R.id.left);leftBtn.setOnClickListener(this);

        rightBtn=(Button) findViewById(R.id.right);rightBtn.setOnClickListener(this);
        oper = (NextStepCell) findViewById(R.id.oper);

        ((NextStepCell) findViewById(R.id.oper)).setText(RT.getString(R.string.global_save));
        ((NextStepCell) findViewById(R.id.oper)).clearIcon();
        oper.setOnClickListener(this);
    }

    /**
     * Needs onInit to have run, since it calls into cropImageView.
     */
    public final void setSourceType(int sourceType) {
        this.mFrom = sourceType;
        if(this.mFrom == 8){
            cropImageView.setDefaultCropRatio();
        }
    }

    @Override
    public void enter() {
        super.enter();
    }

    private void finishWithResult(){
        // The path reaches a listener only when the activity holder is set and the current page
        // implements DialogResultListener; the message posts and dismissals below run either way.
        if(DialogStackHolder.activity != null){
            NavPage nav = DialogStackHolder.activity.getNavigator().getCurrentView();
            if (nav instanceof DialogResultListener) {
                DialogResultListener listener = (DialogResultListener) nav;
                listener.onDialogResult(this.dialog,saveImagePath);
            }
        }

        // Source type 3 posts message 2070 and type 5 posts message 2078, each carrying the saved
        // path; any other type posts nothing.
        if(mFrom == 3){
            DLOG.log();
            MessageDispatcher.getInstance().post(2070,  0,  0, saveImagePath );
        }

        if(mFrom == 5){
            DLOG.log();
            MessageDispatcher.getInstance().post(2078,  0,  0, saveImagePath );
        }

        if (DialogStackHolder.dialogStack != null){
            // The loop walks a copy of the stack, so changes the dismissals make to the stack
            // cannot disturb it.
            for(Dialog dialog : new ArrayList<Dialog>(DialogStackHolder.dialogStack)) {
                dialog.dismiss();
            }
        }

        // Dismissed after the stacked dialogs; a null dialog here throws, which makes setDialog a
        // precondition of saving.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
        // 放大
        case R.id.zoomin:
            cropImageView.zoomIn();
            break;
            // 缩小
        case R.id.zoomout:
            cropImageView.zoomOut();
            break;
            // 向左旋转90度
        case R.id.left:
            cropImageView.rotate(-90);
            // postInvalidate asks for a redraw after the rotation.
            cropImageView.postInvalidate();
            break;
            // 向右旋转90度
        case R.id.right:
            cropImageView.rotate(90);
            cropImageView.postInvalidate();
            break;
            // 保存图片
        case R.id.oper:
            // In the no-network and blocked cases the callbacks do nothing, so no file is written
            // and no toast appears.
            ConnectionManager.getInstance().handleRequest(5, new NetworkCallback() {

                @Override
                public void onNoNetwork() {

                }

                @Override
                public void onNetworkUsable() {
                    Bitmap mCurrentBitmap = null;
                    try {
                        // Turning the cache off and on again throws away any earlier cache, so the
                        // snapshot reflects the page as drawn now.
                        setDrawingCacheEnabled(false);
                        setDrawingCacheEnabled(true);
                        mCurrentBitmap = Bitmap.createBitmap(getDrawingCache());
                        // Cuts the crop rectangle from the page snapshot, width = right - left and
                        // height = bottom - top, e.g. left 40 and right 680 gives 640 pixels; an
                        // Exception or Error is only printed.
                        mCurrentBitmap = Bitmap.createBitmap(mCurrentBitmap,
                                cropImageView.getCropLeft(),
                                cropImageView.getCropTop(),
                                cropImageView.getCropRight()
                                        - cropImageView.getCropLeft(),
                                cropImageView.getCropBottom()
                                        - cropImageView.getCropTop());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    if (mCurrentBitmap != null) {
                        // The file name is "t_bak" followed by the current time in milliseconds,
                        // and an existing file with that name is deleted first.
                        String tmpStr = "t_bak" + System.currentTimeMillis();
                        File makebakeDir = new File(RT.defaultImage);
                        if (!makebakeDir.exists())
                            makebakeDir.mkdirs();
                        File f = new File(RT.defaultImage, tmpStr);

                        saveImagePath = f.getPath();

                        if (f.exists())
                            f.delete();
                        // Stays false unless compress reports success, and a failed close sets it
                        // back to false.
                        boolean saved = false;
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(f);
                            // JPEG at quality 60. A write failure leads to the retry toast, and
                            // only a complete file is reported by finishWithResult.
                            saved = mCurrentBitmap.compress(Bitmap.CompressFormat.JPEG,60, out);
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            saved = false;
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    saved = false;
                                }
                            }
                        }
                        // Only a successful write calls finishWithResult; any failure leaves the
                        // page open with the retry toast.
                        if (saved) {
                            finishWithResult();
                        } else {
                            DelayedToast.showToastDelayed(RT.getString(R.string.login_operfail_retry));
                        }
                    }else{
                        // No bitmap could be captured, so nothing is written.
                        DelayedToast.showToastDelayed(RT.getString(R.string.login_operfail_retry));
                    }

                }

                @Override
                public void onBlocked() {


                }
            });
            break;
        default:
            break;
        }

    }

}
