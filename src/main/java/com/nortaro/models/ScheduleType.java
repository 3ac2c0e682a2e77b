/*
 * Two schedule kinds, Schedule and Rewind, fixed to int codes 1 and 2 and returned by getCode.
 */
package com.nortaro.models;

public enum ScheduleType {
    Schedule(1), Rewind(2);

    private final int code;

    ScheduleType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

}
