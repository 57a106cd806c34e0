/*
 * Bean pairing an axle count and code with a file name.
 */
package com.zalnozo.britevio.domain;

public class CarType {

    private int axleCount;
    private String fileName;

    public String getAxleCode() {
        return axleCode;
    }

    public int getAxleCount() {
        return axleCount;
    }

    public String getFileName() {
        return fileName;
    }

    public void setAxleCode(String axleCode) {
        this.axleCode = axleCode;
    }
    public void setAxleCount(int axleCount) {
        this.axleCount = axleCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * axleCode is declared after its accessors. Field order does not affect Java or Gson here.
     */
    private String axleCode;

}
