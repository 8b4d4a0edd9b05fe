// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

/** Names points from the local list of places; answers reach the listener from the main looper. */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int errorCode);

        void onGeocodeSearched(GeocodeResult result, int errorCode);
    }

    /** Beyond this a point is in no known district and gets an empty address. */
    private static final double DISTRICT_METRES = 20000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /** Throws before the privacy consent (ServiceSettings). */
    public GeocodeSearch(Context context) throws AMapException {
        ServiceSettings.checkPrivacy(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The address is the district of the nearest place within 20 km, with that place's street and
     * name when it lies within the query's radius; code 1000.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            LatLonPoint point = query.getPoint();
            StringBuilder address = new StringBuilder();
            PoiItem near = LocalPlaces.nearest(point, DISTRICT_METRES);
            if (near != null) {
                address.append(near.getProvinceName());
                if (!near.getCityName().equals(near.getProvinceName())) {
                    address.append(near.getCityName());
                }
                address.append(near.getAdName());
                if (LocalPlaces.distance(point, near.getLatLonPoint()) <= query.radius) {
                    address.append(near.getSnippet()).append(near.getTitle());
                }
            }
            OnGeocodeSearchListener current = listener;
            if (current != null) {
                current.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address.toString())), 1000);
            }
        });
    }
}
