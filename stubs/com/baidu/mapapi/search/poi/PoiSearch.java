/*
 * Stand-in for the Baidu map SDK (no registry serves it): POI search, a map web service, over the
 * small place list in places.json beside this file (name, address, city, uid, coordinates). A
 * keyword matches a place whose name or address contains it: searchNearby keeps those within the
 * radius of the centre, nearest first; searchInBound those inside the bounds, in list order; both
 * answer the page the option asks for (pageNum from 0, pageCapacity places, 10 when unset).
 * searchPoiDetail finds a place by uid. Answers come later on the main thread, with error
 * RESULT_NOT_FOUND (and no places) when nothing is found. destroy drops the listener and pending
 * answers.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : places()) {
            if (matches(place, option.keyword) && option.location != null
                    && metres(option.location, place.location) <= option.radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> metres(option.location, place.location)));
        return answer(page(found, option.pageNum, option.pageCapacity));
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo place : places()) {
            if (matches(place, option.keyword) && option.bound != null && inside(option.bound, place.location)) {
                found.add(place);
            }
        }
        return answer(page(found, option.pageNum, option.pageCapacity));
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (PoiInfo place : places()) {
            if (place.uid.equals(option.poiUid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        }
        return answer(result);
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    private static PoiResult page(List<PoiInfo> found, int pageNum, int pageCapacity) {
        int size = pageCapacity > 0 ? pageCapacity : 10;
        int from = Math.min(found.size(), Math.max(0, pageNum) * size);
        PoiResult result = new PoiResult();
        if (from == found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.allPoi = new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
        }
        return result;
    }

    private boolean answer(final SearchResult result) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (result instanceof PoiResult) {
                listener.onGetPoiResult((PoiResult) result);
            } else {
                listener.onGetPoiDetailResult((PoiDetailResult) result);
            }
        });
        return true;
    }

    private static boolean matches(PoiInfo place, String keyword) {
        return keyword != null && !keyword.isEmpty()
                && (place.name.contains(keyword) || place.address.contains(keyword));
    }

    private static boolean inside(LatLngBounds bound, LatLng point) {
        return point.latitude >= bound.southwest.latitude && point.latitude <= bound.northeast.latitude
                && point.longitude >= bound.southwest.longitude && point.longitude <= bound.northeast.longitude;
    }

    /** Great-circle distance in metres. */
    private static double metres(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The place list, read afresh from places.json so every answer gets its own PoiInfo objects. */
    private static List<PoiInfo> places() {
        try (InputStream in = PoiSearch.class.getResourceAsStream("places.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray list = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            List<PoiInfo> places = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                PoiInfo place = new PoiInfo();
                place.uid = item.getString("uid");
                place.name = item.getString("name");
                place.address = item.getString("address");
                place.location = new LatLng(item.getDouble("lat"), item.getDouble("lng"));
                places.add(place);
            }
            return places;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("places.json beside PoiSearch cannot be read", e);
        }
    }
}
