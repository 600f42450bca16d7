/*
 * Stores an error from setError() and shows it in a popup anchored to the field, but only while
 * the field has focus. showError() creates the ErrorPopup on first use, sizes it with
 * layoutPopup() and places it with getPopupX() and getPopupY(), and setFrame() repeats this when
 * the field's bounds change. If there is no window token yet, showPending defers the popup to
 * onAttachedToWindow(). Every text edit clears the error through TextChangeWatcher, and while
 * clearing is on, a touch at the right end empties the text.
 */
package com.quavatro.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.R;

/**
 * An EditText that shows its error message in a popup while the view has focus, and can optionally show a clear
 * icon that empties the field when touched. The error disappears as soon as the text is edited or focus is lost.
 */
public class DMEditText extends EditText {

    /**
     * Right-hand compound drawable; its intrinsic width also sets the touch zone in
     * onTouchEvent(). It stays null in the layout editor.
     */
    private Drawable clearIcon;

    /**
     * Current error, or null for none; focus, frame and detach handling all check it before
     * touching the popup.
     */
    private CharSequence errorText;

    /**
     * Created on the first showError() and dropped only by setError(null); hideError() just
     * dismisses it, so it is reused.
     */
    private ErrorPopup errorPopup;

    private TextChangeWatcher textWatcher;

	/** Set by showError() if the popup couldn't be shown immediately. */
    private boolean showPending;

    /**
     * Set by enableClear(); setEnabled() also copies its argument here, so enabling turns clearing
     * on and disabling turns it off.
     */
    private boolean clearable;

    /**
     * Creates a new DMEditText.
     * 
     * @param context The context the view is running in, through which it can access the current theme, resources,
     *            etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public DMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearable = false;
		// In the layout editor no icon or watcher is set up.
		if (!isInEditMode()) {
			clearIcon = context.getApplicationContext().getResources().getDrawable(R.drawable.icon_cancel);
			textWatcher = new TextChangeWatcher();
			addTextChangedListener(textWatcher);
		}
    }

	/**
	 * Attempts to show an error text message. The error message will not be shown until the view has focus.
	 * 
	 * @param error The error text to show, or null to clear it.<br>
	 */
	@Override
    public void setError(CharSequence error) {
		errorText = TextUtils.stringOrSpannedString(error);
		if (errorText == null) {
			if (errorPopup != null) {
				if (errorPopup.isShowing()) {
					errorPopup.dismiss();
				}
				errorPopup = null;
			}
		}else {
			// An error set while unfocused is only stored; onFocusChanged() shows it when focus
			// arrives.
			if (isFocused()) {
				showError();
			}
		}
    }

    /**
     * Wraps the text at the default width, takes the widest line rounded up, and adds the text
     * view's padding. For example, lines of 130.2 and 90 px with 10 px padding on each side give a
     * width of 131 + 20 = 151.
     */
    private void layoutPopup(PopupWindow popup, CharSequence text, TextView errorTextView) {
		int padding = errorTextView.getPaddingLeft() + errorTextView.getPaddingRight();
		int paddingY = errorTextView.getPaddingTop() + errorTextView.getPaddingBottom();
		int defaultWidth = getResources().getDimensionPixelSize(R.dimen.textview_error_popup_default_width);
		float maxWidth = 0;
		Layout layout = new StaticLayout(text, errorTextView.getPaint(), defaultWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0,
				true);
		int lines = layout.getLineCount();
		for (int k = 0; k < lines; k++) {
			maxWidth = Math.max(maxWidth, layout.getLineWidth(k));
		}
		int width = (int) Math.ceil(maxWidth);
		popup.setWidth(width + padding);
		popup.setHeight(layout.getHeight() + paddingY);
    }

    /**
     * Aligns the popup's right edge with the field's inner right edge, then shifts it 25 dp right.
     * A 400 px field, 151 px popup, 10 px padding and density 2 give 50 + 239 = 289.
     */
    private int getPopupX() {
		return (int) (25 * getResources().getDisplayMetrics().density + 0.5f)
				+ (getWidth() - errorPopup.getWidth() - getPaddingRight());
    }

    /**
     * This is an offset from the field's bottom: subtracting the full height moves the popup to
     * the field's top, then down to the middle of the text area, then 2 dp up. For height 100,
     * compound paddings of 10 and 10, and density 2: y = 10 + 40 = 50, giving 50 - 100 - 4 = -54.
     */
    private int getPopupY() {
		int compoundPaddingTop = getCompoundPaddingTop();
		int height = getBottom() - getTop() - getCompoundPaddingBottom() - compoundPaddingTop;
		int y = compoundPaddingTop + height / 2;
		return y - getHeight() - (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
		// Runs whenever the bounds change, so an existing popup is resized and moved to follow the
		// field.
		boolean parentChanged = super.setFrame(left, top, right, bottom);
		// update error popup layout.
		if (errorPopup != null && errorText != null) {
			TextView errorTextView = errorPopup.getTextView();
			layoutPopup(errorPopup, errorText, errorTextView);
			errorPopup.update(this, getPopupX(), getPopupY(), errorPopup.getWidth(), errorPopup.getHeight());
		}
		return parentChanged;
    }

    @Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Completes a showError() that found no window token.
		if (showPending) {
			showError();
			showPending = false;
		}
	}

