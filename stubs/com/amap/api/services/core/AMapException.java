// Stand-in for AMap's search SDK (not served here), written from this app's calls only.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
