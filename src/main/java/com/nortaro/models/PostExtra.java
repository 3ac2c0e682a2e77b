/*
 * Carries a playable item across intents as a Parcelable. writeToParcel flattens the six fields,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package com.nortaro.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable item of the playback playlist, passed as the "com.nortaro.POST" and
 * "com.nortaro.ATTACHMENT" extras. id tells playlist items apart, itemKey is the key into
 * App.getRewindItemsByDate (the ProgramItem date) and listType one of the ListType codes.
 */
public class PostExtra implements Parcelable {
    public long id;

    public long itemKey;

    public int listType;

    public String title;

    public String artist;

    public String url;

    public PostExtra() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, itemKey, listType, title, artist, url must match the reads in the
        // Parcel constructor; swapping two lines would shift every later field.
        dest.writeLong(this.id);
        dest.writeLong(this.itemKey);
        dest.writeInt(this.listType);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.url);
    }

    protected PostExtra(Parcel in) {
        this.id = in.readLong();
        this.itemKey = in.readLong();
        this.listType = in.readInt();
        // readString returns null where null was written, so absent strings survive the round
        // trip.
        this.title = in.readString();
        this.artist = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<PostExtra> CREATOR = new Parcelable.Creator<PostExtra>() {
        @Override
        public PostExtra createFromParcel(Parcel source) {
            return new PostExtra(source);
        }

        @Override
        public PostExtra[] newArray(int size) {
            return new PostExtra[size];
        }
    };
}
