/*
 * Holds per-axle loaded and empty weights for one serial, with Lombok generating the accessors.
 */
package com.zalnozo.britevio.domain;

import lombok.Data;

@Data
public class Weight {
    private String serial = "";
    private double totalWeight = 0d;
    private int axle = 0;
    private double[] weights = new double[0];
    private double[] emptyWeights = new double[0];

    /**
     * Returns 0 for a null array or an index outside 0..length-1, instead of throwing.
     */
    public double getWeightAt(int axleIndex) {
        if (weights == null || axleIndex < 0 || axleIndex >= weights.length) {
            return 0d;
        }
        return weights[axleIndex];
    }

    public double getEmptyWeightAt(int axleIndex) {
        if (emptyWeights == null || axleIndex < 0 || axleIndex >= emptyWeights.length) {
            return 0d;
        }
        return emptyWeights[axleIndex];
    }

    /**
     * Arrays only ever grow, and growing replaces them with zeroed ones, which drops the old
     * values; a count of 0 or less changes nothing.
     */
    public void ensureArrays(int axleCount) {
        if (axleCount <= 0) {
            return;
        }
        if (weights == null || weights.length < axleCount) {
            weights = new double[axleCount];
        }
        if (emptyWeights == null || emptyWeights.length < axleCount) {
            emptyWeights = new double[axleCount];
        }
        // axle takes the requested count even when the arrays stay longer than it.
        axle = axleCount;
    }
}
