/*
 * Stream quality levels. Each holds the code StationStream appends to its stream prefix or sends
 * as the stream parameter; verylow's code differs from its name.
 */
package com.nortaro.models;

public enum QualityLevel {
    verylow("aacsblow"), low("low"), med("med"), high("high");

    public String code;

    QualityLevel(String code) {
        this.code = code;

    }
}
