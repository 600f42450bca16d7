/*
 * Static factories for the SDK's backgrounds, built from GradientDrawable rectangles with fixed
 * colours, strokes and corner radii, plus a dip-to-pixel converter and a Bitmap wrapper. The
 * button and key factories combine a pressed/focused shape and a default shape in a
 * StateListDrawable; the others return one GradientDrawable. Every call builds new objects, so
 * callers never share drawable state.
 */
package mm.purchasesdk.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

public class DrawableUtil {
	
	/**
	 * shape类实现圆角的button背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getButtonRoundDrawable(int color) {

		// The normal state uses the unpress colours with the stroke_color_p edge, while pressed or
		// focused use the press colours with stroke_color. All corners are 5 px.
		int press_start_color = 0xFFFCE8AE;
		int press_end_color = 0xFFFCB359;
		int unpress_start_color = 0xFF0066AF;
		int unpress_end_color = 0xFF0062A8;
		int stroke_color = 0xFFA8B6CA;
		int stroke_color_p = 0xFF245C8C;
		
		int radius = 5;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						unpress_start_color, unpress_end_color });
		bg.setStroke(2, stroke_color_p);
		bg.setShape(GradientDrawable.RECTANGLE);
		// The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
		// corners.
		bg.setCornerRadii(new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius });
		
		GradientDrawable bg1 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						press_start_color, press_end_color });
		bg1.setStroke(2, stroke_color);
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setCornerRadii(new float[] { radius, radius, radius, radius, radius,
				radius, radius, radius });
		
		StateListDrawable bg_array = new StateListDrawable();
		
		bg_array.addState(new int[] { android.R.attr.state_pressed }, bg1); // 处于按下时的shape
		bg_array.addState(new int[] { android.R.attr.state_focused }, bg1); // 处于高亮时的shape
		// StateListDrawable uses the first entry whose states match. The empty set matches any
		// state, so it must stay last or it would hide the pressed and focused shapes.
		bg_array.addState(new int[] {}, bg); // 默认显示的shape
		return bg_array;

	}
	
	/**
	 * shape类实现圆角背景
	 * @param color
	 * @param radius
	 * @return Drawable
	 */
	public static Drawable getLayoutBackground(int color, int radius) {
		// Both gradient ends are the same colour, which gives a flat fill with a 1 px stroke and
		// the same radius on every corner.
		int background = color;
		
		int stroke_color = 0xFFB0B0B0;
		
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				background, background});
		bg.setStroke(1, stroke_color);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		
		return bg;
	}
	
	/**
	 * 获取主标题背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getTitleBackground() {
		// Equal start and end colours with zero radii give a flat, square-cornered fill with no
		// stroke.
		int start_background = 0xFF0B429A;
		int end_background = 0xFF0B429A;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { start_background, end_background });
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		return bg;
	}
	
	/**
	 * 获取子标题背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getSubTitleBackground() {

		// Unlike the main title, the two colours differ here, so this draws a vertical gradient;
		// its corners are square.
		int start_background = 0xFFEEEEEE;
		int end_background = 0xFFD2D1D1;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { start_background, end_background });
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		return bg;
	}
	
	/**
	 * 获取信息栏背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getInfoBackground() {

		// Flat fill with a 2 px stroke and 5 px corners. The overload below takes the colour and
		// separate top and bottom radii instead.
		int start_background = 0xFFFFFFFF;
		int end_background = 0xFFFFFFFF;
		int stroke_color = 0xFFB6B6B6;
		int radius = 5;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						start_background, end_background });
		bg.setStroke(2, stroke_color);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
		return bg;
	}
	
	/**
	 * 实现小键盘按钮背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getKeyDrawable() {
		// Same two-state setup as the button background, but with 1 px strokes, 2 px corners and
		// one stroke colour for both states.
		int press_start_color = 0xFFFCE8AE;
		int press_end_color = 0xFFFCB359;
		int unpress_start_color = 0xFFFCFCFC;
		int unpress_end_color = 0xFFA8A8A8;
		int stroke_color = 0xFFB0B0B0;
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						unpress_start_color, unpress_end_color });
		bg.setStroke(1, stroke_color);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
		
		GradientDrawable bg1 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						press_start_color, press_end_color });
		bg1.setStroke(1, stroke_color);
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
		
		StateListDrawable bg_array = new StateListDrawable();
		bg_array.addState(new int[] { android.R.attr.state_pressed }, bg1); // 处于按下时的shape
		bg_array.addState(new int[] { android.R.attr.state_focused }, bg1); // 处于高亮时的shape
		bg_array.addState(new int[] {}, bg); // 默认显示的shape
		
		return bg_array;

	}
	
	/**
	 * 实现输入界面的按钮背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getInputButtonDrawable() {
		// Built exactly like getKeyDrawable but as a separate object, so key and input buttons
		// never share state.
		int press_start_color = 0xFFFCE8AE;
		int press_end_color = 0xFFFCB359;
		int unpress_start_color = 0xFFFCFCFC;
		int unpress_end_color = 0xFFA8A8A8;
		int stroke_color = 0xFFB0B0B0;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						unpress_start_color, unpress_end_color });
		bg.setStroke(1, stroke_color);
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
		
		GradientDrawable bg1 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						press_start_color, press_end_color });
		bg1.setStroke(1, stroke_color);
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setCornerRadii(new float[] { 2, 2, 2, 2, 2, 2, 2, 2 });
		
		StateListDrawable bg_array = new StateListDrawable();
		bg_array.addState(new int[] { android.R.attr.state_pressed }, bg1); // 处于按下时的shape
		bg_array.addState(new int[] { android.R.attr.state_focused }, bg1); // 处于高亮时的shape
		bg_array.addState(new int[] {}, bg); // 默认显示的shape
		
		return bg_array;

	}
	
	/**
	 * convert pixel from dip
	 * 
	 * @param dipVal
	 * @return int
	 */
	public static int convertPixelFromDip(Context context, float dipVal) {
		// applyDimension multiplies by the display density and the cast truncates. At density 1.5,
		// 10 dip gives 15 px, and 3.5 dip gives 5 px (5.25 truncated).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipVal, context.getResources().getDisplayMetrics());
	}

	/**
	 * 获取信息栏背景
	 * 
	 * @return Drawable
	 */
	public static Drawable getInfoBackground(int color, int topRoundSize, int bottomRoundSize) {
		int start_background = color;
		int end_background = color;
		int stroke_color = 0xFFB6B6B6;
		
		GradientDrawable bg = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { start_background, end_background });
		bg.setStroke(2, stroke_color);
		bg.setShape(GradientDrawable.RECTANGLE);
		// The first four values set the top-left and top-right corners and the last four set the
		// bottom-right and bottom-left. So (color, 8, 0) rounds the top and leaves the bottom
		// square.
		bg.setCornerRadii(new float[] { topRoundSize, topRoundSize, topRoundSize, topRoundSize, 
				bottomRoundSize, bottomRoundSize, bottomRoundSize, bottomRoundSize});
		
		return bg;
	}
	
	/**
	 * 将BitMap转化成Drawable
	 * @param bitmap
	 * @return Drawable
	 */
	public static Drawable getDrawableFromBitmap(Bitmap bitmap){
		// A null bitmap gives null rather than a drawable, so callers must check the result before
		// using it.
		if(null == bitmap){
			return null;
		}else{
			return new BitmapDrawable(bitmap);
		}
	}
	
}
