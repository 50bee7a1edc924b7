// Stand-in for the date picker library's callback: gets the chosen day's millis when OK is tapped.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
	void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
