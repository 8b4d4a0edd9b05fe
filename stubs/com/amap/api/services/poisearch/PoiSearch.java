// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;

/** Finds places of the local list by keyword; answers reach the listener from the main looper. */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    /** A keyword and a category (the local places have none, so it is not used). */
    public static class Query {
        final String keyword;
        final String category;
        int pageSize = 20;

        public Query(String keyword, String category) {
            this.keyword = keyword;
            this.category = category;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** Stand-in internal: the code for a search without a query. */
    private static final int ERROR_NO_QUERY = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;
    private Query query;

    /** Throws before the privacy consent (ServiceSettings). */
    public PoiSearch(Context context, Query query) throws AMapException {
        ServiceSettings.checkPrivacy(context);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /** The first page of places matching the query, code 1000 (an empty page when none match). */
    public void searchPOIAsyn() {
        final Query asked = query;
        handler.post(() -> {
            OnPoiSearchListener current = listener;
            if (current == null) {
                return;
            }
            if (asked == null) {
                current.onPoiSearched(null, ERROR_NO_QUERY);
                return;
            }
            List<PoiItem> found = LocalPlaces.search(asked.keyword);
            ArrayList<PoiItem> page = new ArrayList<>(found.subList(0, Math.min(found.size(), Math.max(1, asked.pageSize))));
            current.onPoiSearched(new PoiResult(page), 1000);
        });
    }
}
