/*
 * Shows a user's photo album as a grid whose thumbnails are a quarter of the screen width, and
 * lets the signed-in user add photos to their own album, up to an album limit. onInit sizes the
 * thumbnails, binds the shared photos list to the adapter, registers three dispatcher messages and
 * requests the album limit; enter then loads the photos. After each load the owner's list ends
 * with an add-icon cell, and a newly picked image is inserted as a placeholder with id "-1" before
 * its upload runs. Message 1024 removes a deleted photo, 2078 adds and uploads a picked image, and
 * 1021, posted after a successful upload, reloads the list; all three are unregistered when the
 * view detaches.
 */
package com.quavatro.ui.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.UserPhotoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.user.UserPhotoListParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserPhotoListModel;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.infrastructure.util.image.BitmapUtils;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.dialog.pickimage.PickLocalImageDialog;
import com.quavatro.ui.view.user.cell.PhotoCell;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserPhotoPage extends NavPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;

    private ImageButton backButton;

    private GridView gridView;
    private ArrayList<UserPhotoModel> photos;

    private ReflectCellAdapter<UserPhotoModel> adapter;

    /**
     * Album version from the last successful list load; it is stamped on each loaded photo and
     * sent with every upload.
     */
    private int version = 0;

    private int userId = 0;

    /**
     * Starts at Integer.MAX_VALUE, so the add check cannot block before the limit arrives.
     */
    private int albumMaxNum = Integer.MAX_VALUE;

    private BaseCallback albumMaxNumListener = new BaseCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onError(int errCode, String errMsg, int reqCode) {
            DLOG.log();
        }

        @Override
        public void onJson(JSONObject json, int responseCode) {
            DLOG.log();
            if (json != null) {
                // optInt yields 0 when album_num is missing, so both a missing value and an
                // explicit 0 become a limit of 12.
                albumMaxNum = json.optInt("album_num");
                if (albumMaxNum == 0) {
                    albumMaxNum = 12;
                }
            }
        }
    };

    private MessageCallback photoDeleteListener = new MessageCallback() {

        @Override
        public void onMessage(int messageType, int params1, int params2, Object dataobj) {
            // dataobj must be the String id of the deleted photo; matching entries are removed
            // from the shared list and the grid is refreshed.
            String photoId = (String) dataobj;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).id.equals(photoId)) {
                    photos.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private MessageCallback photoAddListener = new MessageCallback() {

        @Override
        public void onMessage(int messageType, int params1, int params2, Object dataobj) {
            DLOG.log();
            if (dataobj != null) {
                // Builds a placeholder with id "-1", the marker that removePlaceholders and
                // getUploadedPhotos filter on, showing the decoded local file until the list
                // reloads.
                String urlString = dataobj.toString();
                final UploadPhotoListener listener = uploadListener;
                UserPhotoModel photoModel = new UserPhotoModel();
                photoModel.id = "-1";
                photoModel.url = urlString;
                photoModel.localBitmap = BitmapUtils.decodeFilePath(urlString);
                if (isSelf()) {
                    // Inserted before the last item, which for the owner is the add icon, so the
                    // icon stays at the end and the uploaded photos keep their indexes.
                    photos.add(photos.size() - 1, photoModel);
                }
                adapter.notifyDataSetChanged();
                // The upload runs only once ConnectionManager reports a usable network; no network
                // or a block only shows a delayed toast and leaves the placeholder in the grid.
                if (!StringUtil.isEmpty(urlString)) {
                    ConnectionManager manager = ConnectionManager.getInstance();
                    UserPhotoPage.this.getContext();
                    manager.handleRequest(0, new NetworkCallback() {

                        @Override
                        public void onNoNetwork() {
                            DelayedToast.showToastDelayed(RT
                                    .getString(R.string.network_no_avaliable));
                        }

                        @Override
                        public void onNetworkUsable() {
                            uploadPhoto(urlString, listener);
                        }

                        @Override
                        public void onBlocked() {
                            DelayedToast.showToastDelayed(RT
                                    .getString(R.string.network_no_avaliable));
                        }
                    });
                }
            }
        }
    };

    private MessageCallback photoAddFailListener = new MessageCallback() {

        @Override
        public void onMessage(int messageType, int errorCode, int params2, Object dataobj) {
            DLOG.log();
            // Reloads the whole album from the server, replacing the placeholders with the stored
            // photos.
            UserPhotoLogic.getUserPhoto(userId, photosListener);
        }
    };

    private ParsedCallback<UserPhotoListModel> photosListener = new ParsedCallback<UserPhotoListModel>(new UserPhotoListParser()) {

        @Override
        public void onStart() {
            // Shows full-page loading only when the list holds at most the add icon, so a reload
            // over existing photos keeps them visible.
            if (photos.size() <= 1) {
                pageController.showLoading();
            }
        }

        @Override
        public void onSuccess(UserPhotoListModel model, int responseCode) {
            DLOG.log();
            pageController.hideLoading();
            // Clearing first makes each response replace the list rather than append to it, and it
            // also drops any placeholders.
            photos.clear();
            if (model != null) {
                if (model.photo != null) {
                    photos.addAll(model.photo);
                    version = model.version;
                    for (UserPhotoModel photoModel : photos) {
                        photoModel.version = version;
                    }
                }

            }
            // The owner always gets a trailing add-icon cell, even on an empty album, while a
            // visitor to an empty album sees page-controller state 3 with the no-photos text.
            if (photos.size() > 0) {
                if (isSelf()) {
                    UserPhotoModel photoModel = new UserPhotoModel();
                    photoModel.isAddIcon = true;
                    photos.add(photoModel);
                }
            } else {
                if (isSelf()) {
                    UserPhotoModel photoModel = new UserPhotoModel();
                    photoModel.isAddIcon = true;
                    photos.add(photoModel);
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    pageController.showState(3,
                            RT.getString(R.string.userhome_no_photos));
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errCode, String errMsg, int reqCode) {
            DLOG.log();
            pageController.hideLoading();
            // On failure the list is emptied; the owner still gets an add-icon cell, so uploading
            // remains possible.
            photos.clear();
            if (isSelf()) { // 自己加个空位显示加
                UserPhotoModel photoModel = new UserPhotoModel();
                photoModel.isAddIcon = true;
                photos.add(photoModel);
                adapter.notifyDataSetChanged();
            } else {
                // Visitors see page-controller state 3 with the load-failure text instead.
                pageController.showState(3, RT.getString(R.string.userhome_get_photos_failure));
            }
        }
    };

    public UserPhotoPage(Context context) {
        super(context);
    }

    @Override
    public final void onInit() {
        super.onInit();
        inflateLayout(R.layout.user_photos);
        initPage((ViewGroup) findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.userhome_photo_album));

        gridView = (GridView) findViewById(R.id.gridview_photos);
        gridView.setOnItemClickListener(this);
        userId = Integer.parseInt(viewParam.data.toString());
        DLOG.log();
        // density is pixels per dp, truncated to an int. At density 3 on a screen 1080 pixels
        // wide, the margin is 3, and each thumbnail side is (1080 - 4*3*3) / 4 = 261 pixels,
        // stored in static fields shared by every PhotoCell.
        int photo_margin = (int) getResources().getDisplayMetrics().density;
        PhotoCell.thumbHeight = PhotoCell.thumbWidth = (getResources().getDisplayMetrics().widthPixels - 4 * photo_margin * 3) / 4;

        // Created before the listeners are registered below, because each of them reads photos and
        // adapter.
        photos = new ArrayList<UserPhotoModel>();

        adapter = new ReflectCellAdapter<UserPhotoModel>(PhotoCell.class);
        gridView.setAdapter(adapter);
        adapter.setItems(photos);

        // Each registration is paired with an unregister in onDetachedFromWindow.
        MessageDispatcher.getInstance().register(1024, this.photoDeleteListener);
        MessageDispatcher.getInstance().register(1021, this.photoAddFailListener);
        MessageDispatcher.getInstance().register(2078, this.photoAddListener);

        // 查询相册最大照片数
        Params params = new Params();
        params.put("", userId);
        String paramMsg = "getAlbumMaxNum:param:" + params.toUrlString();
        DLOG.log();
        // The long-connection response goes to albumMaxNumListener; until it arrives, the limit
        // stays at Integer.MAX_VALUE.
        HttpClient2.getInstance().getLongconn(9001, params.toUrlString(), albumMaxNumListener, 0, true, 0);

    }

    @Override
    public final void enter() {
        super.enter();
        // Reloads on every enter, and photosListener replaces the list each time.
        UserPhotoLogic.getUserPhoto(userId, photosListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the title set in onInit each time the page starts.
        titleView.setText(RT.getString(R.string.userhome_de_photoalbum));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.back:
            ((BaseActivity) getContext()).onBackPressed();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes photos directly. Tapping the add icon counts only uploaded photos, not
        // placeholders or the icon: with a limit of 12 and 12 uploaded, it shows the full tip
        // instead of opening the image picker.
        if (photos.get(position).isAddIcon) {
            int size = CommonUtil.getListSize(getUploadedPhotos());
            DLOG.log();
            if (size >= albumMaxNum) {
                showAlbumFullTip();
            } else {
                PickLocalImageDialog dialog = new PickLocalImageDialog((Activity) getContext());
                PickLocalImageDialog.noOp();
                dialog.setRequestCode(2036);
                dialog.show();
            }
        } else {
            // The preview gets the uploaded list while position indexes photos; the two line up
            // because placeholders and the icon sit after every uploaded photo.
            Navigator.openPhotoPreview((BaseActivity) getContext(), position, this.getUploadedPhotos(), userId);
        }
    }

    private void uploadPhoto(String path, UploadPhotoListener listener) {
        DLOG.log();
        // Uploads against the version from the last load; the listener reports the outcome.
        UserPhotoLogic.uploadUserPhoto(version, path, listener);
    }

    public final class UploadPhotoListener extends BaseCallback {

        /**
         * Sent as the payload of message 1021 on success; it stays empty unless setPicUrl is
         * called.
         */
        private String picUrl = "";

        public final void setPicUrl(String url) {
            picUrl = url;
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final void onError(int errCode, String errMsg, int reqCode) {
            DLOG.log();

            // Error 1302 is handled as a full album: the placeholders are cleared and the full tip
            // is shown, and the toast below still follows.
            if (errCode == 1302) {
                removePlaceholders();
                showAlbumFullTip();
            }

            // Falls back to the generic upload-failure text when AppHelper has no message for the
            // code.
            String tip = AppHelper.getErrorMessage(errCode);
            if (StringUtil.isEmpty(tip)) {
                tip = RT.getString(R.string.userhome_upload_failure);
            }
            DelayedToast.showToastDelayed(tip);
        }

        @Override
        public final void onJson(JSONObject json, int responseCode) {
            if (json != null) {
                String msg = json + "";
                DLOG.log();
                msg = "UploadPhotoListener:mPicUrl:" + picUrl;
                DLOG.log();
                // Any non-null response counts as success; posting 1021 makes photoAddFailListener
                // reload the album from the server.
                MessageDispatcher.getInstance().post(1021, 0, 0, picUrl);
            }
        }

    }

    /**
     * A single listener shared by every upload started from this page.
     */
    private UploadPhotoListener uploadListener = new UploadPhotoListener();

    /**
     * True when the signed-in user's id string equals userId in decimal form; only the return
     * statement decides the result.
     */
    private boolean isSelf() {
        AccountManager.getInstance();
        String msg = AccountManager
                .currentUserId() + "" + userId;
        DLOG.log();
        AccountManager.getInstance();
        msg = "isSelf:" + AccountManager.currentUserId()
                .equals(String.valueOf(userId));
        DLOG.log();
        AccountManager.getInstance();
        return AccountManager.currentUserId()
                .equals(String.valueOf(userId));
    }

    // 去除空占位图
    private void removePlaceholders() {
        // Rebuilds through a temporary list, then refills photos in place, because the adapter
        // holds that same list object.
        ArrayList<UserPhotoModel> tmpPhotos = new ArrayList<UserPhotoModel>();

        for (UserPhotoModel photo : photos) {
            if (!photo.id.equals("-1")) {
                tmpPhotos.add(photo);
            }
        }

        photos.clear();
        photos.addAll(tmpPhotos);
        adapter.notifyDataSetChanged();
    }

    // 获取已上传的Photo列表
    private ArrayList<UserPhotoModel> getUploadedPhotos() {
        // Returns a new list of server photos only, skipping placeholders and the add icon; it
        // serves both the limit check and the preview.
        ArrayList<UserPhotoModel> tmpPhotos = new ArrayList<UserPhotoModel>();

        for (UserPhotoModel photo : photos) {
            if (!photo.id.equals("-1") && !photo.isAddIcon) {
                tmpPhotos.add(photo);
            }
        }
        return tmpPhotos;
    }

    // 达到最大数提示文字
    private void showAlbumFullTip() {
        // A single-button dialog whose confirm action only dismisses it.
        DialogHelper.showTitledTip(getContext(), RT.getString(R.string.global_kind_tip),
                RT.getString(R.string.global_photoalbum_full_tip), RT.getString(R.string.global_got_it), new TipDialogOneButton.OnConfirmListener() {

                    @Override
                    public void onConfirm(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                    }

                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the registrations in onInit, so the dispatcher stops delivering to this page's
        // listeners once the view is gone.
        MessageDispatcher.getInstance().unregister(1024, photoDeleteListener);
        MessageDispatcher.getInstance().unregister(1021, photoAddFailListener);
        MessageDispatcher.getInstance().unregister(2078, photoAddListener);
    }

}
