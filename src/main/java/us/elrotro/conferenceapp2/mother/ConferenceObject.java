/*
 * Holds one conference record as Gson reads it from JSON: an int id, texts for name, place, date
 * and time, three image urls, and three long timestamps. Only the image urls can change after
 * construction; everything else is read through getters.
 */
package us.elrotro.conferenceapp2.mother;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One conference of the mother app's list, as the conference server describes it.
 */
public class ConferenceObject {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("logo_url")
    private String logoUrl;

    @Expose
    @SerializedName("icon_url")
    private String iconUrl;

    @Expose
    @SerializedName("banner_url")
    private String bannerUrl;

    @Expose
    @SerializedName("place")
    private String place;

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    @Expose
    @SerializedName("start_timestamp")
    private long startTimestamp;

    @Expose
    @SerializedName("end_timestamp")
    private long endTimestamp;

    /**
     * The parameter order differs from the field order (bannerUrl before iconUrl, id after the
     * texts), and seven parameters are Strings, so swapping two of them in a call still compiles.
     */
    public ConferenceObject(String name, String logoUrl, String place, String date, String time, String bannerUrl,
                            String iconUrl, int id, long timestamp, long startTimestamp, long endTimestamp) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.place = place;
        this.date = date;
        this.time = time;
        this.bannerUrl = bannerUrl;
        this.iconUrl = iconUrl;
        this.id = id;
        this.timestamp = timestamp;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * The three image urls are the only fields with setters, so they can be replaced after Gson
     * has filled the object.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * The getter is spelled getEndTimeStamp, with a capital S, unlike the field and the other
     * timestamp getters.
     */
    public long getEndTimeStamp() {
        return endTimestamp;
    }
}
