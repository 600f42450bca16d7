/*
 * Shows the room's queue of SequenceModel items as a list page with an empty-state tip.
 * refreshSequence asks RoomController for the queue, passing the last seen sequenceId.
 * sequenceCallback ignores a response whose id is unchanged; otherwise it replaces the list,
 * updates tab 2's title and the empty view, and refreshes the adapter while restoring the scroll
 * position. Four dispatcher listeners registered in the constructor trigger delayed refreshes or
 * redraws. requesting and lastRequestTime throttle requests.
 */
package com.quavatro.ui.view.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.feature.RoomManager;
import com.quavatro.core.b.callback.ParsedResultHandler;
import com.quavatro.core.logic.room.RoomController;
import com.quavatro.core.nav.NavPage;
import com.quavatro.core.parser.SequenceParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.GenericsModel;
import com.quavatro.data.model.room.RoomModel;
import com.quavatro.data.model.room.SequenceModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.UiThread;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.cell.SequenceCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列{@link SequenceModel} UI
 */
public class SequenceView extends NavPage {

	ListView sequenceList;
	View emptyView;
	TextView emptyTipView;
	
	/**
	 * Marker value for scrollIndex: refreshListener sets it when no adapter exists yet, and the
	 * next accepted response then scrolls to the end of the list.
	 */
	private final int defaultIndex = -10;
	
	// 任务队列
	List<SequenceModel> sequences;
	
	// cell adapter
	ReflectCellAdapter<SequenceModel> adapter;

	/**
	 * 最新队列的索引
	 */
	int scrollIndex = 0;

	/**
	 * 队列id
	 */
	int sequenceId = 0;
	
	/**
	 * 锁时间
	 */
	private long lastRequestTime = System.currentTimeMillis() - 2000;
	
	/**
	 * 锁时间是否已解锁
	 */
	boolean requesting = false;
	
