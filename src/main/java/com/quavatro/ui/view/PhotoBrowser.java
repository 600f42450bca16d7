/*
 * Shows a user's full-size photos in a swipeable pager and lets the owner delete the one on
 * screen. onInit must run first because enter uses the views it looks up. enter takes the list,
 * start index and owner id from viewParam, builds a GalleryAdapter and sets the title to the
 * "n/total" indicator. onPageSelected keeps currentIndex in step with the pager, and the remove
 * button posts a delete request for the photo at that index. deleteCallback then stamps the
 * returned album version on the remaining photos, drops the deleted photo and rebuilds the
 * adapter, or leaves the page once no photos remain.
 */
package com.quavatro.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.widget.gallerywidget.GalleryAdapter;
import com.quavatro.ui.widget.gallerywidget.GalleryListeners;
import com.quavatro.ui.widget.gallerywidget.GalleryViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 原始图片数据浏览控件，用于显示大图
 * */
public class PhotoBrowser extends NavPage implements View.OnClickListener,
        GalleryListeners.PageChangeListener {
    private TextView mTitle;
    private ImageView mRemoveBtn;
    private ImageButton mBack;
    /**
     * The list handed to every GalleryAdapter built here; deleteCallback edits versions and
     * removes entries from it.
     */
    private ArrayList<UserPhotoModel> photos; //相册数据源
    private GalleryViewPager pager;
    /**
     * Set only by onPageSelected; the remove button reads it to choose the photo to delete.
     */
    private int currentIndex =0; //当前显示的照片索引
    private GalleryAdapter adapter;
    /**
     * Taken from viewParam.type and compared with the current account id to decide whether
     * deletion is offered.
     */
    private String ownerId ="";
    /**
     * Set on each remove click; deleteCallback reads its id for the broadcast and its place in
     * photos to choose the next page.
     */
    private UserPhotoModel currentPhoto; //待删除的照片对象

    public PhotoBrowser(Context context) {
        super(context);

    }

    @Override
    public final void onInit() {
        super.onInit();
        inflateLayout(R.layout.photo_orginal);
        mRemoveBtn=(ImageView)findViewById(R.id.remove);mRemoveBtn.setOnClickListener(this);
        mBack=(ImageButton)findViewById(R.id.back);mBack.setOnClickListener(this);
        mTitle=(TextView)findViewById(R.id.title);
        pager = (GalleryViewPager) findViewById(R.id.pager);

    }

    @Override
    public final void onStart() {
        super.onStart();
        mTitle.setText(RT.getString(R.string.userhome_photoalbum));
    }

    @Override
    public final void enter() {

        super.enter();
        int position = 0;
        // Without a param carrying data, photos keeps its earlier value and the pager opens at
        // position 0.
        if (viewParam != null && viewParam.data != null) {
            position = viewParam.index;
            photos = (ArrayList<UserPhotoModel>) viewParam.data;
            ownerId = viewParam.type;
            // Remove is shown only when the album's owner is the signed-in user and the list has
            // at least one photo.
            mRemoveBtn.setVisibility((ownerId.equals(AccountManager.getInstance().currentUserId()) && !CommonUtil.isListEmpty(photos))?View.VISIBLE:View.GONE);
        }

        adapter = new GalleryAdapter(getContext(), photos);
        adapter.setPageChangeListener(this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        updateIndicator(position);
    }

    @Override
    public void onClick(View arg0) {
        switch(arg0.getId()){
            // 返回键
        case R.id.back:
            showActivityBar();
            break;
            // 删除图片
        case R.id.remove:
            // The photo at the last index reported by onPageSelected.
            currentPhoto = photos.get(currentIndex);
            // An id of "-1" gets a failure toast here and no request is sent.
            if (currentPhoto.id.equals("-1")) {
                DelayedToast.showToastDelayed(RT.getString(R.string.userhome_delete_photo_failure));
            } else {
                int version= currentPhoto.version;
                String picids=currentPhoto.id;
                // 请求参数：相册版本号和待删除照片的ID列表
                Params params = new Params();
                params.put("version", version);
                JSONArray ids = new JSONArray();
                ids.put(picids);
                params.put("ids", ids);
                DLOG.log();
                // Sends request 2202 with the encoded JSON body; deleteCallback opens a loading
                // dialog in onStart and ends it in onJson or onError.
                HttpClient2.getInstance().postLongconn(2202, null, StringUtil.encode(params.toJsonString()), deleteCallback, 0, true);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public final void onPageSelected(int position) {
        this.currentIndex=position;
        updateIndicator(currentIndex);
    }

    private void updateIndicator(int position) {
        if (photos != null && photos.size() > 0) {
            // Shows the position counted from 1, e.g. position 2 of 5 photos gives "3/5"; with a
            // null or empty list the title is left unchanged.
            String curPos = String.valueOf(position + 1) + "/"
                    + String.valueOf(photos.size());
            DLOG.log();
            this.mTitle.setText(curPos);
        }
    }


    /**删除图像的HTTP请求回调监听类*/
    private BaseCallback deleteCallback =new BaseCallback() {
        // Created for each request in onStart and dismissed on either outcome.
        private LoadingDialog loadingDialog = null;

        @Override
        public final void onStart(){
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setSubtitle(RT.getString(R.string.userhome_deleting_photo));
            loadingDialog.show();

        }

        @Override
        public final void onJson(JSONObject json, int statuscode) {
            CommonUtil.dismissDialog(loadingDialog);
            DLOG.log();
            mRemoveBtn.setClickable(true);
            // Any non-null JSON body is handled as a successful delete.
            if (json != null) {
                // Posts message 1024 carrying the deleted photo's id.
                MessageDispatcher.getInstance().post(1024,0,0,currentPhoto.id);

                //在ADAPTER中还存在照片对象，所以需要保存版本号，直到正常关闭当前的大图浏览器
                //为下一张大图浏览，更新版本号
                for(int i=0;i < photos.size();i++){
                    // Every remaining photo gets the reply's "version", or 0 if the key is
                    // missing, so the next delete sends the updated album version.
                    photos.get(i).version = json.optInt("version");
                }

                //显示下一张或上一张
                if(currentPhoto!=null){
                    // The index is read before removal and then clamped to the shrunk list:
                    // deleting index 3 of 4 leaves 3 photos, so 3 becomes 2 and the new last photo
                    // shows; deleting index 1 of 4 keeps 1, showing the photo that followed.
                    int position = photos.indexOf(currentPhoto);
                    photos.remove(currentPhoto);
                    if(photos.size()==0) {
                        showActivityBar();
                    }else {
                        // A new adapter is built over the changed list and the page listener is
                        // attached again.
                        adapter = new GalleryAdapter(getContext(), photos);
                        adapter.setPageChangeListener(PhotoBrowser.this);
                        pager.setAdapter(adapter);
                        position = (position > (photos.size() - 1)) ? photos.size() - 1
                                : position;
                        // Also covers indexOf returning -1 by falling back to the first page.
                        position = position >= 0 ? position
                                : 0;
                        pager.setCurrentItem(position);
                    }
                }
            }

        }

        @Override
        public final void onError(int errcode, String errmsg, int statuscode) {
            CommonUtil.dismissDialog(loadingDialog);
            DLOG.log();
            // The toast depends on the network state: a delete failure message when the network is
            // up, a no-network message otherwise.
            if(Network.getNetworkMode()== Network.NetworkMode.NET_WORK_OK) {
                DelayedToast.showToastDelayed(RT.getString(R.string.userhome_delphoto_failure));
            }else {
                DelayedToast.showToastDelayed(RT.getString(R.string.network_no_avaliable));
            }

        }

    };

}
