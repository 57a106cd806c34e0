/*
 * Lists the user roles, each carrying an integer code that Lombok exposes through getType.
 */
package com.zalnozo.britevio.domain;

import lombok.Getter;

@Getter
public enum UserType {
    /**
     * Declaration order differs from code order, so ordinal() does not match the code:
     * ADMIN_OLD_SDK has code 3 but ordinal 1.
     */
    ADMIN(0),
    ADMIN_OLD_SDK(3),
    ADMIN_WITH_AUTOSTART(1),
    ADMIN_WITH_AUTOSTART_OLD_SDK(4),
    ADMIN_WITH_AUTOSTART_SERIAL(2),
    ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD(5),

    AS(10),
    MANAGER(11),

    DRIVER(20),
    DRIVER_OLD_SDK(21),
    DRIVER_WITH_AUTOSTART(22),
    DRIVER_WITH_AUTOSTART_SERIAL(23),
    DRIVER_WITH_EMPTYFULL(24),
    DRIVER_WITH_EMPTYFULL_AUTOSTART(25),
    DRIVER_WITH_EMPTYFULL_AUTOSTART_SERIAL(26),
    DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK(27),
    DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK_SERIAL(28),
    DRIVER_FOR_RWANDA(29),
    DRIVER_FOR_GS(30),

    GUEST(99);

    private int type;

    private UserType(int type) {
        this.type = type;
    }
}
