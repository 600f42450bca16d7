/*
 * Full-screen page with three linked wheels for year, month and day that hands the confirmed date
 * to an OnDateSetListener passed in as the page's view data. onInit builds the wheels and
 * preselects either the extras value "default_date" or a fixed year offset. Every wheel change
 * restarts one delayed handler message; when it fires, the day wheel is rebuilt for the chosen
 * year and month so its length matches that month. Confirming reads the three wheel labels as
 * integers, calls the listener, then leaves through the activity's back handling.
 */
package com.quavatro.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.NavPage;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.DateUtils;
import com.quavatro.ui.view.login.cell.NextStepCell;
import com.quavatro.ui.widget.pickerview.DatePickerWheelView;
import com.quavatro.ui.widget.pickerview.OnWheelChangedListener;
import com.quavatro.ui.widget.pickerview.adapter.DayAdapter;
import com.quavatro.ui.widget.pickerview.adapter.MonthAdapter;
import com.quavatro.ui.widget.pickerview.adapter.YearAdapter;

import java.util.ArrayList;

public class DatePickerView extends NavPage implements View.OnClickListener,
		OnWheelChangedListener {

	private TextView titleView;
	private ImageButton backButton;
	private DatePickerWheelView yearWheel;
	private DatePickerWheelView monthWheel;
	private DatePickerWheelView dayWheel;
	private OnDateSetListener listener;
	private NextStepCell confirmButton;

	private final int mode = 1;
	
	/**
	 * 联动处理延时
	 */
	private final long delayMillis = 500;

	public DatePickerView(Context context) {
		super(context);
	}

	@Override
	public final void onInit() {
		super.onInit();
		
		// The caller must pass the listener as the view data; any other non-null type fails this
		// cast, while null is allowed and just makes confirm close the page without a callback.
		this.listener = (OnDateSetListener) this.getViewParam().data;
		
		this.inflateLayout(R.layout.date_picker);

		this.backButton = (ImageButton) this.findViewById(R.id.back);
		this.backButton.setOnClickListener(this);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.titleView.setText(RT.getString(R.string.userhome_choose_date));

		this.yearWheel = (DatePickerWheelView) this
				.findViewById(R.id.wheel_year);
		YearAdapter years = new YearAdapter();
		this.yearWheel.setAdapter(years);
		this.yearWheel.addChangeListener(this);

		this.monthWheel = (DatePickerWheelView) this
				.findViewById(R.id.wheel_month);
		MonthAdapter months = new MonthAdapter();
		this.monthWheel.setAdapter(months);
		this.monthWheel.addChangeListener(this);

		this.dayWheel = (DatePickerWheelView) this.findViewById(R.id.wheel_day);
		// Starts with the day list DateUtils gives for month 1 of 1975; the handler replaces it
		// once a year or month change has settled.
		DayAdapter days = new DayAdapter(DateUtils.getDaysInMonth(1975, 1));
		this.dayWheel.setAdapter(days);
		this.dayWheel.addChangeListener(this);

		this.confirmButton = (NextStepCell) this.findViewById(R.id.oper);
		this.confirmButton.setText(RT.getString(R.string.global_ok));
		this.confirmButton.clearIcon();
		this.confirmButton.setOnClickListener(this);

		String default_date = this.getViewParam().extras
				.getString("default_date");

		if (!TextUtils.isEmpty(default_date)) {

			int year = DateUtils.getYear(default_date);
			int month = DateUtils.getMonth(default_date);
			int day = DateUtils.getDay(default_date);

			// Wheel indexes are zero-based and the year wheel is treated as starting at 1975, so a
			// default of 1990-05-12 selects items 15, 4 and 11.
			this.yearWheel.setCurrentItem(year - 1975);
			this.monthWheel.setCurrentItem(month - 1);
			this.dayWheel.setCurrentItem(day - 1);

		}else {
			// Without a default date, the year wheel moves 20 items past its first entry, and
			// month and day keep their wheel defaults.
			this.yearWheel.setCurrentItem(20);
		}
		
	}

	@Override
	public final void onChanged(DatePickerWheelView wheel, int oldValue, int newValue) {

		switch (wheel.getId()) {
		case R.id.wheel_year: {
			DLOG.log();
			// Debounce: dropping any pending message 1 before posting a new one means rapid
			// scrolling rebuilds the day list only once, 500 ms after the last change on any of
			// the three wheels.
			this.handler.removeMessages(1);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(1),
					delayMillis);
			break;
		}
		case R.id.wheel_month: {
			DLOG.log();
			this.handler.removeMessages(1);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(1),
					delayMillis);
			break;
		}

		case R.id.wheel_day: {
			DLOG.log();
			this.handler.removeMessages(1);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(1),
					delayMillis);
			break;
		}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((BaseActivity) this.getContext()).onBackPressed();
			break;
		case R.id.oper:
			// Adapters return string labels, which are parsed to ints before the listener is
			// called; a non-numeric label would throw NumberFormatException.
			YearAdapter yearAdapter = (YearAdapter) this.yearWheel.getAdapter();
			String year = yearAdapter.getItem(this.yearWheel.getCurrentItem());

			MonthAdapter monthAdapter = (MonthAdapter) this.monthWheel
					.getAdapter();
			String month = monthAdapter.getItem(this.monthWheel
					.getCurrentItem());

			DayAdapter dayAdapter = (DayAdapter) this.dayWheel.getAdapter();
			String day = dayAdapter.getItem(this.dayWheel.getCurrentItem());
			if (this.listener != null) {
				this.listener.onDateSet(Integer.parseInt(year),
						Integer.parseInt(month), Integer.parseInt(day));
			}
			((BaseActivity) this.getContext()).onBackPressed();
			break;
		}
	}

	/**
	 * Message 1 is the only one handled and is sent solely by onChanged; it reads the current year
	 * and month labels to size the day wheel.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				YearAdapter yearAdapter = (YearAdapter) yearWheel.getAdapter();
				int year = Integer.parseInt(yearAdapter.getItem(yearWheel
						.getCurrentItem()));
				MonthAdapter monthAdapter = (MonthAdapter) monthWheel
						.getAdapter();
				int month = Integer.parseInt(monthAdapter.getItem(monthWheel
						.getCurrentItem()));
				final int curDayItem=dayWheel.getCurrentItem();
				
				String log="updateDays:year:"+year+"month:"+month+"curDayItem:"+curDayItem+"currentmillis:"+System.currentTimeMillis();
				DLOG.log();
				
				final ArrayList<String> days = DateUtils.getDaysInMonth(year,month);
				if(days!=null){
					dayWheel.setAdapter(new DayAdapter(
							DateUtils.getDaysInMonth(year,
									month))); 
					// Keeps the old day index but clamps it to the new month's last item, e.g.
					// item 30 (the 31st) moving to a 30-day month becomes item 29. If DateUtils
					// returns null, the old adapter and selection stay.
					dayWheel.setCurrentItem(Math.min(curDayItem, days.size()-1));
				}
				break;
			}
		};
	};

	/**
	 * Interface definition for a callback to be invoked when a date has been
	 * set.
	 */
	public interface OnDateSetListener {

		void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

}
