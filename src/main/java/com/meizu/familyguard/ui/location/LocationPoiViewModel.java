/*
 * Wraps the AMap POI keyword search and publishes each result list to LiveData. A blank keyword or
 * a failed search publishes a shared empty list. Results that arrive after the search was cleared
 * are dropped.
 */
package com.meizu.familyguard.ui.location;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationPoiViewModel extends AndroidViewModel implements PoiSearch.OnPoiSearchListener {
    private PoiSearch poiSearch;
    private MutableLiveData<List<PoiItem>> poiResults;
    /**
     * One empty list is reused for every clear and failure instead of allocating a new one.
     */
    private List<PoiItem> emptyList = new ArrayList<>(0);
    /**
     * Set to null by a blank search, so a reply still in flight from an earlier keyword is
     * ignored.
     */
    private PoiSearch.Query currentQuery;


    public LocationPoiViewModel(Application application) {
        super(application);
        try {
            poiSearch = new PoiSearch(application, null);
            poiSearch.setOnPoiSearchListener(this);
        } catch (AMapException e) {
            Log.e("LocationPoiViewModel", "LocationPoiViewModel: new PoiSearch Error", e);
        }
        poiResults = new MutableLiveData<>();
    }

    public LiveData<List<PoiItem>> getPoiResults() {
        return poiResults;
    }

    void searchPoi(String keyword) {
        if (poiSearch != null && !keyword.trim().isEmpty()) {
            PoiSearch.Query query = new PoiSearch.Query(keyword, "");
            // Only the first page, of up to 30 items, is ever requested.
            query.setPageSize(30);
            currentQuery = query;

            poiSearch.setQuery(query);
            poiSearch.searchPOIAsyn();
        } else {
            currentQuery = null;
            poiResults.setValue(emptyList);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        if (currentQuery == null) {
            return;
        }
        // Any other code publishes the empty list, so the screen shows its empty view.
        if (code == 1000) {
            poiResults.setValue(poiResult.getPois());
        } else {
            poiResults.setValue(emptyList);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {

    }
}
