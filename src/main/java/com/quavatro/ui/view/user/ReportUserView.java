/*
 * Shows a page where the user ticks one or more fixed report reasons about another user and
 * submits them. onInit reads the target user id from the page parameter, fills the list with five
 * reason beans, and wires up the back button, the list and the submit cell. Tapping a row toggles
 * that bean's checked flag, and the submit cell is enabled only while at least one bean is
 * checked. Submitting joins the checked reasons into one string and posts it with the target id
 * through HttpClient2. reportListener then shows a loading dialog, followed by either an error
 * toast or a success tip whose confirm button leaves the page.
 */
package com.quavatro.ui.view.user;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.http.BaseCallback;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.DialogHelper;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.dialog.LoadingDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.view.user.bean.ReportReasonBean;
import com.quavatro.ui.view.user.cell.ReportReasonCell;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportUserView extends SwipeNavPage implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Holds the reason beans shown in the list; its items are the only place the checked state
     * lives, and both onClick and onItemClick read it from here.
     */
    private ReflectCellAdapter<ReportReasonBean> reasonAdapter;
    /**
     * Id of the reported user, parsed from the page parameter in onInit; it stays 0 when that
     * parameter's text is empty.
     */
    private int userId;
    private ImageButton backButton;
    private TextView titleView;
    private NextStepCell nextStepCell;

    /**
     * Callback for the report request; the loading dialog created in onStart is kept in a field of
     * the callback itself so onError and onJson can dismiss it.
     */
    private BaseCallback reportListener = new BaseCallback() {
        private LoadingDialog loadingDialog = null;

        @Override
        public final void onStart() {
            loadingDialog = new LoadingDialog(
                    getContext());
            loadingDialog.show();
        };

        @Override
        public void onError(int errcode, String errmsg, int requestId) {
            DLOG.d();
            CommonUtil.dismissDialog(loadingDialog);
            // Prefers the app's own message for the error code and falls back to the server's
            // errmsg when the mapped text is empty.
            String err = AppHelper.getErrorMessage(errcode);
            err = TextUtils.isEmpty(err)?errmsg:err;
            DelayedToast.showToastDelayed(err);
        }

        @Override
        public void onJson(JSONObject json, int errcode) {
            DLOG.d();
            CommonUtil.dismissDialog(loadingDialog);
            DialogHelper.showOneButtonTipWithListener(
                    getContext(),
                    RT.getString(R.string.userhome_report_success_tip),
                    new TipDialogOneButton.OnConfirmListener() {

                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            // After the tip closes, waits 300 ms and then leaves the page through
                            // the activity's back handling; getContext() must be a BaseActivity
                            // for the cast to hold.
                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    ((BaseActivity) getContext())
                                            .onBackPressed();
                                }
                            }, 300);
                        }
                    });
        }
    };
    
    public ReportUserView(Context context) {
        super(context);
    }
    
    
    @Override
    public void onInit() {
        super.onInit();
        // The parameter's data is read as decimal text; non-numeric text makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(getViewParam().data.toString())) {
            userId = Integer.parseInt(String.valueOf(getViewParam().data));
        }
        
        inflateLayout(R.layout.user_report);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(RT.getString(R.string.userhome_report));

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        reasonAdapter = new ReflectCellAdapter<ReportReasonBean>(
                ReportReasonCell.class);
        listView.setAdapter(reasonAdapter);
        // Items are set after the adapter is attached to the list, so the five reasons appear in
        // the order buildReportReasons creates them.
        reasonAdapter.setItems(buildReportReasons());

        nextStepCell = (NextStepCell) findViewById(R.id.oper);
        // Submit starts disabled because no reason is checked yet; onItemClick turns it on once a
        // row is ticked.
        setSubmitEnabled(false);
        nextStepCell.setText(RT.getString(R.string.userhome_report));
        nextStepCell.clearIcon();
        nextStepCell.setOnClickListener(this);

        buildReportReasons();
    }
    
    /**
     * Builds five unchecked beans from localized strings in a fixed order, which is also the order
     * their texts appear in the submitted content.
     */
    private static ArrayList<ReportReasonBean> buildReportReasons(){
        ArrayList<ReportReasonBean> beans = new ArrayList<ReportReasonBean>();
        ReportReasonBean bean1 = new ReportReasonBean();
        bean1.reason = RT.getString(R.string.userhome_reportreason_salacity);
        beans.add(bean1);
        
        ReportReasonBean bean2 = new ReportReasonBean();
        bean2.reason = RT.getString(R.string.userhome_reportreason_ad);
        beans.add(bean2);
        
        ReportReasonBean bean3 = new ReportReasonBean();
        bean3.reason = RT.getString(R.string.userhome_reportreason_cheat);
        beans.add(bean3);
        
        ReportReasonBean bean4 = new ReportReasonBean();
        bean4.reason = RT.getString(R.string.userhome_reportreason_insult);
        beans.add(bean4);
        
        ReportReasonBean bean5 = new ReportReasonBean();
        bean5.reason = RT.getString(R.string.userhome_reportreason_politics);
        beans.add(bean5);
        
        return beans;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) getContext()).onBackPressed();
                break;
            case R.id.oper:
                // Joins the checked reasons in list order, each followed by ';'. For example, if
                // the first and third rows are checked with texts A and C, the content becomes
                // "A;C;". With nothing checked it stays empty, but the submit cell is disabled in
                // that state.
                String reason = "";
                ArrayList<ReportReasonBean> reasons = (ArrayList<ReportReasonBean>) reasonAdapter
                        .getItems();
                for (ReportReasonBean bean : reasons) {
                    reason = bean.checked ? reason + bean.reason + ";" : reason;
                }

                // The request carries the target id as dest_uid, the joined reasons as content and
                // an empty link; the JSON text is passed through StringUtil.encode before posting
                // with reportListener.
                Params params = new Params();
                params.put("dest_uid", userId);
                params.put("content", reason);
                params.put("link", "");
                String message = "reportUser:param:" + params.toJsonString();
                DLOG.d();
                // 2015 is the request id of the report call
                HttpClient2.getInstance().postLongconn(2015, null,
                        StringUtil.encode(params.toJsonString()), reportListener, 0, true);
                break;
        }

    }
    
    /**
     * Enables or disables the submit cell and switches its background between the red active color
     * and the plain cell background, so the state is visible.
     */
    private void setSubmitEnabled(boolean enable){
        nextStepCell.setEnabled(enable);
        nextStepCell.setBackgroundColor(getResources().getColor(
                enable?R.color.global_dmred:R.color.global_cell_background));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Toggles the tapped bean in place, then redraws the list so its cell shows or hides the
        // check icon.
        reasonAdapter.getItem(position).checked =
                !reasonAdapter.getItem(position).checked;
        reasonAdapter.notifyDataSetChanged();
        // Submit is enabled as soon as any bean is checked; the loop stops at the first one it
        // finds.
        boolean enable = false;
        ArrayList<ReportReasonBean> beans = (ArrayList<ReportReasonBean>) reasonAdapter.getItems();
        for (ReportReasonBean bean : beans) {
            if (bean.checked) {
                enable = true;
                break;
            }
        }
        setSubmitEnabled(enable);
    }
}
