package com.nortaro.models;

/**
 * Schedule slot with an id, a duration, a label and details. Only duration and details have
 * getters.
 */
public class ProgramSlot {
    @e3.a_2
    int slotId;

    @e3.a_2
    int duration;

    @e3.a_2
    String label;

    @e3.a_2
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
