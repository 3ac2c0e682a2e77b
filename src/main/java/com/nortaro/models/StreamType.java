/*
 * Two stream kinds, LiveStream and RemoteFile, fixed to int codes 1 and 2 and returned by getCode.
 */
package com.nortaro.models;

public enum StreamType {
    LiveStream(1), RemoteFile(2);

    private final int code;

    StreamType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

}
