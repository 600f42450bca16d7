/*
 * Runs the settings screen: onInit wires each row to onClick and hides the message-alert and
 * blacklist rows and their divider lines when no user is logged in. It then loads the saved area
 * icon and registers eventListener for message 2076, so that each such message reloads the icon.
 * onDetachedFromWindow unregisters that same listener. Clicks are routed by view id to page
 * navigation, a cache-clear confirmation dialog or the market page.
 */
package com.quavatro.ui.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.AreaCatalog;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.area.AreaModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.ui.dialog.TipDialog;

public class UserSettingView extends SwipeNavPage implements View.OnClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private View msgAlertView;      //消息提醒按钮
    private View blackListView;     //黑名单
    private View clearCacheView;    //清理缓存
    private View multiLanguagesView;//多语言切换
    private ImageView languageIconView; //语言图标
    private View praiseView;        //去评价
    private View aboutView;         //关于我们

    public UserSettingView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.inflateLayout(R.layout.user_setting);
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.userhome_setting));

        this.msgAlertView = findViewById(R.id.msg_alert);
        msgAlertView.setOnClickListener(this);

        this.blackListView = findViewById(R.id.black_list);
        blackListView.setOnClickListener(this);

        this.clearCacheView = findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);

        this.multiLanguagesView = findViewById(R.id.multi_languages);
        multiLanguagesView.setOnClickListener(this);
        this.languageIconView = (ImageView)findViewById(R.id.img_language_type);
        // The icon view is hidden here, and nothing in this class makes it visible again, so
        // loadAreaIcon only swaps its bitmap.
        languageIconView.setVisibility(GONE);

        this.praiseView = findViewById(R.id.praise_quavatro);
        praiseView.setOnClickListener(this);

        this.aboutView = findViewById(R.id.about_quavatro);
        aboutView.setOnClickListener(this);

        //根据登录状态相应显隐
        boolean isLogin = AccountManager.getInstance().isLoggedIn();
        msgAlertView.setVisibility(isLogin ? VISIBLE : GONE);
        findViewById(R.id.line_msg_alert).setVisibility(isLogin ? VISIBLE : GONE);
        blackListView.setVisibility(isLogin ? VISIBLE : GONE);
        findViewById(R.id.line_black_list).setVisibility(isLogin ? VISIBLE : GONE);

        loadAreaIcon();

        //接受更改语言事件
        MessageDispatcher.getInstance().register(2076, eventListener);
    }


    private MessageCallback eventListener = new MessageCallback() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object message) {
            DLOG.a();
            loadAreaIcon();
        }
    };

    /**
     * Decodes the drawable resource id stored on AreaCatalog's savedArea. It runs on init and
     * again on each 2076 message.
     */
    private void loadAreaIcon(){
        AreaModel areaModel = AreaCatalog.getInstance().savedArea;
        Bitmap bitmap = BitmapFactory.decodeResource(RT.application.getResources(), areaModel.resource, null);
        languageIconView.setImageBitmap(bitmap);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity)getContext()).onBackPressed();
                break;
            // The blacklist row opens the user editor page.
            case R.id.black_list :
                Navigator.openUserEditor((BaseActivity)getContext());
                break;
            case R.id.msg_alert://消息提醒
                Navigator.openMsgAlert((BaseActivity)getContext());
                break;
            case R.id.clear_cache:
                // Confirm dismisses the dialog first and then starts the asynchronous cache clear;
                // cancel only dismisses.
                TipDialog dialog = new TipDialog(getContext());
                dialog.setTitle(RT.getString(R.string.usersetting_clear_cache));
                dialog.setContent(RT.getString(R.string.usersetting_clear_cache_tip));
                dialog.setListener(new TipDialog.OnTipActionListener() {
                    @Override
                    public void onConfirm(TipDialog dialog) {
                        dialog.dismiss();
                        AppHelper.clearCacheAsync(getContext());
                    }

                    @Override
                    public void onCancel(TipDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.multi_languages:
                DLOG.a();
                Navigator.openLanguage((BaseActivity)getContext());
                break;
            case R.id.praise_quavatro:
                DLOG.a();
                AppHelper.openMarket(getContext());
                break;
            case R.id.about_quavatro:
                DLOG.a();
                Navigator.openAbout((BaseActivity)getContext());
                break;
        }
    }




    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageDispatcher.getInstance().unregister(2076, eventListener);
    }
}
