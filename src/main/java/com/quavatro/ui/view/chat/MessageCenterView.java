/*
 * Lists the current user's message overview entries from MessageOverViewStore through a
 * reflect-cell adapter. The list loads on enter and reloads each time dispatcher message 50084
 * arrives; that listener is registered in onInit and removed on detach. The shared
 * MessageController.initialized flag is set true in onInit and resume and false in onPause. The
 * back button calls the activity's onBackPressed.
 */
package com.quavatro.ui.view.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.e.store.MessageOverViewStore;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.message.MessageOverViewModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.chat.cell.MessageListCell;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterView extends NavPage implements View.OnClickListener {
    
    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    private ReflectCellAdapter<MessageOverViewModel> adapter;
    private List<MessageOverViewModel> messages;
    
    public MessageCenterView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.message_center);
        backButton = (ImageButton)findViewById(R.id.back);
        titleView = (TextView)findViewById(R.id.title);
        listView = (ListView)findViewById(R.id.listview);
        
        titleView.setText(RT.getString(R.string.chat_notice_center_name));
        backButton.setOnClickListener(this);
        adapter = new ReflectCellAdapter<>(MessageListCell.class);
        listView.setAdapter(adapter);
        messages = new ArrayList<>();
        // The adapter starts with an empty list, so the list view has something to show before
        // enter loads the real entries.
        adapter.setItems(messages);
        MessageController.initialized = true;
        // Lets other code trigger loadMessages by posting 50084; this registration is paired with
        // the unregister in onDetachedFromWindow.
        MessageDispatcher.getInstance().register(50084, refreshListener);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.getInstance().unregister(50084, refreshListener);
        super.onDetachedFromWindow();
    }
    
    MessageCallback refreshListener = new MessageCallback() {
        
        @Override
        public void onMessage(int msgId, int arg1, int arg2, Object data) {
            loadMessages();
        }
    };



    @Override
    public void enter() {
        loadMessages();
    }
    
    @Override
    public void resume() {
        super.resume();
        MessageController.initialized = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MessageController.initialized = false;
    }



    /**
     * Each call opens a new store and replaces messages with the store's result, so the adapter
     * always shows a fresh list rather than merged entries. An id that does not parse is queried
     * as user 0.
     */
    private void loadMessages() {
        MessageOverViewStore mStore = new MessageOverViewStore(getContext());
        AccountManager mgr = AccountManager.getInstance();
        messages = mStore.getOverViewsByType(NumberUtils.parseIntOrDefault(mgr.currentUserId(), 0));
        adapter.setItems(messages);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            ((BaseActivity)getContext()).onBackPressed();
            break;

        default:
            break;
        }
    }

}
