package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

/**
 * News item parsed from JSON, ordered by date and passed between components as a Parcelable.
 */
public class NewsFeeds implements Comparator<NewsFeeds>, Comparable<NewsFeeds>, Parcelable {

    /**
     * News type.
     */
    private int type;

    /**
     * News description.
     */
    @SerializedName("bContent")
    private String shortMessage;

    /**
     * News title.
     */
    private String title;

    /**
     * News date.
     */
    @SerializedName("createdOn")
    private Long date;

    /**
     * Detail id of news.
     */
    @SerializedName("id")
    private Long detailId;

    public NewsFeeds(int type, Long detailId, String shortMessage, String title, Long date) {
        super();
        this.type = type;
        this.shortMessage = shortMessage;
        this.detailId = detailId;
        this.title = title;
        this.date = date;
    }

    /**
     * Getting news type.
     * 
     * @return Type of news
     */
    public final int getType() {
        return type;
    }

    /**
     * Setting news type.
     * 
     * @param type
     */
    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Getting detail id of selected news.
     * 
     * @return Detail Id of news
     */
    public final Long getDetailId() {
        return detailId;
    }

    /**
     * Setting detail id of selected news.
     * 
     * @param detailId
     */
    public final void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    /**
     * Getting short description of news.
     * 
     * @return Short news message.
     */
    public final String getShortMessage() {
        return shortMessage;
    }

    /**
     * Setting short description of news.
     * 
     * @param shortMessage
     */
    public final void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    /**
     * Getting date of news.
     * 
     * @return News date
     */
    public final Long getDate() {
        return date;
    }

    /**
     * Setting date of news.
     * 
     * @param date
     */
    public final void setDate(Long date) {
        this.date = date;
    }

    /**
     * Getting title of news.
     * 
     * @return News title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Setting title of news.
     * 
     * @param title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return JSON String of NewsFeeds object
     */
    public final String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Constructor used by CREATOR.
     * 
     * @param in Parcel
     */
    private NewsFeeds(Parcel in) {
        type = in.readInt();
        title = in.readString();
        date = (Long) in.readValue(Long.class.getClassLoader());
        detailId = (Long) in.readValue(Long.class.getClassLoader());
        shortMessage = in.readString();
    }

    public static Parcelable.Creator<NewsFeeds> getCreator() {
        return CREATOR;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NewsFeeds> CREATOR = new Parcelable.Creator<NewsFeeds>() {
        public NewsFeeds createFromParcel(Parcel in) {
            return new NewsFeeds(in);
        }

        public NewsFeeds[] newArray(int size) {
            return new NewsFeeds[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel out, int i) {
        out.writeInt(type);
        out.writeString(title);
        out.writeValue(date);
        out.writeValue(detailId);
        out.writeString(shortMessage);
    }

    /**
     * Orders by date, earliest first. Both dates must be non-null, because Long.compareTo is
     * called on them.
     */
    @Override
    public final int compareTo(NewsFeeds compareNews) {
        return this.getDate().compareTo(compareNews.getDate());
    }

    /**
     * Ignores the receiver and compares the two arguments by date. For example, dates 5 and 9 give
     * -1. Two null dates give 0; otherwise both must be non-null for the unboxing comparison.
     */
    @Override
    public final int compare(NewsFeeds newsfeeds1, NewsFeeds newsfeeds2) {
        Long arg1 = newsfeeds1.getDate();
        Long arg2 = newsfeeds2.getDate();
        return (arg1 == null ? arg2 == null : arg1.equals(arg2)) ? 0 : arg1 > arg2 ? 1 : -1;
    }
}
