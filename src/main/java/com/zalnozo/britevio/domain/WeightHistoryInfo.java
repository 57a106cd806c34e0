/*
 * Serializable record of one weighing event with public fields; getTotal sums its per-axle
 * weights, capped at the axle count.
 */
package com.zalnozo.britevio.domain;

import java.io.Serializable;

public class WeightHistoryInfo implements Serializable {
	private static final long serialVersionUID = 7601874962368254074L;

	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_MIDDLE = 2;
	public static final int TYPE_FULL = 3;
	public static final int TYPE_CORRECTION = 4;
	public static final int TYPE_ADMIN = 5;

	public int id;
	public int type;
	public String date;
	public String location;
	public int axle;
	public int[] weights;
	public boolean selected;
    public int state;

	public WeightHistoryInfo(int id, int type, int state, String date, String location, int axle, int[] weights) {
		this.id = id;
		this.selected = false;
		this.type = type;
        this.state = state;
		this.date = date;
		this.location = location;
		this.axle = axle;
		this.weights = weights;
	}

	public int getTotal() {
		if (weights == null || weights.length == 0) {
			return 0;
		}

		// A positive axle limits the sum to that many leading entries, and zero or a negative
		// value sums every entry: weights {5,6,7} with axle 2 gives 11, with axle 0 gives 18.
		int ax = axle;
		int count = weights.length;
		if (ax > 0) {
			count = Math.min(ax, count);
		}

		int total = 0;
		for (int i = 0; i < count; i++) {
			total += weights[i];
		}
		return total;
	}
}
