/*
 * Callback for an image upload. On success it moves the uploaded local file to the image cache
 * path for the returned url and updates the user's portrait through UserInfoLogic. setFilePath
 * must be called before the response arrives, since onJson renames that file. A loading dialog is
 * shown and dismissed only while showLoading is true. A null result, a missing url key, an
 * exception or onError each end in an upload-failed toast.
 */
package com.quavatro.ui.view.user.upload;

import android.content.Context;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.dialog.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

public final class ImageUploadListener extends BaseCallback {
    /**
     * Created on the first onStart that shows loading, then reused on later starts.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private String filePath;

    public ImageUploadListener(Context context) {
        this.context = context;
        this.showLoading = false;
    }
    
    /**
     * Field initializers run before the constructor body, so the constructor's false is the value
     * every new instance starts with.
     */
    private boolean showLoading = true;
    
    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public final void onStart() {
        if(this.showLoading) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.context);
                
            }
            // The subtitle is set again on every start, including when the dialog is reused.
            this.loadingDialog.setSubtitle(RT.getString(R.string.account_uploading_image));
            this.loadingDialog.show();
            DLOG.d();
    
        }
    }

    @Override
    public void onJson(JSONObject result, int requestId) {
        DLOG.d();
        if (result == null) {
            if(this.showLoading) {
                CommonUtil.dismissDialog(loadingDialog);
            }
            DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
        } else {
            try {
                // getString throws when the key is missing; that lands in the catch below, which
                // shows the failure toast.
                String url = result.getString("url");
                if (!StringUtil.isEmpty(url)) {
                    // move the uploaded local file to the cache path of the returned url
                    ImageRequest imgReq = new ImageRequest(url, 1, 2, true);
                    // The cache key is used as the destination file path, so the local file ends
                    // up where the cache expects this url's image.
                    String outFile = imgReq.buildCacheKey();
                    File toFile = new File(outFile);
                    new File(filePath).renameTo(toFile);
                    UserInfoLogic.updateUserPortrait(context, url);
                }              
                // An empty url skips the move and the portrait update and only closes the dialog,
                // with no toast.
                if(this.showLoading) {
                    CommonUtil.dismissDialog(loadingDialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
                if(this.showLoading) {
                    CommonUtil.dismissDialog(loadingDialog);
                }
            }
        }
    }


    @Override
    public void onError(int errcode, String errmsg, int requestId) {
        DLOG.d();
        if(this.showLoading) {
            CommonUtil.dismissDialog(loadingDialog);
        }
        DelayedToast.showToastDelayed(RT.getString(R.string.account_upload_fail));
    }
}
