/*
 * Models an axle position carrying sensors: its type, group and axle indexes, image resource and
 * suspension are set in the constructor. The related Axle and a sensor list are attached later
 * through setters. It is Serializable, and both referenced types are too, so a whole instance can
 * be passed in a Bundle or Intent.
 */
package com.zalnozo.britevio.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 센서가 부착 된 축모델
 */
public class AxleSensor implements Serializable {

    private int axleType;
    private int axleGroupIndex;
    private int axleIndex;
    private int imageResourceId;
    private int suspension;
    private Axle axle;

    private List<Axle> sensors;



    /**
     * Only these five values are set here. axle and sensors stay null until setAxle and setSensors
     * are called.
     */
    public AxleSensor(int axleType, int axleGroupIndex, int axleIndex, int imageResourceId, int suspension) {
        this.axleType = axleType;
        this.axleGroupIndex = axleGroupIndex;
        this.axleIndex = axleIndex;
        this.imageResourceId = imageResourceId;
        this.suspension = suspension;
    }

    public Axle getAxle() {
        return axle;
    }

    public int getAxleGroupIndex() {
        return axleGroupIndex;
    }

    public int getAxleIndex() {
        return axleIndex;
    }

    public int getAxleType() {
        return axleType;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this object.
     */
    public List<Axle> getSensors() {
        return sensors;
    }

    public int getSuspension() {
        return suspension;
    }

    public void setAxle(Axle axle) {
        this.axle = axle;
    }

    public void setAxleGroupIndex(int axleGroupIndex) {
        this.axleGroupIndex = axleGroupIndex;
    }

    public void setAxleIndex(int axleIndex) {
        this.axleIndex = axleIndex;
    }

    public void setAxleType(int axleType) {
        this.axleType = axleType;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setSensors(List<Axle> sensors) {
        this.sensors = sensors;
    }

    public void setSuspension(int suspension) {
        this.suspension = suspension;
    }
}
