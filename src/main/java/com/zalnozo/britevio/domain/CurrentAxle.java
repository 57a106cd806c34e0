/*
 * Cursor over axle group and wheel index.
 */
package com.zalnozo.britevio.domain;

public class CurrentAxle {

    public int group = 0;
    public int index = 0;

    /**
     * Example: from 0/0, increase(true) gives group 1, index 2. Returning this allows chained
     * calls.
     */
    public CurrentAxle increase(boolean hasDualWheel) {
        group++;
        index += hasDualWheel ? 2 : 1;
        return this;
    }

    public CurrentAxle increase() {
        return this.increase(false);
    }

    public CurrentAxle init() {
        group = 0;
        index = 0;
        return this;
    }

}
