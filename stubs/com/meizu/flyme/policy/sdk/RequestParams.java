package com.meizu.flyme.policy.sdk;

import java.util.LinkedHashMap;

/**
 * Stand-in for the vendor network library's request parameters: a name→value map sent as the JSON
 * body of a call.
 */
public class RequestParams extends LinkedHashMap<String, Object> {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final RequestParams params = new RequestParams();

        public Builder put(String name, Object value) {
            params.put(name, value);
            return this;
        }

        public RequestParams build() {
            return params;
        }
    }
}
