/*
 * Builds the charge screen and runs its three loads, then turns taps on a charge amount into a
 * payment. onInit wires three adapter-backed grids and lists (pay methods, charge amounts and
 * share-for-charge events) and then calls loadChargeData. That sends three requests whose
 * callbacks (paymentInfoListener, chargeListListener and moneyListener) fill the amounts grid, the
 * event list and the balance text. The chosen pay method is kept only as the selected flag on the
 * PaymethodInfo items, and it is saved under "last_pay_meth_value". A broadcast receiver,
 * registered in onInit and removed in onDetachedFromWindow, forwards PayEco result fields to a
 * notify URL and toasts the reply.
 */
package com.quavatro.ui.view.charge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.feature.LoadingView;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.payment.PayApi;
import com.quavatro.core.logic.payment.alipay.AlipayPayment;
import com.quavatro.core.logic.payment.alipay.PayecoPayer;
import com.quavatro.core.logic.payment.alipay.UnionPayManager;
import com.quavatro.core.logic.payment.wechat.WechatChargeLauncher;
import com.quavatro.core.logic.relation.UserInfoLogic;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.parse.ResponseParser;
import com.quavatro.core.parse.charge.EventListParser;
import com.quavatro.core.parse.charge.PaymentListParser;
import com.quavatro.core.user.UserMoneyParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.config.ServerUrlConfig;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.data.model.user.UserMoneyModel;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.CacheUtil;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.charge.bean.PaymentInfo;
import com.quavatro.ui.view.charge.bean.PaymethodInfo;
import com.quavatro.ui.view.charge.bean.ShareChargeInfo;
import com.quavatro.ui.view.charge.cell.ChargeCell;
import com.quavatro.ui.view.charge.cell.ChargeEventCell;
import com.quavatro.ui.view.charge.cell.PaymethodCell;
import com.quavatro.ui.widget.GridViewShowAll;
import com.quavatro.ui.widget.ListViewShowAll;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值主界面
 */
public class ChargeView extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingView.BalanceListener {

    private TextView txtAccount;//账户信息
    private TextView txtBalance;//余额


    private GridViewShowAll gridViewPaymethods;//支付方式
    /**
     * Holds the pay-method items, and their selected flags are the selection state.
     * selectPayMethod rewrites those flags and findSelectedPayMethod reads them back.
     */
    private ReflectCellAdapter<PaymethodInfo> adapterPaymethods = null;//支付方式信息

    private TextView txtChargeNumsTip;//充值幅度提示
    private GridViewShowAll gridViewChargeNums;//充值幅度
    private ReflectCellAdapter<PaymentInfo> adapterChargeNums = null;//充值幅度信息

    private TextView txtShareChargeTip;//分享获取充值机会提示信息
    private ListViewShowAll listViewShareCharge;//分享获取充值信息
    private ReflectCellAdapter<ShareChargeInfo> adapterShareCharge = null;//分享获取充值信息
    /**
     * Registered at the end of onInit. It is set to null after unregistering, so a second detach
     * skips the unregister call.
     */
    private BroadcastReceiver mReceiver;

    //带返回按钮的标题栏
    private ImageButton backButton;
    private TextView titleView;
    private Button chargeBtn;

    public ChargeView(Context context) {
        super(context);
    }

