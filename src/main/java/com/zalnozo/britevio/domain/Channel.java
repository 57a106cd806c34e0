/*
 * Holds channel numbers and names in two arrays.
 */
package com.zalnozo.britevio.domain;

public class Channel {

    /**
     * 채널번호
     */
    public int[] number;

    /**
     * 채널명
     */
    public String[] name;

    /**
     * name stays null after this constructor.
     */
    public Channel(int[] number) {
        this.number = number;
    }
}
