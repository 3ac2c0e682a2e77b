/*
 * Message severity levels, each fixed to an int code from Info at 1 through Normal at 5, returned
 * by getCode.
 */
package com.nortaro.models;

public enum MessageLevel  {
    Info(1), Warn(2), Error(3), Success(4), Normal(5);

    private final int code;

    MessageLevel(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

}
