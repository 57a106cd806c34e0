/*
 * Holds one labelled value with its unit, kept as strings for display.
 */
package com.zalnozo.britevio.domain;

import java.io.Serializable;

/**
 * 축하중 정보 모델
 */
public class DataInfo implements Serializable {

    /**
     * The fixed UID keeps existing serialized data readable after compatible class changes.
     */
    private static final long serialVersionUID = -168883253590956539L;

    public String item;
    public String value;
    public String unit;
    public DataInfo(String item, String value, String unit) {
        this.item = item;
        this.value = value;
        this.unit = unit;
    }

}
