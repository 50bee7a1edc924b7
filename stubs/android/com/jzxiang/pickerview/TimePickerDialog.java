// Stand-in for the date picker library's TimePickerDialog: a support DialogFragment showing an
// android.widget.DatePicker (spinners) bounded by the builder's min/max millis, with today (clamped
// to the bounds) preselected. 确定 calls OnDateSetListener.onDateSet with the chosen day's local
// midnight (clamped to the bounds); 取消 only closes.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
	private static final String ARG_TITLE = "title", ARG_MIN = "min", ARG_MAX = "max", ARG_TYPE = "type";

	private OnDateSetListener callBack;

	public TimePickerDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		final long min = args.getLong(ARG_MIN, 0);
		final long max = args.getLong(ARG_MAX, Long.MAX_VALUE);
		final DatePicker picker = new DatePicker(getActivity(), null, 0, android.R.style.Widget_DatePicker);
		picker.setCalendarViewShown(false);
		picker.setMinDate(min);
		if (max != Long.MAX_VALUE) {
			picker.setMaxDate(max);
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(clamp(System.currentTimeMillis(), min, max));
		picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setView(picker)
				.setPositiveButton("确定", (d, which) -> {
					picker.clearFocus();
					Calendar day = Calendar.getInstance();
					day.clear();
					day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
					OnDateSetListener l = callBack;
					if (l == null && getActivity() instanceof OnDateSetListener) {
						l = (OnDateSetListener) getActivity();
					}
					if (l != null) {
						l.onDateSet(TimePickerDialog.this, clamp(day.getTimeInMillis(), min, max));
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}

	private static long clamp(long v, long min, long max) {
		return Math.max(min, Math.min(max, v));
	}

	public static class Builder {
		private final Bundle args = new Bundle();
		private OnDateSetListener callBack;

		public Builder setTitleStringId(String title) {
			args.putString(ARG_TITLE, title);
			return this;
		}

		public Builder setMinMillseconds(long millis) {
			args.putLong(ARG_MIN, millis);
			return this;
		}

		public Builder setMaxMillseconds(long millis) {
			args.putLong(ARG_MAX, millis);
			return this;
		}

		/**
		 * The type is stored but never read, so this picker always shows year, month and day. The
		 * library instead shows the fields that the type names.
		 */
		public Builder setType(Type type) {
			args.putString(ARG_TYPE, type.name());
			return this;
		}

		public Builder setCallBack(OnDateSetListener listener) {
			callBack = listener;
			return this;
		}

		public TimePickerDialog build() {
			TimePickerDialog dialog = new TimePickerDialog();
			dialog.setArguments(new Bundle(args));
			dialog.callBack = callBack;
			return dialog;
		}
	}
}
