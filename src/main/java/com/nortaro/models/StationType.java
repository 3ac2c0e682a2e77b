/*
 * Two station kinds, MainStation and Quran, fixed to int codes 1 and 2 and returned by getCode.
 */
package com.nortaro.models;

public enum StationType {
    MainStation(1), Quran(2);

    private final int code;

    StationType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

}
