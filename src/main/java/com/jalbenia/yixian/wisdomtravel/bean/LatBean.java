/*
 * Carries a coordinate pair and an optional address between Android components as a Parcelable.
 * writeToParcel and CREATOR must handle the fields in the same order (lat, lng, address), because
 * a Parcel stores values by position and keeps no field names.
 */
package com.jalbenia.yixian.wisdomtravel.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place sent by the H5 pages (bd09ll): coordinates and an optional address.
 */
public class LatBean implements Parcelable {
    private double lat;
    private double lng;
    /**
     * address has no setter, so in this class only createFromParcel assigns it.
     */
    private String address;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writes here must match the reads in createFromParcel; swapping the two doubles would
        // silently exchange latitude and longitude.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(address);
    }

    public static final Creator<LatBean> CREATOR = new Creator<LatBean>() {
        @Override
        public LatBean createFromParcel(Parcel in) {
            LatBean bean = new LatBean();
            bean.lat = in.readDouble();
            bean.lng = in.readDouble();
            bean.address = in.readString();
            return bean;
        }

        @Override
        public LatBean[] newArray(int size) {
            return new LatBean[size];
        }
    };
}
