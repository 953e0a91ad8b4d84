package com.ixsario.kekeShoes.widget;

/**
 * WheelAdapter of the whole numbers from minValue to maxValue, written with format (such as "%02d")
 * when one is given.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue, maxValue;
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
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(text(minValue).length(), text(maxValue).length());
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? text(minValue + index) : null;
	}

	private String text(int value) {
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
