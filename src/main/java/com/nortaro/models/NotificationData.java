/*
 * Holds one notification's title, body, image and file links, id and time. It is filled by Gson
 * through the @Expose fields or built directly, and passed between components as a Parcel. Its
 * helpers feed views: the image loads from image_url with a fallback drawable, image visibility
 * follows whether image_url is present, and getRawBody strips markup when isHtml is set.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.nortaro.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nortaro.R;
import com.nortaro.utils.ImageLoader;
import com.nortaro.utils.StringUtils;

public class NotificationData implements Parcelable {
    @com.google.gson.annotations.Expose
    public String title;

    @com.google.gson.annotations.Expose
    public String file_url;

    @com.google.gson.annotations.Expose
    public String image_url;

    @com.google.gson.annotations.Expose
    public int notification_id = 0;

    @com.google.gson.annotations.Expose
    public boolean isHtml = false;

    @com.google.gson.annotations.Expose
    private String body;

    /**
     * The public constructor does not set time, so it stays 0 unless Gson or the Parcel fills it.
     */
    @com.google.gson.annotations.Expose
    public long time;

    public NotificationData(String title, String body, String imageUrl, String fileUrl,
                            int notification_id, boolean isHtml) {
        this.title = title;
        this.body = body;
        this.image_url = imageUrl;
        this.file_url = fileUrl;
        this.notification_id = notification_id;
        this.isHtml = isHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setNotificationImage(Context context, ImageView imageView) {
        // The drawable is passed as the fallback that ImageLoader uses for a missing or failed
        // image_url.
        ImageLoader.loadImage(context, image_url, imageView, R.drawable.nortaro_pngtree);
    }

    public int getImageVisiblity() {
        // GONE rather than INVISIBLE, so an absent image takes no layout space.
        return StringUtils.isNullOrEmpty(image_url) ? View.GONE : View.VISIBLE;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getRawBody() {
        if (!isHtml) {
            return body;
        }

        // fromHtml parses the markup and toString drops the tags, so "<b>Hi</b>" becomes "Hi".
        return Html.fromHtml(body).toString();
    }

    public boolean hasValidFileURL() {
        // The empty check runs first, so URLUtil.isValidUrl only sees a non-empty string, and both
        // tests must pass.
        return !StringUtils.isNullOrEmpty(file_url) && URLUtil.isValidUrl(file_url);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.image_url);
        dest.writeString(this.file_url);
        // time is written before notification_id, unlike the declaration order, and the reader
        // mirrors this.
        dest.writeLong(this.time);
        dest.writeInt(this.notification_id);
        // The boolean travels as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isHtml ? (byte) 1 : (byte) 0);
    }

    protected NotificationData(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        this.image_url = in.readString();
        this.file_url = in.readString();
        this.time = in.readLong();
        this.notification_id = in.readInt();
        this.isHtml = in.readByte() != 0;
    }

    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        @Override
        public NotificationData createFromParcel(Parcel source) {
            return new NotificationData(source);
        }

        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };
}
