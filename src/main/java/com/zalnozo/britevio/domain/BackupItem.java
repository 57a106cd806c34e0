package com.zalnozo.britevio.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One row of the backup list: type 1 is a section header (key only), type 0 a key/value row.
 */
@Getter
@AllArgsConstructor
public class BackupItem {
    private int type;
    private String key;
    private String value;

    public BackupItem(int type, String key) {
        this(type, key, null);
    }
}
