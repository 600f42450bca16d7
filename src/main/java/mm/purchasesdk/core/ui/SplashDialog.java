/*
 * Shows a full-screen splash dialog with a portrait or landscape background image, which the user
 * cannot cancel and which closes itself three seconds after show(). The constructor registers an
 * accelerometer listener. Each reading compares the display's width and height and rebuilds the
 * content view for that orientation. show() loads the images, builds the first layout and
 * schedules the dismissal. dismiss() unregisters the listener before closing.
 */
package mm.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import mm.purchasesdk.core.protocol.MessengerInfo;

public class SplashDialog extends IAPDialog {

	private LinearLayout mMainLayout;
	private Context mContext;
	private Drawable mScrollViewDrawable;
	boolean isLandscape;
	Display mDisplay;
	SensorManager sensorMgr;
	ScrollView mScrollview;
	private float x, y, z;
	int LandscapeCound;
	int OrientationCound;
	private SensorEventListener lsn;

	private Drawable SplashDrawable_v = null;
	private Drawable SplashDrawable_h = null;

	public SplashDialog(Context context, MessengerInfo data) {
		super(context, android.R.style.Theme, data);
		mContext = context;
		// The cast means the context must be an Activity; any other Context fails here with a
		// ClassCastException.
		setOwnerActivity((Activity) mContext);
		LandscapeCound = 0;
		OrientationCound = 0;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDisplay = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		sensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// Rebuild the layout whenever the accelerometer reports, following the display's current orientation
		sensorMgr.registerListener(
				lsn = new SensorEventListener() {
					public void onSensorChanged(SensorEvent event) {
						switch (event.sensor.getType()) {
						case Sensor.TYPE_ACCELEROMETER:
							float[] values = event.values;
							// A negative width minus height means portrait. A square display, for
							// example 800 by 800, gives 0 and counts as landscape, the same rule
							// show() uses.
							if ((mDisplay.getWidth() - mDisplay.getHeight()) < 0) {
								isLandscape = false;
								ChangeScreen(isLandscape);
							} else {
								isLandscape = true;
								ChangeScreen(isLandscape);
							}
							break;
						}
					}

					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				}, sensorMgr
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Builds a new layout on every call, so with SENSOR_DELAY_GAME the view is rebuilt at sensor
	 * rate even when the orientation has not changed.
	 */
	void ChangeScreen(boolean isLandscape) {

		this.isLandscape = isLandscape;
		setContentView(getDialogLayout());

		LandscapeCound = 0;

	}

	public void show() {
		// Loads the images before the first layout so the backgrounds can be set; an image that
		// cannot be read leaves its background null.
		initDrawable();
		isLandscape = (mDisplay.getWidth() - mDisplay.getHeight()) >= 0;
		setContentView(getDialogLayout());
		this.setCancelable(false);
		Handler handler=new Handler();
		// The Handler is bound to the calling thread's Looper, so show() must run on a thread that
		// has one, normally the UI thread.
		handler.postDelayed(new splashhandler(), 3000L);
        super.show();  
	}

	public void dismiss() {
		// Unregistering stops the listener from rebuilding the view after the dialog is gone; the
		// timed dismissal also goes through here.
		sensorMgr.unregisterListener(lsn);
		super.dismiss();
	}

	private View getDialogLayout() {
		View sv;
		if (isLandscape) {
			sv = ShowHorizontalConfirmPayLayout();
		} else {
			sv = ShowVerticalConfirmPayLayout();
		}
		return sv;
	}
	
	private void initDrawable() {
		Bitmap bmp;
		// The null checks mean each image is read at most once per dialog, and a later show()
		// reuses it; an image whose read returned null is tried again.
		if (SplashDrawable_v == null) {
			bmp = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/splash_v.jpg");
			if (bmp != null) {
				SplashDrawable_v = new BitmapDrawable(bmp);
			}
		}
		if (SplashDrawable_h == null) {
			bmp = UIConfig.readImageFile(mContext,
					"mmiap/image/vertical/splash_h.jpg");
			if (bmp != null) {
				SplashDrawable_h = new BitmapDrawable(bmp);
			}
		}
	}

	private View ShowVerticalConfirmPayLayout() {

		LinearLayout rootlayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams rootlayouParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootlayout.setOrientation(LinearLayout.VERTICAL);
		rootlayout.setLayoutParams(rootlayouParams);
		rootlayout.setBackgroundDrawable(SplashDrawable_v);
		return rootlayout;

	}

	public View ShowHorizontalConfirmPayLayout() {
		LinearLayout rootlayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams rootlayouParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootlayout.setOrientation(LinearLayout.VERTICAL);
		rootlayout.setLayoutParams(rootlayouParams);
		rootlayout.setBackgroundDrawable(SplashDrawable_h);
		return rootlayout;
	}

	/**
	 * Posted by show() with a 3000 ms delay, so the splash closes itself without user input.
	 */
	class splashhandler implements Runnable {

		public void run() {
			dismiss();
		}

	}

}
