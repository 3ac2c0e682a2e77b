/*
 * A Gson-mapped time slot with an id, duration, label and details, set once through the
 * constructor. The fields are package-private and only duration and details have getters, so
 * slotId and label can be read only from within this package.
 */
package com.nortaro.models;

public class ProgramSlot {
    @com.google.gson.annotations.Expose
    int slotId;

    @com.google.gson.annotations.Expose
    int duration;

    @com.google.gson.annotations.Expose
    String label;

    @com.google.gson.annotations.Expose
    String details;

    public ProgramSlot(int slotId,
                       int duration,
                       String label,
                       String details) {
        this.slotId = slotId;
        this.duration = duration;
        this.label = label;
        this.details = details;
    }

    public int getDuration() {
        return duration;
    }


    public String getDetails() {
        return details;
    }
}
