/*
 * Mutable holder for one sensor reading (channel, ADC value, count, serial), whose natural order
 * sorts readings by channel alone.
 */
package com.zalnozo.britevio.domain;

public class SensorValue implements Comparable<SensorValue> {
    private int adc;
    private int channel;
    /**
     * Neither constructor sets count, so it stays at -1 until setCount is called.
     */
    private int count = -1;
    private int serial;

    // getter
    public int getAdc() {
        return adc;
    }

    public int getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }

    public int getSerial() {
        return serial;
    }

    // setter
    public void setAdc(int adc) {
        this.adc = adc;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }


    @Override
    public int compareTo(SensorValue o) {
        if (this.getChannel() < o.getChannel()) {
            return -1;
        } else if (this.getChannel() > o.getChannel()) {
            return 1;
        } else {
            return 0;
        }
    }

    public SensorValue(int channel) {
        // A reading made from a channel alone gets -1 for both ADC and serial.
        this(channel, -1, -1);
    }

    public SensorValue(int channel, int adc, int serial) {
        this.channel = channel;
        this.adc = adc;
        this.serial = serial;
    }
}