	/**
	 * The views and the list are set up before the listeners are registered, since every listener
	 * uses them.
	 */
	public SequenceView(Context context) {
		super(context);

		inflateLayout(R.layout.room_sequence);
		sequenceList = (ListView) findViewById(R.id.list);
		emptyView = findViewById(R.id.noContentNotImage);
		emptyTipView = (TextView) findViewById(R.id.noContentNotImageTIP);
		scrollIndex = 0;
		sequences = new ArrayList<SequenceModel>();

	    // sequence count changed / sequence refresh request
	    MessageDispatcher.getInstance().register(30131, sequenceListener);
	    MessageDispatcher.getInstance().register(30132, sequenceRefreshListener);

	    // delayed reload / adapter refresh
	    MessageDispatcher.getInstance().register(5003, refreshListener);
	    MessageDispatcher.getInstance().register(3027, adapterRefreshListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Each registration made in the constructor is removed here with its matching listener.
		super.onDetachedFromWindow();
		
		// stop ui flush
		MessageDispatcher.getInstance().unregister(30131, sequenceListener);
		MessageDispatcher.getInstance().unregister(30132, sequenceRefreshListener);

		MessageDispatcher.getInstance().unregister(5003, refreshListener);
		MessageDispatcher.getInstance().unregister(3027, adapterRefreshListener);
	}

	@Override
	public void enter() {
		refreshSequence();
	}
    
    /**
     * 刷新队列
     * 
     */
    private void refreshSequence() {
    	String msg = " refreshSequence.." + requesting +" checkIndex: " + RoomView.currentPage + " isActivitied:" + RoomManager.getInstance().visible;
        DLOG.log();

        // While a request is marked, a call only clears the mark if more than 4000 ms have passed
        // since lastRequestTime; it does not request itself, so the next call does.
        if (requesting) {// 在4秒内进行锁定不执行中
			long current = System.currentTimeMillis();
        	if (current - lastRequestTime > 4000) {
				requesting = false;
			}
        } else {
        	
        	long current = System.currentTimeMillis();
        	// Calls within 1000 ms of the last attempt are dropped.
        	if ((current - lastRequestTime) < 1000 ) {
        		DLOG.log();
    		} else {
    			// The timestamp is updated even when the conditions below fail, so repeat calls
    			// within a second are still dropped.
    			lastRequestTime = current;

    			if (sequences == null) {
    	            sequences = new ArrayList<SequenceModel>(); 
    			}
    			
    			// The current position is saved so the callback can restore it after replacing the
    			// list.
    			scrollIndex = sequenceList.getFirstVisiblePosition();
    			
    			// only while the room is visible and the sequence page (2) is selected
    	    	RoomModel room = RoomManager.getInstance().room;
    	    	if (room != null && RoomManager.getInstance().visible && RoomView.currentPage == 2) {
    	    		DLOG.log();
    	    		requesting = true;
    	    		
    	    		// sequenceId is sent so the callback can tell whether the queue changed.
    	    		RoomController.instance.verifyRoom(room.id, sequenceId, sequenceCallback);
    	    	}
			}
        }

    }
    
    /**
     * 获取队列回调
     * {@link #refreshSequence()}
     */
    ParsedResultHandler<GenericsModel<Integer, SequenceModel>> sequenceCallback = new ParsedResultHandler<GenericsModel<Integer, SequenceModel>>(new SequenceParser()) {

		// requesting is cleared first so any response re-enables requests. A null result, or one
		// whose k equals the stored sequenceId, leaves the list and UI unchanged.
		@Override
		public void onResult(GenericsModel<Integer, SequenceModel> result) {
			
			String msg = "" + result;
			DLOG.log();
			
	    	requesting = false;
	    	if (result == null || (int)result.k == sequenceId) {
				return;
			}
	    	
	    	sequenceId = (int)result.k;
	    	// The response list replaces the field, and the adapter is handed that same list
	    	// below.
	    	sequences = result.list;
			final int size = sequences.size();
	    	msg = result.k + " list:" + result.list + " count:" + size;
			DLOG.log();
	    	
			mainHandler.post(new UiThread() {
				@Override
				public void onRun() {
					// refresh tab title
					NavPage page = getParentPage();
					if (null != page && page instanceof RoomView) {
						RoomView view = (RoomView) page;
						String tabStr = RT.getString(R.string.room_live_tab_sequence);
						if (size > 0) {
							tabStr = tabStr + " " + size;
						}
						view.tabView.setTabText(2, tabStr);
					}

					// An empty queue clears the adapter's items and shows the empty tip.
					if (size > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						
						if (adapter != null) {
							adapter.setItems(null);
						}
						
						String tip = RT.getString(R.string.room_live_tip_sequnce_empty);
						emptyView.setVisibility(View.VISIBLE);
						emptyTipView.setText(tip);
					}
					
					if (null != sequenceList) {
						if (adapter == null) {
				            adapter = new ReflectCellAdapter<SequenceModel>(SequenceCell.class);
						}
						if (sequenceList.getAdapter() == null) {
							adapter.setItems(sequences);
							sequenceList.setAdapter(adapter);
						} else {
							adapter.setItems(sequences);
							adapter.notifyDataSetChanged();
						}

						// For example, after the marker was set, a list of 8 items scrolls to
						// position 8, past the last row.
						if (scrollIndex == defaultIndex) {
							scrollIndex = sequenceList.getAdapter().getCount();
						}
				        sequenceList.setSelectionFromTop(scrollIndex, 0);
					}
				}
			});
		}
    };
    
    MessageCallback refreshListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			
			// Runs 2000 ms later. Without an adapter it only sets the marker; otherwise it
			// requests a refresh and scrolls to the last row already shown. For example, 8 rows
			// scroll to 7, and a single row is not scrolled.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					ListAdapter adapter = sequenceList.getAdapter();
					if (adapter == null) {
						scrollIndex = defaultIndex;
						return;
					}
					refreshSequence();
					
					final int size = adapter.getCount();
					scrollIndex = size - 1;
					if (scrollIndex > 0) {
					    sequenceList.setSelectionFromTop(scrollIndex, 0);
					}
				}
			}, 2000);
		}
	};

    /**
     * 刷新队列UI消息回调
     */
    MessageCallback sequenceListener = new MessageCallback() {
		// arg1 is taken as the queue size to update the tab title and empty view at once. A full
		// refresh follows 200 ms later.
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			try {
				int size = arg1;

				// refresh tab title
				NavPage page = getParentPage();
				if (null != page && page instanceof RoomView) {
					RoomView view = (RoomView) page;
					String tabStr = RT.getString(R.string.room_live_tab_sequence);
					if (size > 0) {
						tabStr = tabStr + " " + size;
					}
					view.tabView.setTabText(2, tabStr);
				}

				if (size > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					
					if (adapter != null) {
						adapter.setItems(null);
					}
					
					String tip = RT.getString(R.string.room_live_tip_sequnce_empty);
					emptyView.setVisibility(View.VISIBLE);
					emptyTipView.setText(tip);
				}
				
				if (null != sequenceList) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {refreshSequence();}
					}, 200);
				}
				
			} catch (Throwable e) { e.printStackTrace(); }
		}
	};

	MessageCallback sequenceRefreshListener = new MessageCallback() {
		// Only schedules a refresh 200 ms later, without touching the tab or the empty view.
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			try {
				if (null != sequenceList) {
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {refreshSequence();}
					}, 200);
				}
			} catch (Throwable e) { e.printStackTrace(); }
		}
	};

	/**
	 * 刷新adapter{@link #sequenceList}
	 */
	MessageCallback adapterRefreshListener = new MessageCallback() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			// Redraws the current rows without fetching anything.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};
    
	/**
	 * A main-looper handler shared by every instance, used for UI work and delayed refreshes.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
}
