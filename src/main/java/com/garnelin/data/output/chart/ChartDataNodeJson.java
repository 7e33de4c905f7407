/*
 * A serializable chart point holding a start and end as longs, a double value, a frequency and a
 * label. Only the start, end and value have getters; frequency and label can only be set.
 */
package com.garnelin.data.output.chart;

import java.io.Serializable;

public class ChartDataNodeJson implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startDate;
	private long endDate;
	private double value;
	private long frequency;
	private String label;

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setFrequency(long frequency) {
		this.frequency = frequency;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
