/*
 * Holds one schedule entry, whose @Expose fields are the ones marked for Gson, and can be passed
 * between Android components as a Parcelable. isPlaying() and isReminderSet() compute display
 * values on each call, from App.getInstanceId() and from the Reminder table, rather than from the
 * stored fields of the same names.
 */
package com.nortaro.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.nortaro.App;
import com.nortaro.models.Reminder;
import com.nortaro.models.ReminderTable;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.joda.time.DateTime;

public class ScheduleEntry implements Parcelable {

    @com.google.gson.annotations.Expose
    public String start_timestamp;
    @com.google.gson.annotations.Expose
    public String end_timestamp;
    @com.google.gson.annotations.Expose
    public String name;
    @com.google.gson.annotations.Expose
    public String description;
    @com.google.gson.annotations.Expose
    public int id;
    @com.google.gson.annotations.Expose
    public long instance_id;
    @com.google.gson.annotations.Expose
    public String instance_description;
    @com.google.gson.annotations.Expose
    public String url;
    @com.google.gson.annotations.Expose
    public String image_path;
    @com.google.gson.annotations.Expose
    public int lapse;
    @com.google.gson.annotations.Expose
    public String recorded;
    @com.google.gson.annotations.Expose
    public long dayIndex;
    @com.google.gson.annotations.Expose
    public String starts;
    @com.google.gson.annotations.Expose
    public String ends;
    @com.google.gson.annotations.Expose
    public String day;
    /**
     * These two fields lack the @Expose annotation, yet they are still written to and read from the
     * parcel.
     */
    public int isReminderSet;
    /**
     * The isPlaying() method computes its own value and never reads or writes this field; the same
     * holds for isReminderSet.
     */
    public int isPlaying;
    @com.google.gson.annotations.Expose
    public boolean download_allowed;
    @com.google.gson.annotations.Expose
    public String colour_code;

    public ScheduleEntry() {
    }

    /**
     * Falls back to description when instance_description is null or exactly empty; a string of
     * spaces is returned as it is.
     */
    public String getInstance_description() {
        if (StringUtils.isNullOrEmpty(instance_description)) {
            return description;
        }
        return instance_description;
    }

    public int isPlaying() {
        int isPlaying = 0;

        // Returns 0 only for the entry whose instance_id equals App.getInstanceId(); every other
        // entry gets 8.
        if (instance_id == App.getInstanceId()) {
            isPlaying = 0;
        }
        else {
            isPlaying = 8;
        }
        return isPlaying;
    }

    /**
     * Looks up reminders by instance_id alone, so a reminder of any type counts. It returns 0 only
     * when a row exists and its dateTime is non-null and, parsed with App's formatter, not before
     * now. A missing row, a null dateTime or a past time gives 8.
     */
    public int isReminderSet() {
        if (SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instance_id)).count() > 0L) {
            // querySingle returns one matching row, so with several reminders for this instance
            // only that row's time is checked.
            Reminder reminder = (Reminder) SQLite.select().from(Reminder.class).where(ReminderTable.instanceIdColumn.eq(instance_id)).querySingle();
            if (reminder == null) {
                return 8;
            }
            else if (reminder.dateTime != null) {
                if (App.getDateTimeFormatter().parseDateTime(reminder.dateTime).isBefore(new DateTime())) {
                    return 8;
                }
                else {
                    return 0;
                }
            }
            else {
                return 8;
            }
        }
        else {
            return 8;
        }
    }

    /**
     * Rebuilds entries through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ScheduleEntry> CREATOR = new Parcelable.Creator<ScheduleEntry>() {
        @Override
        public ScheduleEntry createFromParcel(Parcel source) {
            return new ScheduleEntry(source);
        }

        @Override
        public ScheduleEntry[] newArray(int size) {
            return new ScheduleEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.start_timestamp);
        dest.writeString(this.end_timestamp);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.id);
        dest.writeLong(this.instance_id);
        dest.writeString(this.instance_description);
        dest.writeString(this.url);
        dest.writeString(this.image_path);
        dest.writeInt(this.lapse);
        dest.writeString(this.recorded);
        dest.writeLong(this.dayIndex);
        dest.writeString(this.starts);
        dest.writeString(this.ends);
        dest.writeString(this.day);
        dest.writeInt(this.isReminderSet);
        dest.writeInt(this.isPlaying);
        // The boolean is written as one byte, 1 or 0, and the constructor reads any non-zero byte
        // as true.
        dest.writeByte(this.download_allowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.colour_code);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place must be mirrored in the other, or every later value is read from the wrong position.
     */
    protected ScheduleEntry(Parcel in) {
        this.start_timestamp = in.readString();
        this.end_timestamp = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.id = in.readInt();
        this.instance_id = in.readLong();
        this.instance_description = in.readString();
        this.url = in.readString();
        this.image_path = in.readString();
        this.lapse = in.readInt();
        this.recorded = in.readString();
        this.dayIndex = in.readLong();
        this.starts = in.readString();
        this.ends = in.readString();
        this.day = in.readString();
        this.isReminderSet = in.readInt();
        this.isPlaying = in.readInt();
        this.download_allowed = in.readByte() != 0;
        this.colour_code = in.readString();
    }
}
