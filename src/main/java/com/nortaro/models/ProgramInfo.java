package com.nortaro.models;

/**
 * Four public fields and no constructor. All start as 0 or null.
 */
public class ProgramInfo {
    @e3.a_2
    public int stationId;
    @e3.a_2
    public int programCode;
    @e3.a_2
    public String programName;
    @e3.a_2
    public String nameEng;
}
