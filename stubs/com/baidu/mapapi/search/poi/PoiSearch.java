/*
 * Stand-in for the Baidu map SDK (no registry serves it): POI search, a map web service. No map data
 * exists here, so every search is answered later on the main thread with error RESULT_NOT_FOUND (and
 * no places). destroy drops the listener and pending answers.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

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
        return answer(new PoiResult());
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        return answer(new PoiResult());
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        return answer(new PoiDetailResult());
    }

    public void destroy() {
        listener = null;
        main.removeCallbacksAndMessages(null);
    }

    private boolean answer(final SearchResult result) {
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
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
}
