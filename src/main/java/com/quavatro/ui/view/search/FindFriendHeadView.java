/*
 * Provides the search bar of the find-friend screen: a text field, a search button and a clear
 * button. A search can start from the button, the keyboard's search action or the Enter key, and
 * all three run performSearch. performSearch hides the keyboard and trims the keyword. It then
 * hands the keyword to a registered OnSearchListener, or opens the search result page when none is
 * set. A text watcher shows the clear button only while the field has text.
 */
package com.quavatro.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.DelayedToast;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMEditText;

public class FindFriendHeadView extends CustomBaseViewLinear implements TextWatcher, View.OnClickListener, View.OnKeyListener,
                TextView.OnEditorActionListener {

    private DMEditText searchEdit;
    private Button searchButton;
    private ImageView clearButton;


    public FindFriendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected final int getLayoutId() {
        return R.layout.head_find_friend;
    }

    @Override
    protected final void initViews() {
    	
        searchEdit = (DMEditText)findViewById(R.id.edit);
        searchEdit.addTextChangedListener(this);
        // With the search IME action, the keyboard's action key reaches onEditorAction as
        // IME_ACTION_SEARCH.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnKeyListener(this);
        searchButton = (Button) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.del);
        // Starts hidden. afterTextChanged then keeps it in step with whether the field has text.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
    }


    /**
     * Setting the text fires afterTextChanged, so the clear button shows or hides to match the new
     * keyword.
     */
    public final void setKeyword(String keyword) {
        searchEdit.setText(keyword);
    }
    


    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.search:
            	performSearch();
                break;
            case R.id.del:
                // Clearing also fires afterTextChanged, which hides the button as well. The
                // keyboard is reopened so typing can continue.
                searchEdit.setText("");
                v.setVisibility(View.GONE);
                CommonUtil.showKeyboard(mContext, searchEdit);
                break;
        }

    }


    private void performSearch() {
        DLOG.log();

        // The context must be an Activity here, and a BaseActivity for the navigation path, or the
        // casts throw ClassCastException.
        CommonUtil.hideKeyboard(((Activity)getContext()));
        // Both paths trim the keyword first, and an empty result only shows a toast; for example,
        // three spaces count as empty.
        if (this.searchListener != null) {
            String keyword = this.searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                DelayedToast.showToastDelayed(RT.getString(R.string.global_input_keyword));
            } else {
                this.searchListener.onSearch(keyword);
                String log = "goSearch:keyword:" + keyword + "mOnSearchListener:" + this.searchListener;
                DLOG.log();
                return;
            }
        } else {

            String keyword = this.searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                DelayedToast.showToastDelayed(RT.getString(R.string.global_input_keyword));
            } else {
                Navigator.openSearchResult((BaseActivity) getContext(), keyword);
                return;
            }
        }
    }


    public final void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (StringUtil.isEmpty(s.toString())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only for the search action, so other editor actions fall through to default
		// handling.
		boolean handledHere = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        	performSearch();
            handledHere = true;
        }
        return handledHere;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	performSearch();
        }
		// Returns false so the key event still goes on to the field's default handling.
		return false;
	}

	/**
	 * Stays null until setOnSearchListener is called. While it is null, performSearch opens the
	 * result page instead.
	 */
	private OnSearchListener searchListener;


	/*************************************************
	 * 自定义监听
	 *************************************************/
    public static interface OnSearchListener {

        void onSearch(String keyword);
    }
}
