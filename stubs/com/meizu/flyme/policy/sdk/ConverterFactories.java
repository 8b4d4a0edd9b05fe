package com.meizu.flyme.policy.sdk;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Stand-in for the vendor network library's converters: request bodies and responses as JSON
 * (fastjson), whatever service name is given.
 */
public final class ConverterFactories {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static Converter.Factory create(String service) {
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return body -> {
                    try {
                        return JSON.parseObject(body.string(), type);
                    } finally {
                        body.close();
                    }
                };
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                  Annotation[] methodAnnotations, Retrofit retrofit) {
                return value -> RequestBody.create(JSON_TYPE, JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}
