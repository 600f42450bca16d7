/*
 * Shows the room's selectable song list fetched from the server, with a read-only edit box that
 * opens AccoSearchView when tapped. enter requests list 6005 for the current room key only while
 * shown is false, and the parsed result replaces both the adapter items and SingOrderManager's
 * shared accoList.
 */
package com.quavatro.ui.view.acco;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.feature.SingOrderManager;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.nav.Navigator;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.parse.accompany.AccompanyListParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.Params;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.acco.cell.AccoCell;
import com.quavatro.ui.widget.DMEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 点歌列表，点击输入框进入搜索
 */
public class AccoLiveView extends NavPage implements View.OnClickListener {

    private ListView listView;

    private ReflectCellAdapter<AccoModel> accoAdapter;

    /**
     * Starts as an empty list so the adapter has items before the first response; a response
     * replaces it rather than filling it.
     */
    private List<AccoModel> accoList = null;

    private DMEditText editText;

    public AccoLiveView(Context context) {
        super(context);
        inflateLayout(R.layout.acco_live);
        this.initPage(this);

        this.listView = (ListView) findViewById(R.id.list);
        this.editText = (DMEditText) findViewById(R.id.edit);

        this.editText.setFocusable(false);
        this.editText.setOnClickListener(this);

        this.accoList = new ArrayList<AccoModel>();
        this.accoAdapter = new ReflectCellAdapter<>(AccoCell.class);
        this.accoAdapter.setItems(this.accoList);
        this.listView.setAdapter(this.accoAdapter);
    }

    /**
     * Parses with AccompanyListParser; onStart shows the page's loading state and success hides
     * it.
     */
    private ParsedCallback<List<AccoModel>> accoListCallback = new ParsedCallback<List<AccoModel>>(new AccompanyListParser()) {

        @Override
        public final void onStart() {
            pageController.showLoading();
        }

        @Override
        public final void onSuccess(List<AccoModel> result, int statusCode) {
            pageController.hideLoading();

            // The same result list is handed to SingOrderManager, so code reading its accoList
            // sees exactly what this page shows.
            SingOrderManager.getInstance().accoList = result;

            accoList = result;
            accoAdapter.setItems(accoList);
        }

        @Override
        public final void onError(int errorCode, String errorMsg, int statusCode) {
            // Error code -1 leaves the loading indicator up; every other code hides it, and no
            // error state or retry is shown.
            if (errorCode != -1) {
                pageController.hideLoading();
            }
        }
    };

    @Override
    public final void enter() {
        // Checking shown keeps re-entering the page from fetching again; area carries
        // RoomManager's roomKey.
        if (!this.shown) {
            Params params = new Params();
            params.put("area", RoomManager.getInstance().roomKey);
            HttpClient2.getInstance().get(6005, params.toString(), accoListCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                Navigator.openActivity(getContext(), AccoSearchView.class);
                break;
        }
    }
}
