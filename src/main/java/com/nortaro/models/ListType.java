/*
 * Two list kinds, Rewind and Downloads, each fixed to an int code of 1 or 2 that getCode returns.
 */
package com.nortaro.models;

public enum ListType {

    Rewind(1), Downloads(2);

    private final int code;

    ListType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

}