    /**
     * The three payment helpers are built in onInit with the context cast to Activity, so this
     * page must be hosted by an Activity.
     */
    private AlipayPayment aliPayHelper;
    private WechatChargeLauncher wxPayHelper;
    private PayecoPayer unionPayHelper;//银联

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.user_charge);
        // Must run before loadChargeData, because paymentInfoListener drives pageController's
        // loading, default and empty states.
        initPageWithCallback((ViewGroup) findViewById(R.id.container), this);
        pageController.setLoadingBackground(getResources().getColor(R.color.global_background));

        aliPayHelper = new AlipayPayment((Activity) getContext());
        wxPayHelper = new WechatChargeLauncher((Activity) getContext());
        unionPayHelper = new PayecoPayer((Activity) getContext());

        this.backButton = (ImageButton) findViewById(R.id.back);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(RT.getString(R.string.charge_charge));

        this.chargeBtn = (Button) findViewById(R.id.rbtn);
        chargeBtn.setVisibility(View.VISIBLE);
        chargeBtn.setText(RT.getString(R.string.charge_custom_service));
        chargeBtn.setOnClickListener(this);

        //用户信息
        txtAccount = (TextView) findViewById(R.id.txt_charge_account);
        // The account line and txtBalance are set up only when a cached user exists. For example,
        // nick_name N and user_id 7 show as "N   (ID:7)".
        final UserModel account = AccountManager.getInstance().getCachedUser();
        if (account != null) {
            txtAccount.setText(account.nick_name + "   " + "(ID:" + account.user_id + ")");
            txtBalance = (TextView) findViewById(R.id.txt_charge_balance);
        }


        //支付方式
        gridViewPaymethods = (GridViewShowAll) findViewById(R.id.grid_paymethods);
        gridViewPaymethods.setOnItemClickListener(this);
        adapterPaymethods = new ReflectCellAdapter(PaymethodCell.class);
        gridViewPaymethods.setAdapter(adapterPaymethods);

        // Only "ali" and "wx" items are built here, with ali preselected. These ids are the keys
        // that selectPayMethod and onItemClick compare against.
        List<PaymethodInfo> paymethodInfos = new ArrayList<PaymethodInfo>();
        PaymethodInfo pmethod = null;
        pmethod = new PaymethodInfo();
        pmethod.id = "ali";
        pmethod.name = RT.getString(R.string.charge_paymethod_alipay);
        pmethod.selected = true;
        paymethodInfos.add(pmethod);
        pmethod = new PaymethodInfo();
        pmethod.id = "wx";
        pmethod.name = RT.getString(R.string.charge_paymethod_weixin);
        paymethodInfos.add(pmethod);
        adapterPaymethods.setItems(paymethodInfos);


        //充值幅度
        txtChargeNumsTip = (TextView) findViewById(R.id.txt_choose_chargeinfo_tip);
        gridViewChargeNums = (GridViewShowAll) findViewById(R.id.grid_chargenums);
        gridViewChargeNums.setOnItemClickListener(this);
        adapterChargeNums = new ReflectCellAdapter<PaymentInfo>(ChargeCell.class);
        gridViewChargeNums.setAdapter(adapterChargeNums);


        //分享获取充值
        txtShareChargeTip = (TextView) findViewById(R.id.txt_chargeevent_tip);
        listViewShareCharge = (ListViewShowAll) findViewById(R.id.listview_tasks);
        listViewShareCharge.setOnItemClickListener(this);
        adapterShareCharge = new ReflectCellAdapter<ShareChargeInfo>(ChargeEventCell.class);
        listViewShareCharge.setAdapter(adapterShareCharge);


        // Starts the remote loads before the receiver below is registered.
        this.loadChargeData();



        //银联支付结果广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!"com.merchant.demo.broadcast".equals(action)) {
                    String msg = "接收到广播，但与注册的名称不一致[" + action + "]";
                    DLOG.a();
                    return;
                }
                final Bundle extras = intent.getExtras();
                final String szRsp = extras.getString("upPay.Rsp");
                String msg = "接收到广播内容：" + szRsp;
                DLOG.a();

                // The HTTP post has to run off the main thread. A null result covers an unparsable
                // response string, any exception and any non-200 status.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        return postNotify();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (result == null) {
                            DLOG.a();
                            return;
                        }
                        String msg = "响应数据：" + result;
                        DLOG.a();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(result);
                            // Expects a JSON reply with a RetMsg field: {"RetMsg":"ok"} toasts
                            // "ok". Any other JSON object toasts the raw body, and a body that is
                            // not JSON is only logged.
                            if (obj.has("RetMsg")) {
                                Toast.makeText(getContext(), obj.getString("RetMsg"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), "返回数据有误:" + result, Toast.LENGTH_LONG).show();
                                String errorMsg = "返回数据有误:" + result;
                                DLOG.a();
                            }
                        } catch (JSONException e) {
                            DLOG.b();
                            e.printStackTrace();
                        }
                    }


                    // Flattens the top-level keys of the response JSON into form pairs. For
                    // example, {"a":"1","b":2} becomes the UTF-8 form body a=1&b=2, which is
                    // posted to payecoNotifyUrl. The body is returned only on HTTP 200.
                    private String postNotify() {
                        String nResult = null;
                        try {
                            JSONObject obj = new JSONObject(szRsp);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            Iterator<String> it = obj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                // getString also turns non-string values such as numbers into
                                // their text form.
                                String value = obj.getString(key);
                                params.add(new BasicNameValuePair(key, value));
                            }
                            DLOG.a();
                            UnionPayManager.getInstance();
                            // 将要发送的报文用UTF-8进行编码
                            HttpPost notifyPost = new HttpPost(ServerUrlConfig.payecoNotifyUrl);
                            notifyPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            DefaultHttpClient httpClient = new DefaultHttpClient();

                            HttpResponse response = httpClient.execute(notifyPost);
                            int statusCode = response.getStatusLine().getStatusCode();
                            if (statusCode == 200) {
                                nResult = (EntityUtils.toString(response.getEntity()));
                            } else {
                                String msg = "通讯发生异常，响应码[" + statusCode + "]";
                                DLOG.a();
                            }
                        } catch (JSONException e) {
                            DLOG.b();
                            e.printStackTrace();
                        } catch (Exception e) {
                            DLOG.b();
                            e.printStackTrace();
                        }

                        return nResult;
                    }
                }.execute();

                // Runs on the main thread right after execute, without waiting for the notify post
                // to finish.
                UnionPayManager.getInstance().handlePayResult(szRsp);
            }
        };

        IntentFilter filter = new IntentFilter();
        // The filter matches only this action with the DEFAULT category, the same action the
        // receiver checks first.
        filter.addAction("com.merchant.demo.broadcast");//只有持有相同的action的接受者才能接收此广播
        filter.addCategory("android.intent.category.DEFAULT");
        this.getContext().registerReceiver(mReceiver, filter);
    }


    //加载充值分享的数据
    private void loadChargeData() {
        // The event list request goes out first. selectPayMethod then restores the last saved
        // method, defaulting to "ali", which also sets the amount grid's visibility and saves the
        // value again.
        PayApi.getInstance().getEventInfo(PayApi.getPayArea(), chargeListListener);//获取活动信息列表
        //选中上次的支付方式，默认支付宝
        this.selectPayMethod(PreferenceStore.getInstance().getString("last_pay_meth_value", "ali"));

        PayApi.getInstance().getPaymentInfo(PayApi.getPayArea(), 0, paymentInfoListener);
        // Fills txtBalance through moneyListener.
        UserInfoLogic.getUserMoney(moneyListener);//获取用户余额
    }


    /**
     * 获取充值信息的回调
     */
    private BaseCallback paymentInfoListener = new BaseCallback() {
        @Override
        public void onStart() {
            // 显示加载信息
            pageController.showLoading();
            setChargeListVisible(true);
        }

        @Override
        public void onJson(JSONObject json, int method) {
            String msg = "paymentInfoListener:json:" + json;
            DLOG.a();
            pageController.hideLoading();
            if (json == null) {
                setChargeListVisible(false);
                pageController.showDefaultState();
                return;
            }

            showChargeInfo(json);
        }

        @Override
        public void onError(final int errcode, final String errmsg, final int method) {
            pageController.hideLoading();
            pageController.showDefaultState();
            String msg = "paymentInfoListener:onError:errcode:"+errcode+"errmsg:"+errmsg;
            DLOG.a();
        }

    };

    /*用动态布局展示payment*/
    public void showChargeInfo(JSONObject json) {

        //cache the current jsonobject
        CacheUtil.put("sdj_charge_pinfo_def", json.toString());

        List<PaymentInfo> paymentInfos = new PaymentListParser().parseList(json);
        setChargeListVisible(!CommonUtil.isListEmpty(paymentInfos));


        if(CommonUtil.isListEmpty(paymentInfos)){
            pageController.showState(3, RT.getString(R.string.charge_no_chargeinfo));
            return;
        }
        adapterChargeNums.setItems(paymentInfos);
        // postInvalidate asks for a redraw.
        gridViewChargeNums.postInvalidate();

    }

    //设置充值列表的显隐
    private void setChargeListVisible(boolean visible) {
        txtChargeNumsTip.setVisibility(visible ? VISIBLE : GONE);
        gridViewChargeNums.setVisibility(visible ? VISIBLE : GONE);
    }


    /**
     * 获取充值分享信息的回调
     */
    final class ChargeListListener extends ParsedCallback {
        public ChargeListListener(ResponseParser<ArrayList<ShareChargeInfo>> parser) {
            super(parser);
        }

        @Override
        public void onStart() {
            txtShareChargeTip.setVisibility(VISIBLE);
            listViewShareCharge.setVisibility(VISIBLE);
        }

        @Override
        public void onSuccess(Object genericsModel, int method) {
            // The cast relies on the EventListParser passed in at construction producing an
            // ArrayList of ShareChargeInfo.
            ArrayList<ShareChargeInfo> chargeList = (ArrayList<ShareChargeInfo>) genericsModel;
            String msg = "ShareToGetGoldcoinListener:onGenericsResponse:chargeList:" + chargeList;
            DLOG.a();

            adapterShareCharge.setItems(chargeList);
            // Clears the same cache entry that showChargeInfo fills, so what the entry holds
            // depends on which of the two replies arrives last.
            CacheUtil.put("sdj_charge_pinfo_def", "");
            txtShareChargeTip.setVisibility(CommonUtil.isListEmpty(chargeList) ? GONE : VISIBLE);
            listViewShareCharge.setVisibility(CommonUtil.isListEmpty(chargeList) ? GONE : VISIBLE);
        }

        @Override
        public void onError(final int errcode, final String errmsg, final int method) {
            txtShareChargeTip.setVisibility(GONE);
            listViewShareCharge.setVisibility(GONE);
            String msg = "ShareToGetGoldcoinListener:onError:errcode:"+errcode+":errmsg:"+errmsg;
            DLOG.a();
        }
    }

    private ChargeListListener chargeListListener = new ChargeListListener(new EventListParser());

    /**
     * 通知充值余额的回调
     */
    private ParsedCallback<UserMoneyModel> moneyListener = new ParsedCallback<UserMoneyModel>(new UserMoneyParser()) {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(UserMoneyModel moneyModel, int id) {
            String msg = "moneyListener:moneyModel:" + moneyModel;
            DLOG.a();
            if (moneyModel == null) {
                txtBalance.setText(String.valueOf(0));
                return;
            }

            txtBalance.setText(String.valueOf(moneyModel.own_gold));
        }

        @Override
        public void onError(final int errcode, final String errmsg, final int method) {
            txtBalance.setText(String.valueOf(0));
            String msg = "moneyListener:onError:errcode:"+errcode+"errmsg:"+errmsg;
            DLOG.a();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.grid_paymethods://支付方式
                PaymethodInfo selectedPmethod = adapterPaymethods.getItem(i);
                String methodMsg = "支付方式被点击:" + selectedPmethod.name + ":" + selectedPmethod.id;
                DLOG.a();

                String payId = selectedPmethod.id;
                // Any id that is not listed here leaves the current selection unchanged.
                if (payId.equals("ali")) {
                    DLOG.a();
                    selectPayMethod("ali");
                } else if (payId.equals("wx")) {
                    DLOG.a();
                    selectPayMethod("wx");
                } else if (payId.equals("cmccsms")) {
                    DLOG.a();
                    selectPayMethod("cmccsms");
                } else if (payId.equals("unionpay")) {
                    selectPayMethod("unionpay");
                }
                break;
            case R.id.grid_chargenums://充值信息
                final PaymentInfo selectedPinfo = adapterChargeNums.getItem(i);
                String infoMsg = "支付信息被点击:" + selectedPinfo;
                DLOG.a();
                // A null item at the tapped position shows the empty-data toast and starts no
                // payment.
                if (selectedPinfo == null) {
                    DelayedToast.showToastDelayed(RT.getString(R.string.charge_empty_data));
                    return;
                }
                // findSelectedPayMethod returns the first selected item, and the checks run in the
                // order ali, wx, unionpay. If no method is selected, or the selected one is
                // cmccsms, the toast asking for another method is shown instead.
                PaymethodInfo aliMethod = findSelectedPayMethod(adapterPaymethods.getItems());
                boolean isAliSelected = aliMethod != null ? aliMethod.id.equals("ali") : false;
                if (isAliSelected) {
                    aliPayHelper.startPayment(PayApi.getPayArea(), selectedPinfo);
                    return;
                }
                PaymethodInfo wxMethod = findSelectedPayMethod(adapterPaymethods.getItems());
                boolean isWxSelected = wxMethod != null ? wxMethod.id.equals("wx") : false;
                if (isWxSelected) {
                    wxPayHelper.payWithWechat(PayApi.getPayArea(), selectedPinfo);
                    return;
                }
                PaymethodInfo unionMethod = findSelectedPayMethod(adapterPaymethods.getItems());
                boolean isUnionSelected = unionMethod != null ? unionMethod.id.equals("unionpay") : false;
                if (isUnionSelected) {
                    unionPayHelper.payWithPayEco(PayApi.getPayArea(), selectedPinfo);
                    return;
                }

                DelayedToast.showToastDelayed(RT.getString(R.string.charge_choose_another_paymethod));
                break;
            case R.id.listview_tasks://分享充值的任务信息
                // A task row tap is only logged.
                ShareChargeInfo selectedReward = adapterShareCharge.getItem(i);
                String taskMsg = "充值任务被点击:" + selectedReward;
                DLOG.a();
                break;
        }

    }

    /*支付方式选择*/
    private void selectPayMethod(String paymethod) {
        // 刷新支付方式
        List<PaymethodInfo> items = adapterPaymethods.getItems();

        // With an empty list there is nothing to mark, but the visibility and save steps below
        // still run.
        if (!CommonUtil.isListEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                PaymethodInfo payMethod = items.get(i);
                payMethod.selected = payMethod.id.equals(paymethod);
            }
            adapterPaymethods.notifyDataSetChanged();
        }
        //只有在微信或支付宝或银联支付的时候才显示充值选择列表
        if ("wx".equalsIgnoreCase(paymethod) || "ali".equalsIgnoreCase(paymethod) || "unionpay".equalsIgnoreCase(paymethod)) {
            setChargeNumsVisible(true);
        } else if ("cmccsms".equalsIgnoreCase(paymethod)) {
            setChargeNumsVisible(false);
        }

        // apply() writes the choice so that loadChargeData can restore it on the next load.
        PreferenceStore.getInstance().putString("last_pay_meth_value", paymethod);
        PreferenceStore.getInstance().apply();
    }


    //显隐充值幅度列表
    private void setChargeNumsVisible(boolean visible) {
        txtChargeNumsTip.setVisibility(visible ? VISIBLE : GONE);
        gridViewChargeNums.setVisibility(visible ? VISIBLE : GONE);
    }

    //找到当前选中的支付方式
    private static PaymethodInfo findSelectedPayMethod(List<PaymethodInfo> paymethods) {
        for (PaymethodInfo paymethodInfo : paymethods) {
            if (paymethodInfo.selected) {
                return paymethodInfo;
            }
        }
        return null;
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();

        //清空充值信息的缓存数据
        CacheUtil.put("sdj_charge_pinfo_def", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity)getContext()).onBackPressed();
                break;
            // Builds a fixed UserModel, wraps it as a peer of type 2 and opens a chat with it.
            case R.id.rbtn://美播充值客服
                UserModel user = new UserModel();
                user.id = 368203076;
                user.nick_name = RT.getString(R.string.charge_quavatro_charge_customservice);
                user.portrait = "/dmimg15/M00/00/1C/wKgy81TdYueIfBq2AABVI4mdg2MAAAwZgCfvxEAAFU7166.jpg";
                PeerModel peer = new PeerModel();
                peer.user = user;
                peer.peerType = 2;
                Navigator.openChat((BaseActivity) getContext(), peer);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }

    @Override
    public void onRetry() {
        this.loadChargeData();
    }
}