    @Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (errorText != null) {
			hideError();
		}
	}

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Gaining focus shows the error and the icon; losing it hides both.
		if (focused) {
			if (clearable) {
				updateClearIcon();
			}
			if (errorText != null) {
				showError();
			}
		}else {
			if (errorText != null) {
				hideError();
			}
			if (clearable) {
				hideClearIcon();
			}
		}
	}

    private void showError() {
		// A popup can't be shown without a window token, so the request is remembered instead.
		if (getWindowToken() == null) {
			showPending = true;
			return;
		}
		if (errorPopup == null) {
			
			// Start at 240 x 50 dp; layoutPopup() replaces this size right away.
			float _density = getResources().getDisplayMetrics().density;
			// The third parameter is the height of the whole popup view.
			errorPopup = new ErrorPopup(getContext(), (int) (240 * _density + 0.5f), (int) (50 * _density + 0.5f));
			// The popup is not focusable, so typing stays in the field.
			errorPopup.setFocusable(false);
			errorPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		}

		TextView errorTextView = errorPopup.getTextView();
		// Sizing comes first so that getPopupX() uses the new width.
		layoutPopup(errorPopup, errorText, errorTextView);
		errorTextView.setText(errorText);
		errorPopup.showAsDropDown(this, getPopupX(), getPopupY());
		errorPopup.updateBackground(errorPopup.isAboveAnchor());

		// The clear icon is hidden while the error is shown.
		if (clearable) {
			hideClearIcon();
		}
		requestFocus();
		// Auto-on soft-key input
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, 0);
    }

    private void hideError() {
		// Only dismisses the popup; the object is kept for reuse.
		if (errorPopup != null && errorPopup.isShowing()) {
			errorPopup.dismiss();
		}
		// Also cancels a show still waiting for attachment.
		showPending = false;
		if (clearable) {
			updateClearIcon();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event in the rightmost band as wide as the icon plus right padding empties the
		// text, and the event still reaches EditText. With width 400, padding 10 and icon 48, that
		// means x >= 342.
		if (clearable) {
			int x = (int) event.getX();
			if(x >= (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()))
			{
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	public final void enableClear() {
		clearable = true;
	}
	
	/**
     * Shows the clear icon when there is text, hides it otherwise.
     */
    protected final void updateClearIcon() {
    	if(getText().toString().length() > 0){
    		setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    	}else{
    		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    	}
    }

	public final void setMaxLength(int length) {
		// Replaces every existing input filter with this one length limit.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }

    protected final void hideClearIcon(){
    	setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

	@Override
	public void setEnabled(boolean enabled) {
		clearable = enabled;
		super.setEnabled(enabled);
	}

	/**
	 * Keeps the error and the clear icon in step with the text.
	 */
	private final class TextChangeWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
			if (clearable) {
				updateClearIcon();
			}
						}

        @Override
        public final void afterTextChanged(Editable s) {
			// Every edit clears the error, including setText("") from the clear icon.
			errorText = null;
			hideError();
			if (clearable) {
				// Text changed while unfocused, such as from code, leaves the icon hidden.
				if (hasFocus()) {
					updateClearIcon();
				}else {
					hideClearIcon();
				}
			}
        }
    }

    /**
     * The PopupWindow that shows the error messages.
     */
    private static final class ErrorPopup extends PopupWindow {

        /**
         * Text view inside the inflated popup layout that shows the message.
         */
        private TextView textView;

        /**
         * Side of the anchor last applied, so update() swaps the background only on a change.
         */
        private boolean above;

        private int normalBackground;

        private int aboveBackground;

        ErrorPopup(Context context, int originalWidth, int originalHeight) {
			super();
			above = false;
			textView = null;
			normalBackground = 0;
			aboveBackground = 0;
			View popupView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
			setContentView(popupView);
			setWidth(originalWidth);
			setHeight(originalHeight);
			setFocusable(false);
			textView = (TextView) popupView.findViewById(R.id.tv);
			normalBackground = R.drawable.dm_popup_inline_error;
			textView.setBackgroundResource(normalBackground);
		}

        /**
         * Picks the background drawable for the side of the anchor the popup ended up on.
         */
        final void updateBackground(boolean _above) {
			above = _above;
			if (_above) {
				aboveBackground = R.drawable.dm_popup_inline_error_above;
			}else {
				normalBackground = R.drawable.dm_popup_inline_error;
			}
			textView.setBackgroundResource(_above ? aboveBackground : normalBackground);
        }

        /**
         * After each move, checks whether the popup flipped to the other side of its anchor.
         */
        @Override
        public final void update(int x, int y, int w, int h, boolean force) {
			super.update(x, y, w, h, force);
			boolean _above = isAboveAnchor();
			if (_above != above) {
				updateBackground(_above);
			}
        }

        final TextView getTextView() {
			return textView;
        }
    }
}
