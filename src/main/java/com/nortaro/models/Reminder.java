package com.nortaro.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * reminderId stays 0 until set, and ReminderTable.exists returns false for ids of 0 or less. This
 * constructor leaves programName null.
 */
public class Reminder extends BaseModel {
    public int reminderId;

    public long instanceId;
    public int reminderType;
    public  String programName;
    public String dateTime;

    public String reminderText;



    public Reminder(){

    }

    public  Reminder(long instanceId, String remText, int remType,String dateTime)
    {
        this.instanceId = instanceId;
        this.reminderText = remText;
        this.dateTime = dateTime;
        this.reminderType = remType;
    }
}
