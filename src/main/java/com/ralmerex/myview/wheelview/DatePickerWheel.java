package com.ralmerex.myview.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.example.online.R;

import java.util.Calendar;

/**
 * Year, month and day wheels over R.layout.timepicker. The host sets the date with setDate (month
 * counted from 0, as Calendar does) and reads the choice with getTime() as yyyy-MM-dd.
 */
public class DatePickerWheel {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** The host's screen height; the framework wheels size their text themselves. */
	public int screenHeight;

	private final NumberPicker yearWheel;
	private final NumberPicker monthWheel;
	private final NumberPicker dayWheel;

	public DatePickerWheel(View view) {
		yearWheel = (NumberPicker) view.findViewById(R.id.year);
		monthWheel = (NumberPicker) view.findViewById(R.id.month);
		dayWheel = (NumberPicker) view.findViewById(R.id.day);
		yearWheel.setMinValue(START_YEAR);
		yearWheel.setMaxValue(END_YEAR);
		monthWheel.setMinValue(1);
		monthWheel.setMaxValue(12);
		dayWheel.setMinValue(1);
		NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearWheel.setOnValueChangedListener(monthDays);
		monthWheel.setOnValueChangedListener(monthDays);
	}

	/**
	 * Shows the given date; month is 0 for January.
	 */
	public void setDate(int year, int month, int day) {
		yearWheel.setValue(year);
		monthWheel.setValue(month + 1);
		updateDays();
		dayWheel.setValue(day);
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getTime() {
		return String.format("%d-%02d-%02d", yearWheel.getValue(), monthWheel.getValue(),
				dayWheel.getValue());
	}

	/** Keeps the day wheel to the days of the chosen month. */
	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
		dayWheel.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
