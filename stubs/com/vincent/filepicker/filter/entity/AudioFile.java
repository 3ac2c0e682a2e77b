// Stand-in for com.vincent.filepicker.filter.entity.AudioFile (MultiType-FilePicker 1.0.8), which is not served here.
// A Parcelable that carries the picked audio file's path.
package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioFile implements Parcelable {
    /**
     * Only the path is parcelled, while the library's AudioFile also carries name, size, duration
     * and more.
     */
    private String path;

    protected AudioFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
