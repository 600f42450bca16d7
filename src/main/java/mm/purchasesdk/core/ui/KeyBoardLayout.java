/*
 * Builds a ten-digit on-screen keypad whose digits are shuffled each time a layout is built, and
 * shows it in a PopupWindow docked to the bottom of a parent view. ShowKeyBoard makes sure the key
 * images are loaded through initDrawable, then builds the vertical or horizontal layout once
 * through getKeyBoard. All keys share three listeners. The touch listener swaps pressed and normal
 * images, and the click listener turns digits and delete into key codes from getKeycode and
 * injects them through Instrumentation on a new thread. The long-click listener sends a clear
 * code, and the hide key dismisses the popup.
 */
package mm.purchasesdk.core.ui;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/**
 * 提供键盘
 */
public class KeyBoardLayout{

	/**
	 * Created on the first ShowKeyBoard and reused afterwards, so the layout built at that moment
	 * stays for every later show.
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Optional view made visible again when the hide key is pressed; it stays null with the
	 * one-argument constructor.
	 */
	private View mProductView;
	/**
	 * Stays null with the one-argument constructor until ShowKeyBoard takes the parent's context.
	 */
	private Context mContext;

	/**
	 * Tags stored on each button so the shared listeners can tell digit, delete and hide keys
	 * apart.
	 */
	static final int BUTTON_TAG_NUMBER_KEY = 0;
	static final int BUTTON_TAG_DELETE_KEY = 1;
	static final int BUTTON_TAG_DISSMISS_KEY = 2;

	/**
	 * Images loaded by initDrawable; each normal key image is paired with a pressed one that the
	 * touch listener swaps in.
	 */
	private Drawable mKeyBoardBG;
	private Drawable mKeyBoardNum;
	private Drawable mKeyBoardDel;
	private Drawable mKeyBoardHide;
	private Drawable mKeyBoardNum_pressed;
	private Drawable mKeyBoardDel_pressed;
	private Drawable mKeyBoardHide_pressed;

	private View parentView;
	/**
	 * Selects the layout in getKeyBoard, but ShowKeyBoard overwrites it from UIConfig.isLandscape
	 * before building.
	 */
	private Boolean isVertical = true;

