package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calmeria.medical.utils.GlobalInfo;

import java.util.Calendar;

/**
 * Picks a day for the report query; the picked date goes to GlobalInfo.strYear, strMonth (1-12)
 * and strDay, which ReportRequire_Activity reads when it resumes.
 */
public class Activity_Calendar extends Activity implements DatePicker.OnDateChangedListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar today = Calendar.getInstance();
		DatePicker picker = new DatePicker(this);
		// Calendar.MONTH is 0-based like the picker's month, so it passes through unchanged.
		picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH), this);
		setContentView(picker);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		GlobalInfo.strYear = String.valueOf(year);
		// Converts to 1-12: March arrives as 2 and is stored as "3". Nothing is zero-padded.
		GlobalInfo.strMonth = String.valueOf(monthOfYear + 1);
		GlobalInfo.strDay = String.valueOf(dayOfMonth);
		// The first change closes the screen, so a pick is a single step.
		finish();
	}
}
