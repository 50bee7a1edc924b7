/*
 * Maps indexes 0 to count-1 onto the integers minValue to maxValue as text, optionally through a
 * String.format pattern, for WheelAdapter users.
 */
package cn.torrofen.actapp.datetool;

import cn.torrofen.actapp.Adapter.WheelAdapter;

/**
 * 数字滚轮的Adapter：从min到max的整数，可按format格式化（如"%02d"）。
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The count is max - min + 1, so 1990 to 2020 gives 31; a max below min gives 0 rather
		// than a negative count.
		return Math.max(0, maxValue - minValue + 1);
	}

	/** 第index项的文字，越界时为null */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return text(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because the minimum can be the longer one, for example -10
		// against 5.
		return Math.max(text(maxValue).length(), text(minValue).length());
	}

	private String text(int value) {
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
