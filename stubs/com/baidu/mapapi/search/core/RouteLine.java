/*
 * Stand-in for the Baidu map SDK (no registry serves it): base of route lines: end points, duration
 * (seconds) and distance (metres). Parcelled as Serializable, so every subclass shares CREATOR.
 */
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RouteLine implements Parcelable, Serializable {
    public RouteNode starting;
    public RouteNode terminal;
    public int duration;
    public int distance;

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<RouteLine> CREATOR = new Creator<RouteLine>() {
        @Override
        public RouteLine createFromParcel(Parcel in) {
            return (RouteLine) in.readSerializable();
        }

        @Override
        public RouteLine[] newArray(int size) {
            return new RouteLine[size];
        }
    };
}
