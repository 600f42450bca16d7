/*
 * Search screen for songs: typing or pressing search runs a paged query through SearchApi, and
 * scrolling to the end loads the next page into the same list. On enter or when the box is
 * cleared, saved search history is shown in a separate list instead, and tapping an entry searches
 * it. Type 3006 messages naming a song in the results start a main-thread loop that redraws every
 * 1.5 s while downloads run. The loading flag, loadedCount, totalCount and searchKeyword are
 * shared by search, the scroll listener and both callbacks.
 */
package com.quavatro.ui.view.acco;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.feature.LoadingView;
import com.quavatro.core.feature.SearchHistory;
import com.quavatro.core.feature.TrackDownloadManager;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.search.SearchApi;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.parse.accompany.AccompanyPageParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.cell.GetMoreCell;
import com.quavatro.ui.cell.SearchHistoryCell;
import com.quavatro.ui.view.acco.cell.AccoCell;
import com.quavatro.ui.widget.DMEditText;

import java.util.ArrayList;
import java.util.List;

public class AccoSearchView extends SwipeNavPage implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private View container;
    private ListView listView;
    private ListView historyListView;
    private Button searchButton;
    private DMEditText searchEdit;
    private ImageView clearButton;
    private ImageView backButton;
    private SearchHistory historyStore;

    /**
     * Cleared and refilled in place for each search, so the adapter keeps the same list object.
     */
    private List<AccoModel> accoList = null;
    private ReflectCellAdapter<AccoModel> accoAdapter;
    private ReflectCellAdapter<String> historyAdapter;
    private GetMoreCell footerCell;

    private String searchKeyword = null;
    private final int pageSize = 30;
    /**
     * loadedCount counts results appended so far and is passed as the next request's offset;
     * totalCount is taken from result.k, and more pages are asked for only while it exceeds
     * loadedCount.
     */
    private int loadedCount = 0;
    private int totalCount = -1;
    /**
     * True while a request runs; search and the scroll listener both refuse to start another, and
     * each callback's success and error clear it.
     */
    private boolean loading = false;

    private final int refreshMessage = 1000;

    public AccoSearchView(Context context) {
        super(context);
        inflateLayout(R.layout.acco_search);

        this.container = findViewById(R.id.container);
        this.listView = (ListView) findViewById(R.id.list);
        this.historyListView = (ListView) findViewById(R.id.list_history);
        this.searchButton = (Button) findViewById(R.id.search);
        this.searchEdit = (DMEditText) findViewById(R.id.edit);
        this.clearButton = (ImageView) findViewById(R.id.del);
        this.backButton = (ImageButton) findViewById(R.id.back);

        this.initPage((ViewGroup) this.container);

        this.backButton.setOnClickListener(this);

        this.clearButton.setVisibility(View.GONE);
        this.clearButton.setOnClickListener(this);

        this.searchButton.setOnClickListener(this);

        this.searchEdit.addTextChangedListener(this);

        this.historyListView.setOnItemClickListener(this);

        // History is stored by SearchHistory under the key acc.search.history.
        this.historyStore = new SearchHistory("acc.search.history");
        this.accoList = new ArrayList<AccoModel>();
        this.accoAdapter = new ReflectCellAdapter<>(AccoCell.class);
        this.accoAdapter.setItems(this.accoList);
        this.listView.setAdapter(this.accoAdapter);

        this.listView.setOnScrollListener(this);
        this.footerCell = new GetMoreCell(this.getContext());
        this.footerCell.hideAll();
        // The footer shows a title or a loading state; it counts as the list's last position,
        // which the end check in onScrollStateChanged compares against.
        this.listView.addFooterView(this.footerCell);

        this.historyAdapter = new ReflectCellAdapter<>(SearchHistoryCell.class);
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Time of the last editor action; an action within 1000 ms of the previous one is
            // swallowed, and the time still moves, e.g. actions at 0, 600 and 1500 ms click only
            // once because 1500 - 600 is 900.
            long lastActionTime = 0;

            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (System.currentTimeMillis() - lastActionTime > 1000) {
                    searchButton.performClick();
                }
                lastActionTime = System.currentTimeMillis();
                return true;
            }
        });

        // ui, keyboard
        this.searchEdit.requestFocus();
        // The keyboard is shown 100 ms after the focus request, through the shared UiThread
        // handler.
        UiThread.handler.postDelayed(new Runnable() {
            public void run() {
                CommonUtil.showKeyboard(getContext(), searchEdit);
            }
        }, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending refresh stops the loop with the view; the listener registered in
        // onShow is dropped too.
        this.handler.removeMessages(this.refreshMessage, null);
        MessageDispatcher.getInstance().unregister(3006, this.accoListener);
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // Registered on each show and dropped on pause, so result updates arrive only while the
        // page is visible.
        MessageDispatcher.getInstance().register(3006, accoListener);
    }

    @Override
    public final void onPause() {
        super.onPause();
        MessageDispatcher.getInstance().unregister(3006, accoListener);
    }

    @Override
    public final void enter() {
        DLOG.a();
        this.showSearchHistory();
        super.enter();
    }

    /**
     * Show history.
     */
    private void showSearchHistory() {
        // Missing or empty history leaves the current list visible unchanged.
        final ArrayList<String> history = this.historyStore.loadHistory();
        if (history == null || history.size() <= 0) {
            return;
        }

        this.historyListView.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);
        // The adapter is attached on first use only.
        if (this.historyListView.getAdapter() == null) {
            this.historyListView.setAdapter(this.historyAdapter);
            this.historyAdapter.setItems(history);
        } else {
            this.historyAdapter.setItems(history);
            this.historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Search by the keyword typed in the text field.
     * Starts from the first page.
     */
    private void search(final boolean autoInput) {
        final String keyword = this.searchEdit.getText().toString();
        DLOG.a();

        // A running request wins; the new text is ignored, not queued.
        if (this.loading) {
            return;
        }

        // The results list is shown before the empty check, so an empty keyword still hides the
        // history.
        this.historyListView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);

        if (StringUtil.isEmpty(keyword)) {
            return;
        }

        // Typed input, autoInput true, keeps focus so the user can go on typing; explicit searches
        // drop it.
        if (autoInput == false) {
            this.searchEdit.clearFocus();
        }

        // Setting the adapter again and selecting 0 brings the list back to the top for the new
        // query.
        this.listView.setAdapter(this.accoAdapter);
        this.listView.setSelection(0);

        // The trimmed keyword is stored in history and used for paging; the raw text only feeds
        // the empty check.
        this.searchKeyword = keyword.trim();
        this.historyStore.addHistory(this.searchKeyword);

        // Paging restarts from offset 0, and totalCount 0 blocks load-more until the first page
        // arrives.
        this.loadedCount = 0;
        this.totalCount = 0;

        if (this.accoList != null) {
            this.accoList.clear();
        }

        this.loading = true;
        SearchApi.instance.searchAccounts(this.searchKeyword, this.loadedCount, this.searchCallback);
        DLOG.a();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BaseActivity) this.getContext()).onBackPressed();
                break;
            // Clearing the text fires afterTextChanged with an empty string, which hides both
            // buttons without searching.
            case R.id.del:
                searchEdit.setText("");
                v.setVisibility(GONE);
                this.showSearchHistory();
                break;
            case R.id.search:
                // search sets searchKeyword again from the box unless the box is empty or a
                // request is running, in which case it stays empty.
                searchKeyword = "";
                this.search(false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // setText fires afterTextChanged, which starts search(true) first; the search(false) after
        // it then finds loading set and returns.
        final String keyword = String.valueOf(adapterView.getItemAtPosition(position));
        if (StringUtil.isNotEmpty(keyword)) {
            this.searchEdit.setText(keyword);
            this.search(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Any exception from the touch check is ignored, so interception always falls through
            // to the base class.
            if (CommonUtil.isTouchInView(ev, this.searchEdit)) {
                CommonUtil.hideKeyboard(getContext(), this.searchEdit);
            }
        } catch (Exception e) {
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Unlike the list page, this loop does not check whether the page is showing; it ends when
     * hasDownloads is false or onDetachedFromWindow removes the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case refreshMessage:
                    accoAdapter.notifyDataSetChanged();
                    // keep refreshing every 1500ms while downloads are running
                    if (TrackDownloadManager.getInstance().hasDownloads()) {
                        final Message message = handler.obtainMessage(refreshMessage, null);
                        handler.removeMessages(refreshMessage, null);
                        handler.sendMessageDelayed(message, 1500);
                        if (accoAdapter != null) {
                            DLOG.a();
                            accoAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public void afterTextChanged(Editable e) {
        // Each non-empty edit runs search(true), so results follow the typing; edits during a
        // running request are dropped by search's loading check.
        if (StringUtil.isEmpty(e.toString())) {
            this.searchButton.setVisibility(View.GONE);
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.searchButton.setVisibility(View.VISIBLE);
            this.clearButton.setVisibility(View.VISIBLE);
            this.search(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int cou) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemSize) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load more only when scrolling stops with the last position, the footer, in view, a
        // keyword set, a first page loaded, more remaining and no request running; e.g. totalCount
        // 75 with 30 loaded asks from offset 30.
        if (scrollState == SCROLL_STATE_IDLE) {
            int lastVisibleItem = view.getLastVisiblePosition();

            if (lastVisibleItem == view.getCount() - 1 && StringUtil.isNotEmpty(this.searchKeyword) && this.loadedCount > 0 && this.totalCount > this.loadedCount && this.loading == false) {
                this.loading = true;
                SearchApi.instance.searchAccounts(this.searchKeyword, this.loadedCount, this.loadMoreCallback);
            }
        }
    }

    ParsedCallback<GenericsModel<Integer, AccoModel>> searchCallback = new ParsedCallback<GenericsModel<Integer, AccoModel>>(new AccompanyPageParser()) {
        @Override
        public final void onStart() {
            pageController.showLoading();
            footerCell.hideAll();
        }

        @Override
        public final void onSuccess(GenericsModel<Integer, AccoModel> result, int statusCode) {
            loading = false;
            pageController.hideLoading();

            DLOG.a();
            // A null result or a zero result.k leaves both counters at 0, so load-more stays off.
            if (result == null || result.k.intValue() == 0) {
                return;
            }

            DLOG.a();
            // The first page sets loadedCount rather than adding to it.
            loadedCount = result.list.size();
            totalCount = result.k.intValue();

            accoList.addAll(result.list);
            accoAdapter.notifyDataSetChanged();

            // The footer title appears only while more results remain.
            if (totalCount > loadedCount) {
                footerCell.showTitle();
            }
        }

        @Override
        public final void onError(int errorCode, String errorMsg, int statusCode) {
            loading = false;

            // Codes other than -1 clear the keyword, which blocks load-more until the next search,
            // and hide loading; -1 leaves the indicator as is.
            if (errorCode != -1) {
                searchKeyword = "";
                DLOG.a();
                pageController.hideLoading();
            }
        }
    };

    ParsedCallback<GenericsModel<Integer, AccoModel>> loadMoreCallback = new ParsedCallback<GenericsModel<Integer, AccoModel>>(new AccompanyPageParser()) {
        @Override
        public final void onStart() {
            footerCell.showLoading();
        }

        @Override
        public final void onSuccess(GenericsModel<Integer, AccoModel> result, int statusCode) {
            loading = false;
            pageController.hideLoading();

            DLOG.a();

            // If a new search has reset loadedCount to 0, this page is dropped and the footer
            // hidden.
            if (loadedCount == 0) {
                footerCell.hideAll();
                return;
            }
            if (result == null || result.k.intValue() == 0) {
                return;
            }

            DLOG.a();
            // Later pages add up: 30 + 30 gives 60 of 75 and keeps the footer title, then 60 + 15
            // gives 75 and hides it.
            loadedCount += result.list.size();
            totalCount = result.k.intValue();

            accoList.addAll(result.list);
            accoAdapter.notifyDataSetChanged();

            if (totalCount <= loadedCount) {
                footerCell.hideAll();
            } else {
                footerCell.showTitle();
            }
        }

        @Override
        public final void onError(int errorCode, String errorMsg, int statusCode) {
            loading = false;
            // Same keyword rule as searchCallback; the footer is left as it was.
            if (errorCode != -1) {
                searchKeyword = "";
                DLOG.a();
            }
        }
    };

    MessageCallback accoListener = new MessageCallback() {
        @Override
        public final void onMessage(int msg, int arg1, int arg2, Object arg3) {
            // A message without an AccoModel only shows the no-content refresh state when the
            // results are empty.
            if (accoList == null || arg3 == null || !(arg3 instanceof AccoModel)) {
                if (accoList == null || accoList.size() == 0) {
                    pageController.showNoContentRefresh();
                }
                return;
            }
            DLOG.a();
            boolean found = false;    //是否有歌情发生变化
            final int total = accoList.size();
            final int id = ((AccoModel) arg3).id;
            // Linear scan by id; the loop stops at the first match.
            for (int i = 0; i < total; ++i) {
                if (accoList.get(i).id == id) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // The loop starts after 1 s only when downloads are running, and the immediate
                // redraw shows the change without waiting for it.
                if (TrackDownloadManager.getInstance().hasDownloads()) {
                    final Message message = handler.obtainMessage(refreshMessage, null);
                    handler.removeMessages(refreshMessage, null);
                    handler.sendMessageDelayed(message, 1000);
                    if (accoAdapter != null) {
                        DLOG.a();
                        accoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    LoadingView.BalanceListener networkListener = new LoadingView.BalanceListener() {
        @Override
        public final void onRetry() {
            // The keyword is cleared before searching again from the box, as the search button
            // does.
            searchKeyword = "";
            AccoSearchView.this.search(false);
        }
    };

}
