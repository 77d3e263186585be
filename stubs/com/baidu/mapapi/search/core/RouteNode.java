/* Stand-in for the Baidu map SDK (no registry serves it): start or end point of a route line; serialises its point as two doubles. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RouteNode implements Serializable {
    public transient LatLng location;

    public LatLng getLocation() {
        return location;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(location == null ? null : new double[] {location.latitude, location.longitude});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        double[] point = (double[]) in.readObject();
        location = point == null ? null : new LatLng(point[0], point[1]);
    }
}
