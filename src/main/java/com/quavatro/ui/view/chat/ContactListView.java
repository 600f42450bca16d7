/*
 * Shows the signed-in user's relation list, parsed with UserRelationsParser in "mutual" mode, as
 * an alphabet-grouped contact list. onInit builds the views and an empty adapter, and it registers
 * for dispatcher message 50089, whose arrival closes the page; onDetachedFromWindow undoes that
 * registration. enter requests up to 100 entries over the long connection. contactsCallback turns
 * the response into ContactModel rows tagged with an initial letter, sorts the rows and the
 * letters, marks the first row of each letter, and hands both to the adapter. The side bar stays
 * hidden until rows arrive. MessageController.initialized is set true on init and false on detach.
 */
package com.quavatro.ui.view.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.R;
import com.quavatro.core.feature.AccountManager;
import com.quavatro.core.http.HttpClient2;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.message.MessageController;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.SwipeNavPage;
import com.quavatro.core.user.UserRelationsParser;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.Params;
import com.quavatro.data.model.user.ContactModel;
import com.quavatro.data.model.user.UserFollowingOrFanListModel;
import com.quavatro.data.model.user.UserFollowingOrFanModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.KeyComparator;
import com.quavatro.infrastructure.util.NumberUtils;
import com.quavatro.infrastructure.util.PinyinInitials;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.view.chat.cell.ContactListCell;
import com.quavatro.ui.view.chat.contact.ContactListAdapter;
import com.quavatro.ui.widget.AlphabetListView;
import com.quavatro.ui.widget.SideBar;
import com.quavatro.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListView extends SwipeNavPage {
    
    private final String pageName = "chat.contact.list";
    
    private AlphabetListView listView;
    private SideBar sideBar;
    private TitleBar titleBar;
    /**
     * Rows filled only by contactsCallback, which appends to this list and then passes the same
     * list to the adapter.
     */
    private List<ContactModel> contacts;
    private ContactListAdapter adapter;
    
    public ContactListView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflateLayout(R.layout.contact_list);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        listView = (AlphabetListView)findViewById(R.id.listview);
        sideBar = (SideBar)findViewById(R.id.sidebar);
        initPage((ViewGroup)findViewById(R.id.container));
        // Hidden until a non-empty response makes it visible in onSuccess, so the bar never offers
        // letters for an empty list.
        sideBar.setVisibility(View.GONE);
        
        titleBar.setTitle(RT.getString(R.string.view_title_chat_selct_contact));
        contacts = new ArrayList<>();
        adapter = new ContactListAdapter((BaseActivity)getContext());
        adapter.setCellClass(ContactListCell.class);
        listView.setAdapter(adapter);
        listView.setHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.alphabet_title, listView, false));
        
        // Any 50089 message dismisses this page; this registration must stay paired with the
        // unregister in onDetachedFromWindow so the dispatcher does not keep calling a detached
        // view.
        MessageDispatcher.getInstance().register(50089, eventListener);
        MessageController.initialized = true;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        MessageDispatcher.getInstance().unregister(50089, eventListener);
        MessageController.initialized = false;
        super.onDetachedFromWindow();
    }
    
    MessageCallback eventListener = new MessageCallback() {
        
        @Override
        public void onMessage(int id, int arg1, int arg2, Object data) {
            dismiss();
        }
    };



    @Override
    public void enter() {
        AccountManager am = AccountManager.getInstance();
        // An id that does not parse becomes -1, and then no request is sent, so no loading or
        // result state is ever shown.
        int userid = NumberUtils.parseIntOrDefault(am.currentUserId(),-1);
        String msg = "getContacts>>userid:" + userid;
        DLOG.log();
        if(userid != -1) {
            Params params = new Params();
            params.put("id", userid);
            params.put("start", 0);
            params.put("count", 100);
            msg = "getMutuals:" + params.toUrlString();
            DLOG.log();
            // The query carries id, start=0 and count=100, so at most the first 100 entries are
            // asked for; request code 2106 selects the call.
            HttpClient2.getInstance().getLongconn(2106, params.toUrlString(), contactsCallback, 0, true, 0);
        }
        
        // Set on every enter; it only matters once the side bar is shown after data arrives.
        sideBar.setOnLetterChangedListener(sideBarListener);
    }
    
    SideBar.OnLetterChangedListener sideBarListener = new SideBar.OnLetterChangedListener() {
        
        @Override
        public void onLetterChanged(int index) {
            // getPositionForSection or setSelection may throw for an index with no section; the
            // exception is dropped and the list stays where it is.
            try {
                listView.setSelection(adapter.getPositionForSection(index));
            } catch (Exception e) {
            }
        }
    };
    
    ParsedCallback<UserFollowingOrFanListModel> contactsCallback = new ParsedCallback<UserFollowingOrFanListModel>(new UserRelationsParser("mutual")) {

        @Override
        public void onSuccess(UserFollowingOrFanListModel model,
                int statusCode) {
            
            String msg = "onGenericsResponse:" + model;
            DLOG.log();
            pageController.hideLoading();
            // A null model, a null list or an empty list all fall through to the no-contacts
            // state.
            if(model != null && model.followings != null && model.followings.size() != 0){
                List<String> sections = new ArrayList<>();
                for(UserFollowingOrFanModel u:model.followings){
                    if(u.user != null){
                        ContactModel cm = new ContactModel();
                        // Entries whose user is null are skipped. An empty nick gets "M";
                        // otherwise the nick's initial from PinyinInitials is upper-cased, and the
                        // next line turns a blank result into "#", so alphabet is never empty.
                        cm.alphabet = StringUtil.isEmpty(u.user.nick_name) ? "M" : PinyinInitials.getInstance().getInitial(u.user.nick_name).toUpperCase();
                        cm.alphabet = StringUtil.isEmpty(cm.alphabet.trim()) ? "#" : cm.alphabet;
                        msg = "alphabet:" + cm.alphabet;
                        DLOG.log();
                        cm.user = u.user;
                        contacts.add(cm);
                        // Collects each distinct letter once, in first-seen order; sorting happens
                        // later.
                        if(!sections.contains(cm.alphabet)){
                            sections.add(cm.alphabet);
                        }
                    }
                } 
                
                // Supplies the nick as the sort key and the letter as the group key; how the two
                // are combined is decided by KeyComparator.
                KeyComparator contactComp = new KeyComparator() {

                    @Override
                    public String sortKey(Object obj) {
                        return ((ContactModel) obj).user.nick_name;
                    }

                    @Override
                    public String groupKey(Object obj) {
                        return ((ContactModel) obj).alphabet;
                    }
                    
                };
                KeyComparator sectionComp = new KeyComparator() {

                    @Override
                    public String sortKey(Object obj) {
                        return (String) obj;
                    }

                    @Override
                    public String groupKey(Object obj) {
                        return (String) obj;
                    }
                    
                };
                
                msg = "sections: " + sections;
                DLOG.log();
                // Both sorts must come before the header pass below, which assumes rows with the
                // same letter are adjacent.
                Collections.sort(contacts, contactComp);
                Collections.sort(sections, sectionComp);
                String[] arrSec = new String[sections.size()];
                for(int i = 0; i < sections.size(); i++){
                    arrSec[i] = sections.get(i);
                }
                msg = "alphabets: " + arrSec + " len:" + arrSec.length;
                DLOG.log();
                // Starts as "", which no alphabet equals, so the first row always gets a header.
                // For letters A, A, B, rows 1 and 3 get showHead and row 2 does not.
                String s = "";
                for(ContactModel c : contacts){
                    if(!s.equals(c.alphabet)){
                        c.showHead = true;
                        s = c.alphabet;
                    }
                }
                adapter.setDataWithSections(contacts, arrSec);
                // The adapter also serves as the scroll listener, so it can follow the list's
                // position.
                listView.setOnScrollListener(adapter);
                sideBar.setVisibility(View.VISIBLE);
            }else{
                getContext();
                pageController.showStateWithNetworkCheck(7, RT.getString(R.string.chat_error_no_contacts));
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg, int statusCode) {
            DLOG.log();
            // For error code -1 nothing is changed here and the loading view stays; any other code
            // hides loading and offers a refresh.
            if(errorCode != -1){
                pageController.hideLoading();
                getContext();
                pageController.showNoContentRefresh();
            }
        }
        
        @Override
        public void onStart(){
            // The loading view shown here is hidden by onSuccess, or by onError for codes other
            // than -1.
            pageController.showLoading();
        }
        
    };

}
