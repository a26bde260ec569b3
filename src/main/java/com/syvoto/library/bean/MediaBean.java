/*
 * Media item with an id, URL and title that can be passed between Android components as a
 * Parcelable. writeToParcel, the Parcel constructor and readFromParcel must all handle the three
 * strings in the same order.
 */
package com.syvoto.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {

    private String mediaID;

    private String mediaURL;

    private String title;

    public MediaBean(String mediaID, String mediaURL, String title) {
        this.mediaID = mediaID;
        this.mediaURL = mediaURL;
        this.title = title;
    }

    @Override
    public String toString() {
        return "MediaBean{" +
                "mediaID='" + mediaID + '\'' +
                ", mediaURL='" + mediaURL + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is mediaID, mediaURL, title; changing it here without changing both readers would
        // mix up fields.
        dest.writeString(mediaID);
        dest.writeString(mediaURL);
        dest.writeString(title);
    }

    /**
     * Refills an existing instance in place instead of creating a new one.
     */
    public void readFromParcel(Parcel in) {
        mediaID = in.readString();
        mediaURL = in.readString();
        title = in.readString();
    }

    protected MediaBean(Parcel in) {
        mediaID = in.readString();
        mediaURL = in.readString();
        title = in.readString();
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {

        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
