/*
 * Describes one station's stream settings, filled by Gson or the constructor, and builds stream
 * and API URLs from them. Quality selection is global: setQuality stores both the built URL and
 * the level in App. getCurrentUrl and getStreamUrl read those values back from App rather than
 * from this object. When no stream URL is stored yet, getCurrentUrl first falls back to verylow,
 * which also changes App's stored quality.
 */
package com.nortaro.models;

import android.content.Context;

import com.nortaro.App;
import com.nortaro.utils.StringUtils;

public class StationStream {
    @com.google.gson.annotations.Expose
    public int stationId;
    @com.google.gson.annotations.Expose
    public String title;
    @com.google.gson.annotations.Expose
    public int streamId;
    @com.google.gson.annotations.Expose
    private String station;
    @com.google.gson.annotations.Expose
    private String streamPrefix;
    @com.google.gson.annotations.Expose
    private String streamUrl;
    @com.google.gson.annotations.Expose
    private String apiUrl;
    @com.google.gson.annotations.Expose
    private String server;
    private String note;
    @com.google.gson.annotations.Expose
    private String label;
    @com.google.gson.annotations.Expose
    public int bitrate;
    @com.google.gson.annotations.Expose
    String mediumUrl;
    @com.google.gson.annotations.Expose
    String lowUrl;
    @com.google.gson.annotations.Expose
    String highUrl;
    @com.google.gson.annotations.Expose
    private String token;
    /**
     * Style resource the station's screens apply before inflating.
     */
    public int theme;

    public StationStream(int id, String title, String station, String streamPrefix, int streamId,
                         String streamUrl, String apiUrl, String note, String server,
                         String label, int bitrate, String mediumstreamUrl, String lowstreamUrl,
                         String highstreamUrl, String token, int theme) {
        this.stationId = id;
        this.streamId = streamId;
        this.title = title;
        this.station = station;
        this.streamPrefix = streamPrefix;

        this.streamUrl = streamUrl;
        this.apiUrl = apiUrl;
        this.server = server;
        this.note = note;
        this.label = label;
        this.bitrate = bitrate;
        this.mediumUrl = mediumstreamUrl;
        this.lowUrl = lowstreamUrl;
        this.highUrl = highstreamUrl;
        this.token = token;
        this.theme = theme;
    }

    private String buildQualityUrl(QualityLevel level) {
        // Plain concatenation with no separator: prefix "radio_" with verylow gives
        // "radio_aacsblow", and a null prefix gives "nullaacsblow".
        String url = this.streamPrefix + level.code;

        return url;
    }

    public String getHighUrl() {
        return highUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getApiUrl(Context context) {
        // Adds App's language name for the context as one path segment after apiUrl.
        return this.apiUrl + "/" + App.getLanguageName(context);
    }

    public String getCurrentUrl() {
        // A null or empty stored URL triggers the verylow default before the read.
        if (StringUtils.isNullOrEmpty(App.getStreamUrl())) {
            setQuality(QualityLevel.verylow);
        }

        return App.getStreamUrl();
    }

    public String getStreamUrl(Context context) {
        // The stream value comes from App's current quality, not from this object. Parts are
        // joined as-is without encoding, so station "s1" at med gives
        // "?station=s1&stream=med&lang=" followed by the language name.
        String url = this.streamUrl + "?station=" + this.station + "&stream=" + App.getStreamQuality().code + "&lang=" + App.getLanguageName(context);
        return url;
    }

    public String getLowUrl() {
        return lowUrl;
    }

    public void setQuality(QualityLevel qualityLevel) {

        String url = buildQualityUrl(qualityLevel);
        // Both App setters run together so the stored URL and the stored quality stay in step.
        App.setStreamUrl(url);
        App.setStreamQuality(qualityLevel);
    }
}
