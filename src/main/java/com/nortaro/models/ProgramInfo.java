/*
 * A Gson-mapped record of a program's station id, numeric code and two names, with no logic.
 */
package com.nortaro.models;

public class ProgramInfo {
    @com.google.gson.annotations.Expose
    public int stationId;
    @com.google.gson.annotations.Expose
    public int programCode;
    @com.google.gson.annotations.Expose
    public String programName;
    @com.google.gson.annotations.Expose
    public String nameEng;
}
