/*
 * Describes a single-mode HTTPS request that sends a caller-supplied byte body with
 * caller-supplied headers to a fixed endpoint, with no URL parameters.
 */
package com.meizu.flyme.policy.sdk;

import java.util.Map;

public final class DeviceReportRequest extends NetworkRequest {

    private byte[] data;
    private Map<String, String> headers;

    public DeviceReportRequest(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
        // Mode and scheme are set once here; the getters only return stored values.
        super.setRequestMode(NetworkRequest.RequestMode.SINGLE);
        super.setScheme(NetworkRequest.Scheme.HTTPS);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public final String getUrl() {
        return "https://adiu.amap.com/ws/device/adius";
    }

    @Override
    public final Map<String, String> getParams() {
        return null;
    }

    @Override
    public final byte[] getBody() {
        return this.data;
    }
}
