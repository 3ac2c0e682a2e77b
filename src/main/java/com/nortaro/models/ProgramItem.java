/*
 * Wraps one program entry, made of a stream url, show name and id, a date and the matched
 * ScheduleEntry, and derives view values from it. Most getters return a View visibility constant,
 * a color or formatted text. When matchedShow or the field they need is missing, they fall back to
 * an empty string, GONE, INVISIBLE or white. Both isPlaying methods compare date with App's
 * current rewind item and check NortaRoService and PlaybackService, so their results follow global
 * playback state rather than this object alone.
 */
package com.nortaro.models;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nortaro.App;
import com.nortaro.NortaRoService;
import com.nortaro.R;
import com.nortaro.utils.PlaybackService;
import com.nortaro.utils.ScheduleEntry;
import com.nortaro.utils.StringUtils;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public class ProgramItem implements Parcelable {
    @com.google.gson.annotations.Expose
    public String url;
    @com.google.gson.annotations.Expose
    public String showName;
    @com.google.gson.annotations.Expose
    public String showId;
    @com.google.gson.annotations.Expose
    public long date;
    @com.google.gson.annotations.Expose
    public ScheduleEntry matchedShow;
    /**
     * Neither downloadId nor downloadProgress is written to the Parcel, so both are 0 on a rebuilt
     * item.
     */
    public int downloadId;
    private int downloadProgress;

    public ProgramItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Animation getAnimation(Context context) {
        // Returns null when the show is not downloadable, so callers must handle a missing
        // animation.
        if (matchedShow != null && matchedShow.download_allowed) {
            Animation animRotateClockwise = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
            return animRotateClockwise;
        }
        return null;
    }

    public int getBGColor(Context context) {
        int color;
        try {

            // Color.parseColor accepts strings such as "#FF8800"; a malformed code throws, and the
            // catch turns that into white as well.
            if (matchedShow != null && !StringUtils.isNullOrEmpty(matchedShow.colour_code)) {
                color = Color.parseColor(matchedShow.colour_code);
            } else {
                color = context.getResources().getColor(R.color.white);
            }
        } catch (Exception ex) {
            return context.getResources().getColor(R.color.white);
        }

        return color;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getEndTime() {
        if (matchedShow == null)
             return "";

        if (StringUtils.isNullOrEmpty(matchedShow.ends))
             return "";

        // Appends the offset, parses with App's date-time-zone formatter, then prints with App's
        // time formatter. A string the parser rejects throws, is printed, and the method falls
        // through to "".
        try{
        // times are parsed with a fixed +05:30 offset
        return App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(matchedShow.ends + " +0530"));
        } catch(Exception e)
        {
             e.printStackTrace();
        }

        return "";
    }

    public String getIntanceDescription() {
        if (matchedShow == null)
            return "";


        // instance_description wins and description is the fallback. For example, an empty
        // instance_description with description "Talk" returns "Talk", and both empty returns "".
        if (StringUtils.isNullOrEmpty(matchedShow.instance_description)) {
            if (!StringUtils.isNullOrEmpty(matchedShow.description)) {
                return matchedShow.description;
            }

            return "";
        }

        return matchedShow.instance_description;
    }

    public String getStartTime() {
        if (matchedShow == null)
            return "";


        if (StringUtils.isNullOrEmpty(matchedShow.starts))
            return "";

        // Follows the same parse-and-print path as getEndTime, using starts.
        try{
            // times are parsed with a fixed +05:30 offset
            return App.getTimeFormatter().print(App.getDateTimeZoneFormatter().parseDateTime(matchedShow.starts + " +0530"));
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Each call formats both times again. INVISIBLE keeps the view's space, unlike the GONE used
     * elsewhere.
     */
    public int hasTime() {
        if (StringUtils.isNullOrEmpty(getStartTime()))
            return View.INVISIBLE;

        if (StringUtils.isNullOrEmpty(getEndTime()))
            return View.INVISIBLE;

        return View.VISIBLE;
    }

    public int isDownloadable() {
        // This is the same test as isDownloadableProgram, returned as a visibility instead of a
        // boolean.
        if (matchedShow != null && matchedShow.download_allowed) {
            return View.VISIBLE;
        }

        return View.GONE;
    }

    public boolean isDownloadableProgram() {
        if (matchedShow != null) {
            return matchedShow.download_allowed;
        }

        return false;
    }

    /**
     * vuMeterView.resume(true) is reached only when this item's date equals the current rewind item's date and the
     * live stream is not playing. Every other path calls vuMeterView.stop(false).
     */
    public void isPlaying(VuMeterView vuMeterView) {
        if (App.getCurrentRewindItem() == null) {
            vuMeterView.stop(false);
            return;
        }

        if (NortaRoService.isLiveStreamPlaying()) {
            vuMeterView.stop(false);
            return;
        }

        if (date == App.getCurrentRewindItem().date)
            vuMeterView.resume(true);
        else
            vuMeterView.stop(false);

    }

    public int isPlaying() {
        if (App.getCurrentRewindItem() == null)
            return View.GONE;

        if (NortaRoService.isLiveStreamPlaying())
            return View.GONE;

        // A matching date alone is not enough. The indicator shows only while PlaybackService
        // reports playing and not play-when-ready; every other case returns GONE.
        if (date == App.getCurrentRewindItem().date) {
            if (PlaybackService.isPlaying() && !PlaybackService.isPlayWhenReady())
                return View.VISIBLE;
        }

        return View.GONE;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.showName);
        dest.writeString(this.showId);
        dest.writeLong(this.date);
        // writeParcelable requires ScheduleEntry to be Parcelable, and the reader passes
        // ScheduleEntry's class loader to rebuild it.
        dest.writeParcelable(this.matchedShow, flags);
    }

    protected ProgramItem(Parcel in) {
        this.url = in.readString();
        this.showName = in.readString();
        this.showId = in.readString();
        this.date = in.readLong();
        this.matchedShow = in.readParcelable(ScheduleEntry.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProgramItem> CREATOR = new Parcelable.Creator<ProgramItem>() {
        @Override
        public ProgramItem createFromParcel(Parcel source) {
            return new ProgramItem(source);
        }

        @Override
        public ProgramItem[] newArray(int size) {
            return new ProgramItem[size];
        }
    };
}