	/**
	 * Changes only the look of a key: ACTION_DOWN sets the pressed image (plus white text on
	 * digits), ACTION_UP restores the normal image and black text, and any tag other than digit or
	 * delete is treated as the hide key.
	 */
	private View.OnTouchListener keyboardOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Integer tag = (Integer) v.getTag();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (tag == BUTTON_TAG_NUMBER_KEY) {
					v.setBackgroundDrawable(mKeyBoardNum_pressed);
					((Button) v).setTextColor(Color.WHITE);
				} else if (tag == BUTTON_TAG_DELETE_KEY) {
					v.setBackgroundDrawable(mKeyBoardDel_pressed);
				} else {
					v.setBackgroundDrawable(mKeyBoardHide_pressed);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (tag == BUTTON_TAG_NUMBER_KEY) {
					v.setBackgroundDrawable(mKeyBoardNum);
					((Button) v).setTextColor(Color.BLACK);
				} else if (tag == BUTTON_TAG_DELETE_KEY) {
					v.setBackgroundDrawable(mKeyBoardDel);
				} else {
					v.setBackgroundDrawable(mKeyBoardHide);
				}
			}
			// Returning false leaves the event unconsumed, so the click and long-click listeners
			// still fire.
			return false;
		}
	};

	/**
	 * Digits send the code for their own label and delete sends the code for "delete"; for
	 * example, tapping the button labelled 4 looks up "4" and injects key code 11.
	 */
	private View.OnClickListener keyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			if (tag == BUTTON_TAG_NUMBER_KEY || tag == BUTTON_TAG_DELETE_KEY) {
				String pressKey = "delete";
				if (tag == BUTTON_TAG_NUMBER_KEY) {
					pressKey = String.valueOf(((Button) v).getText());
				}
				final int keyvalue = getKeycode(pressKey);
				// sendKeyDownUpSync is synchronous, so the down and up events are sent from a
				// fresh thread instead of the thread delivering the click.
				Thread downThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(keyvalue);
					}
				});
				downThread.start();

			} else if (tag == BUTTON_TAG_DISSMISS_KEY) {
				// Hiding restores the product view and scrolls the parent back to its origin;
				// parentView is only set in ShowKeyBoard.
				mPopupWindow.dismiss();
				if (mProductView != null) {
					mProductView.setVisibility(View.VISIBLE);
				}
				parentView.scrollTo(0, 0);
			}
		}
	};

	/**
	 * Only the delete key registers this listener. A long press sends the clear code instead of
	 * single deletes, and returning true consumes the press so the ordinary click does not also
	 * send a delete.
	 */
	private View.OnLongClickListener mKeyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if ((Integer) v.getTag() == BUTTON_TAG_DELETE_KEY) {
				final int keyvalue = getKeycode("clear");
				Thread downThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(keyvalue);
					}
				});
				downThread.start();
			}
			return true;
		}

	};

	/**
	 * Built lazily by getKeycode on its first call.
	 */
	private HashMap<String, Integer> keymap = null;

	/**
	 * Drawable loading failures are only printed, so a missing image leaves that drawable and
	 * every later one in initDrawable null.
	 */
	public KeyBoardLayout(Context context, View productView, Boolean isVertical) {
		this.isVertical = isVertical;
		this.mProductView = productView;
		this.mContext = context;

		try {
			initDrawable();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps no context or product view; ShowKeyBoard later fills mContext from the parent and runs
	 * initDrawable again.
	 */
	public KeyBoardLayout(Boolean isVertical) {
		this.isVertical = isVertical;
		try {
			initDrawable();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 可能弹出的键盘是否正在显示到界面中
	 * @return true表面键盘正在使用中，否则没显示
	 */
	public boolean isShowing() {
		// False until ShowKeyBoard has created the popup.
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	/**
	 * 显示键盘
	 * @param parentV 键盘依附的父视图
	 */
	public void ShowKeyBoard(View parentV) throws Exception {
		// The context and images must exist before the popup content is built, because getKeyBoard
		// reads mContext and the drawables.
		this.parentView = parentV;
		if (mContext == null) {
			mContext = parentV.getContext();
			try {
				initDrawable();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// The orientation given to a constructor is ignored from here on; UIConfig.isLandscape
		// decides.
		isVertical = !UIConfig.isLandscape;
		if (mPopupWindow == null) {
			// Full width and UIConfig.mKeyBoardHeight tall; the keyboard rows split this height
			// equally through their weights.
			mPopupWindow = new PopupWindow(getKeyBoard(), ViewGroup.LayoutParams.FILL_PARENT, UIConfig.mKeyBoardHeight);
		}
		// Calling again while the popup is visible does nothing.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(this.parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Always returns a fresh vertical layout with a new shuffle, whatever isVertical holds.
	 */
	public View keyView() throws Exception {
		View layout = null;
		layout = createVerticalKeyboardView(mContext);
		return layout;
	}
	
	/**
	 * Each call builds new buttons with a new random digit order.
	 */
	public View getKeyBoard() throws Exception {
		View layout = null;
		if (isVertical) {
			layout = createVerticalKeyboardView(mContext);
		} else {
			layout = createHorizontalKeyboardView(mContext);
		}
		return layout;
	}

	/**
	 * 创建竖直软键盘
	 * @param context
	 * 程序的上下文
	 * @return View返回软键盘视图
	 */
	private View createVerticalKeyboardView(Context context) throws Exception {
		
		// Outer column holding three rows; each row has height 0 and weight 1 so they share the
		// height equally, and each button has width 0 and weight 1 so cells in a row are equal.
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundDrawable(mKeyBoardBG);
		ll.setPadding(5, 5, 5, 5);
		LinkedList<Button> numkeylist = new LinkedList<Button>();
		// Ten digit buttons labelled 0 to 9 in order; the rows below draw them from this list at
		// random.
		for (int key = 0; key < 10; key++) {
			Button b = new Button(context);
			b.setPadding(1, 1, 1, 1);
			b.setBackgroundDrawable(mKeyBoardNum);
			b.setText(String.valueOf(key));
			b.setTextSize(25);
			b.setOnClickListener(keyboardListener);
			b.setOnTouchListener(keyboardOnTouchListener);
			b.setTag(BUTTON_TAG_NUMBER_KEY);
			numkeylist.add(b);
		}
		Button b = null;
		Random r = new Random();
		LinearLayout ll1 = new LinearLayout(context);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, (float) 1));
		ll1.setBackgroundColor(Color.TRANSPARENT);
		for (int key = 0; key < 3; key++) {
			// The list shrinks by one per removal, so 10 - key is always its current size: picks
			// come from 10, then 9, then 8 buttons, leaving 7 for the second row.
			b = numkeylist.remove(r.nextInt(10 - key));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			p.rightMargin = 5;
			p.bottomMargin = 5;
			b.setLayoutParams(p);
			ll1.addView(b);
		}
		// The delete key closes the first row, giving it four equal cells, and has no right margin
		// as the last cell.
		Button b3 = new Button(context);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		p3.bottomMargin = 5;
		b3.setLayoutParams(p3);
		b3.setBackgroundDrawable(mKeyBoardDel);
		b3.setTag(BUTTON_TAG_DELETE_KEY);
		b3.setOnTouchListener(keyboardOnTouchListener);
		b3.setOnLongClickListener(mKeyLongClickListener);
		b3.setOnClickListener(keyboardListener);
		ll1.addView(b3);
		ll.addView(ll1);
		LinearLayout ll2 = new LinearLayout(context);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, (float) 1));
		ll2.setBackgroundColor(Color.TRANSPARENT);
		// The second row takes four digits; key 6 is its last cell and so gets no right margin.
		for (int key = 3; key < 7; key++) {
			b = numkeylist.remove(r.nextInt(10 - key));
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			if (key != 6) {
				p1.rightMargin = 5;
			}
			p1.bottomMargin = 5;
			b.setLayoutParams(p1);
			ll2.addView(b);
		}
		ll.addView(ll2);
		LinearLayout ll3 = new LinearLayout(context);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, (float) 1));
		ll3.setBackgroundColor(Color.TRANSPARENT);
		// The third row takes the last three digits; for key 9 the bound is 1, so the only
		// remaining button is removed.
		for (int key = 7; key < 10; key++) {
			b = numkeylist.remove(r.nextInt(10 - key));
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			p2.rightMargin = 5;
			p2.bottomMargin = 5;
			b.setLayoutParams(p2);
			ll3.addView(b);
		}
		// The hide key ends the third row and, unlike delete, has no long-click listener.
		Button b4 = new Button(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		p4.bottomMargin = 5;
		b4.setLayoutParams(p4);
		b4.setBackgroundDrawable(mKeyBoardHide);
		b4.setTag(BUTTON_TAG_DISSMISS_KEY);
		b4.setOnTouchListener(keyboardOnTouchListener);
		b4.setOnClickListener(keyboardListener);
		ll3.addView(b4);
		ll.addView(ll3);
		return ll;
	}

	/**
	 * 创建水平软键盘
	 * @param context
	 * 程序的上下文
	 * @return View返回软键盘视图
	 */
	private View createHorizontalKeyboardView(Context context) throws Exception {

		// Same construction as the vertical layout but with two rows of five digits, the first
		// ending in the delete key and the second in the hide key.
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundDrawable(mKeyBoardBG);
		ll.setPadding(5, 5, 5, 5);
		LinkedList<Button> numkeylist = new LinkedList<Button>();

		// Digit buttons here get their own drawable from a fresh read of the button image instead
		// of mKeyBoardNum; after the first touch ends, the touch listener replaces it with the
		// shared one.
		Bitmap bg = getButtonBG("mmiap/image/vertical/keyboard_button.png");
		for (int key = 0; key < 10; key++) {
			Button b = new Button(context);
			b.setPadding(1, 1, 1, 1);
			if (bg != null) {
				b.setBackgroundDrawable(new BitmapDrawable(bg));
			}

			b.setText(String.valueOf(key));
			b.setTextSize(25);
			b.setOnClickListener(keyboardListener);
			b.setOnTouchListener(keyboardOnTouchListener);
			b.setTag(BUTTON_TAG_NUMBER_KEY);
			numkeylist.add(b);
		}
		Button b = null;
		Random r = new Random();
		LinearLayout ll1 = new LinearLayout(context);
		ll1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, (float) 1));
		ll1.setBackgroundColor(Color.TRANSPARENT);
		for (int key = 0; key < 5; key++) {
			// Five random picks from 10 down to 6 remaining buttons; the second row takes the
			// other five.
			b = numkeylist.remove(r.nextInt(10 - key));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			p.rightMargin = 5;
			p.bottomMargin = 5;
			b.setLayoutParams(p);
			ll1.addView(b);
		}

		Button b3 = new Button(context);
		LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		p3.bottomMargin = 5;
		b3.setLayoutParams(p3);
		b3.setBackgroundDrawable(mKeyBoardDel);
		b3.setTag(BUTTON_TAG_DELETE_KEY);
		b3.setOnLongClickListener(mKeyLongClickListener);
		b3.setOnTouchListener(keyboardOnTouchListener);
		b3.setOnClickListener(keyboardListener);
		ll1.addView(b3);
		ll.addView(ll1);

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 0, (float) 1));
		ll2.setBackgroundColor(Color.TRANSPARENT);
		// With key from 5 to 9 the bound runs 5, 4, 3, 2, 1, matching the list size; every digit
		// keeps its right margin because the hide key follows.
		for (int key = 5; key < 10; key++) {
			b = numkeylist.remove(r.nextInt(10 - key));
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			p1.rightMargin = 5;
			p1.bottomMargin = 5;
			b.setLayoutParams(p1);
			ll2.addView(b);
		}

		Button b4 = new Button(context);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.FILL_PARENT, 1);
		p4.bottomMargin = 5;
		b4.setLayoutParams(p4);
		b4.setBackgroundDrawable(mKeyBoardHide);
		b4.setTag(BUTTON_TAG_DISSMISS_KEY);
		b4.setOnTouchListener(keyboardOnTouchListener);
		b4.setOnClickListener(keyboardListener);
		ll2.addView(b4);
		ll.addView(ll2);

		return ll;
	}

	/**
	 * 获取键盘所需图片
	 */
	private void initDrawable() throws Exception {
		// Each image is read only while its field is null, so a later call reloads just the
		// missing ones; the first failure throws and stops the remaining loads.
		if (mKeyBoardBG == null) {
			Bitmap bgBitmap = UIConfig.readImageFile(mContext,"mmiap/image/vertical/keyboard_bg.png");
			
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_bg.pngread failed!");
			}
			mKeyBoardBG = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardNum == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button.pngread failed!");
			}
			mKeyBoardNum = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardDel == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button_delete.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button_delete.pngread failed!");
			}
			mKeyBoardDel = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardHide == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button_hide.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button_hide.pngread failed!");
			}
			mKeyBoardHide = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardNum_pressed == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button_press.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button_press.pngread failed!");
			}

			mKeyBoardNum_pressed = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardHide_pressed == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button_hide_press.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button_hide_press.pngread failed!");
			}

			mKeyBoardHide_pressed = new BitmapDrawable(bgBitmap);
		}

		if (mKeyBoardDel_pressed == null) {
			Bitmap bgBitmap = getButtonBG("mmiap/image/vertical/keyboard_button_delete_press.png");
			if (bgBitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_button_delete_press.pngread failed!");
			}
			mKeyBoardDel_pressed = new BitmapDrawable(bgBitmap);
		}
	}

	/**
	 * 获取按下写按键值
	 * @param keyname
	 * 按键的字符串表示
	 * @return 按键编号
	 */
	private int getKeycode(String keyname) {
		// Digits map to 7 through 16, the values of KeyEvent.KEYCODE_0 to KEYCODE_9, while the
		// named keys use KeyEvent constants directly.
		if (keymap == null) {
			keymap = new HashMap<String, Integer>();
			keymap.put("0", 7);
			keymap.put("1", 8);
			keymap.put("2", 9);
			keymap.put("3", 10);
			keymap.put("4", 11);
			keymap.put("5", 12);
			keymap.put("6", 13);
			keymap.put("7", 14);
			keymap.put("8", 15);
			keymap.put("9", 16);
			keymap.put("back", KeyEvent.KEYCODE_BACK);
			keymap.put("clear", KeyEvent.KEYCODE_CLEAR);
			keymap.put("delete", KeyEvent.KEYCODE_DEL);

		}
		
		if (keymap.get(keyname) != null) {
			return keymap.get(keyname);
		}
		// Unknown names yield 0, which is KeyEvent.KEYCODE_UNKNOWN.
		return 0;
	}

	/**
	 * Reads an image through UIConfig.readImageFile with the current mContext and turns a null
	 * result into an exception naming the path.
	 */
	private Bitmap getButtonBG(String path) throws Exception {
		Bitmap btmp = UIConfig.readImageFile(mContext,path);
		if (btmp == null) {
			throw new Exception("error,"+path+" is not exist!");
		}
		return btmp;
	}

}
