/*
 * Holds one feedback submission and moves it between Android components as a Parcel. It carries
 * contact details, the feedback text, and lists of audio and image file paths. The public
 * constructor turns a null token into "NA" and a null image list into an empty list, but keeps a
 * null audio list. writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order, and CREATOR is what the platform calls to rebuild an instance.
 */
package com.nortaro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRequest implements Parcelable {
    /**
     * The public constructor never sets Id, so it is 0 until assigned, yet it is still written
     * first to the Parcel.
     */
    public int Id;

    public String programCode;
    public String device_id;
    public String userId;
    public String token;
    public String email;
    public String name;
    public String mobile;
    public String feedback_text;
    public String country_code;
    public String fullmobile;
    public List<String> audioFilePaths;
    public List<String> imageFilePaths;

    public FeedbackRequest(String programCode, String deviceId, String userId, String token, String email,
                           String name, String mobile, String feedbackText, List<String> audioFilePaths, List<String> imageFilePaths,String country_code,String fullmobile) {
        this.programCode = programCode;
        this.device_id = deviceId;
        this.userId = userId;
        this.token = (token == null) ? "NA" : token;
        this.email = email;
        this.name = name;
        this.mobile = mobile;
        this.feedback_text = feedbackText;
        this.audioFilePaths = audioFilePaths;
        // An empty list lets readers iterate imageFilePaths without a null check; audioFilePaths
        // gets no such default.
        this.imageFilePaths = (imageFilePaths == null) ? new ArrayList<>() : imageFilePaths;
        this.country_code = country_code;
        this.fullmobile = fullmobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeString(this.programCode);
        dest.writeString(this.device_id);
        dest.writeString(this.userId);
        dest.writeString(this.token);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        dest.writeString(this.feedback_text);
        // Images are written before audio, which is the reverse of the declaration order. The
        // Parcel constructor reads them in this same order; if either side changed alone, the two
        // lists would swap.
        dest.writeStringList(this.imageFilePaths);
        dest.writeStringList(this.audioFilePaths);
        dest.writeString(this.country_code);
        dest.writeString(this.fullmobile);
    }

    protected FeedbackRequest(Parcel in) {
        this.Id = in.readInt();
        this.programCode = in.readString();
        this.device_id = in.readString();
        this.userId = in.readString();
        this.token = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        this.feedback_text = in.readString();
        // A list written as null comes back as null, so after a round trip audioFilePaths can
        // still be null.
        this.imageFilePaths = in.createStringArrayList();
        this.audioFilePaths = in.createStringArrayList();
        this.country_code = in.readString();
        this.fullmobile = in.readString();
    }

    public static final Parcelable.Creator<FeedbackRequest> CREATOR = new Parcelable.Creator<FeedbackRequest>() {
        @Override
        public FeedbackRequest createFromParcel(Parcel source) {
            return new FeedbackRequest(source);
        }

        @Override
        public FeedbackRequest[] newArray(int size) {
            return new FeedbackRequest[size];
        }
    };
}
