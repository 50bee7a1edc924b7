// Stand-in for the chart library's PieDataSet: the slice values and their colours (resolved colour
// ints, used in turn); the other setters only store values.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift;
	private float valueTextSize;
	private int valueTextColor;
	private boolean drawValues = true;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries != null ? entries : new ArrayList<Entry>();
		this.label = label;
	}

	public List<Entry> getYVals() {
		return entries;
	}

	public int getEntryCount() {
		return entries.size();
	}

	public String getLabel() {
		return label;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors != null ? colors : new ArrayList<Integer>();
	}

	/** The colour of slice i (colours repeat when there are fewer colours than slices). */
	public int getColor(int i) {
		return colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size());
	}

	public void setSliceSpace(float px) {
		sliceSpace = px;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSelectionShift(float px) {
		selectionShift = px;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setDrawValues(boolean draw) {
		drawValues = draw;
	}
}
