/*
 * Holds a double limit and an int term, exposed through plain getters and setters.
 */
package com.zalnozo.britevio.domain;

public class AccLimitTermInfo {

    public double limit;
    public int term;

    public double getLimit() {
        return limit;
    }

    public int getTerm() {
        return term;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public void setTerm(int term) {
        this.term = term;
    }

}
