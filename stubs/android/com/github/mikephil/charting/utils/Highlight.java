// Stand-in for the chart library's Highlight: which slice (x index = slice position) of which data set.
package com.github.mikephil.charting.utils;

public class Highlight {
	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}

	@Override
	public String toString() {
		return "Highlight, xIndex: " + xIndex + ", dataSetIndex: " + dataSetIndex;
	}
}
