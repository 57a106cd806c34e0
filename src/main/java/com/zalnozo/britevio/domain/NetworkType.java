/*
 * Enumerates the link kinds with numeric codes.
 */
package com.zalnozo.britevio.domain;

import lombok.Getter;

@Getter
public enum NetworkType {

    BLUETOOTH(0), SERIAL(1);

    private int type;

    NetworkType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
