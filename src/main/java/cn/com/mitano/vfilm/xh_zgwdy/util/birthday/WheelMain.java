/*
 * Drives three NumberPickers for year, month and day, and keeps the day picker's maximum equal to
 * the length of the chosen month. Changes to year or month recompute that maximum. getTime reads
 * the three values back as a date string.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util.birthday;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import cn.com.mitano.vfilm.xh_zgwdy.client.R;

/**
 * 年月日选择: the year, month and day wheels of the user_change_birthday layout.
 */
public class WheelMain {
	public int screenheight;
	private NumberPicker wv_year, wv_month, wv_day;

	/** hasSelectTime: only the date is picked here, so it changes nothing */
	public WheelMain(View view, boolean hasSelectTime) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
	}

	/** month is 0-based, as Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day) {
		// Years run from 1900 up to the later of the given year and the current year, so a given
		// future year still fits.
		wv_year.setMinValue(1900);
		wv_year.setMaxValue(Math.max(year, Calendar.getInstance().get(Calendar.YEAR)));
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// Shifts the 0-based month to the 1-based picker value, so Calendar month 0 shows as 1.
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		// The day maximum must be set before setValue(day); for example, 2020, month 1, day 29
		// gets a maximum of 29 first.
		updateDays();
		wv_day.setValue(day);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month change a month's length, so the day picker needs no listener.
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time, and day 1 keeps set() from spilling into the next month.
		// For year 2021 and month 2, the Calendar month is 1 and getActualMaximum gives 28; when
		// the maximum shrinks, NumberPicker lowers a larger current day to it.
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** "yyyy-MM-dd" */
	public String getTime() {
		// The month value is already 1-based here, so year 1990, month 3, day 5 gives
		// "1990-03-05".
		return String.format("%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
