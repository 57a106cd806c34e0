/*
 * Holds one sensor channel's empty and full ADC readings, their delta and an enabled flag. Lombok
 * generates accessors, a builder, equals and toString.
 */
package com.zalnozo.britevio.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class EmptyFullValue implements Comparable<EmptyFullValue> {

    /**
     * Builder defaults apply only through builder(). The all-args constructor takes every value
     * explicitly.
     */
    @Builder.Default
    private int index = -1;
    @Builder.Default
    private int channel = -1;
    @Builder.Default
    private int adcEmpty = -1;
    @Builder.Default
    private int adcFull = -1;
    @Builder.Default
    private int adcDelta = -1;
    @Builder.Default
    private boolean enabled = true;

    /**
     * Ordering uses channel alone, while Lombok equals compares every field. Two values can
     * therefore compare as 0 yet be unequal.
     */
    @Override
    public int compareTo(EmptyFullValue other) {
        return Integer.compare(this.getChannel(), other.getChannel());
    }
}
