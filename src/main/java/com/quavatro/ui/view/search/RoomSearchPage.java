/*
 * Lists rooms that match a search keyword. Keywords arrive as dispatcher messages under id 50060,
 * and each one starts a new first-page search. Without a keyword, enter shows results already
 * passed in the view parameter. searchCallback fills the adapter from the reply. The offset field
 * tells whether a reply is a first page, which replaces the list, or a later page, which is
 * appended.
 */
package com.quavatro.ui.view.search;

import android.content.Context;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.search.SearchApi;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.search.RoomSearchParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.search.SearchModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.search.cell.SearchRoomCell;

import java.util.ArrayList;
import java.util.List;

// 直播间搜索结果
public class RoomSearchPage extends NavPage {

    private ListView listView;
    private List<RoomModel> rooms;
    private ReflectCellAdapter<RoomModel> adapter;

    private String keyword;
    /**
     * Number of rooms loaded so far. Zero marks the first page, which decides whether loading and
     * empty states appear and whether the list is replaced.
     */
    private int offset = 0;


    public RoomSearchPage(Context context) {
        super(context);

        this.inflateLayout(R.layout.common_list);
        this.listView = (ListView) this.findViewById(R.id.list);

        this.rooms = new ArrayList<RoomModel>();
        this.adapter = new ReflectCellAdapter<RoomModel>(SearchRoomCell.class);
        adapter.setItems(rooms);
        this.listView.setAdapter(adapter);

        this.initPage(this);

        // Payloads sent under this id reach eventListener, which turns them into keywords.
        MessageDispatcher.getInstance().register(50060, this.eventListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching unregisters every listener for this id, so the page registers again on each
        // attach.
        MessageDispatcher.getInstance().register(50060, this.eventListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.getInstance().unregisterAll(50060);
        super.onDetachedFromWindow();
    }

    MessageCallback eventListener = new MessageCallback() {
        @Override
        public void onMessage(int id, int windowId, int windowZone, Object obj) {
            // A non-null payload becomes the keyword through toString and starts a fresh search. A
            // null payload is ignored.
            if (obj != null) {
                RoomSearchPage.this.keyword = obj.toString();
                search();
            }
        }
    };


    @Override
    public final void enter() {
        // A keyword already received takes priority. Otherwise the results passed in the view
        // parameter are shown without a request.
        if (StringUtil.isNotEmpty(keyword)) {
            this.search();
        } else {
            SearchModel<RoomModel> searchModel = (SearchModel<RoomModel>) this.getViewParam().data;
            if (searchModel != null) {
                rooms = searchModel.list;
                adapter.setItems(rooms);
                adapter.notifyDataSetChanged();
                // Null or empty passed results show the no-content state with a refresh option.
                if (rooms == null || rooms.size() == 0) {
                    pageController.showNoContentRefresh();
                }
            }
        }
    }


    private void search() {
        DLOG.log();

        // Resetting the offset makes the callback treat the reply as a first page.
        offset = 0;
        SearchApi.instance.searchRooms(keyword, offset, searchCallback);
    }

    /*************************************************
     * 内部类
     *************************************************/
    ParsedCallback<SearchModel<RoomModel>> searchCallback = new ParsedCallback<SearchModel<RoomModel>>(new RoomSearchParser()) {
        @Override
        public void onStart() {
            // The loading indicator appears only for the first page.
            if (offset == 0) {
                pageController.showLoading();
            }
        }

        @Override
        public void onError(int code, String errmsg, int extCode) {
            // Code -1 returns at once, leaving the loading state and the list untouched.
            if (code == -1) {
                return;
            }

            DLOG.log();

            pageController.hideLoading();
            // On the first page an error clears the list and shows the no-content state. Later
            // pages keep what is already shown.
            if (offset == 0) {
                adapter.setItems(null);
                pageController.showNoContentRefresh();
            }
        }

        @Override
        public void onSuccess(SearchModel<RoomModel> result, int code) {
            DLOG.log();
            pageController.hideLoading();
            if (result != null && result.list != null && result.list.size() != 0) {
                // The first page swaps in a new list, which drops earlier results. The offset then
                // grows by the page size, so 20 rooms on the first page set it to 20.
                if (offset == 0) {
                    rooms = new ArrayList<RoomModel>();
                    adapter.setItems(rooms);
                }

                offset += result.list.size();
                rooms.addAll(result.list);
                adapter.notifyDataSetChanged();
            } else {
                // A null or empty reply on the first page clears the list and shows the no-result
                // state. On later pages it changes nothing.
                if (offset == 0) {
                    adapter.setItems(null);
                    pageController.showStateWithNetworkCheck(10, RT.getString(R.string.search_tip_no_result));
                }

            }
        };
    };
}
