// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.geocoder;

/** The answer to an address-to-point search, which this app never makes. */
public class GeocodeResult {
    private GeocodeResult() {
    }
}
