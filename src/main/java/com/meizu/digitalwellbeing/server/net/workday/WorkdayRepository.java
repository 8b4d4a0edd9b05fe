/*
 * Lazily created singleton that exposes the workday list fetch, delegating to an inner Retrofit
 * implementation built once at construction. The inner class builds a client from the SSL config
 * and the server URL, then creates a WorkdayApi proxy. Each getWorkdays call posts an empty
 * request body and returns the resulting Observable, which sends nothing until it is subscribed.
 */
package com.meizu.digitalwellbeing.server.net.workday;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ConverterFactories;
import com.meizu.flyme.policy.sdk.HttpClientFactory;
import com.meizu.flyme.policy.sdk.RequestParams;
import com.meizu.flyme.policy.sdk.ServiceInterceptor;
import com.meizu.flyme.policy.sdk.SslConfig;
import com.meizu.flyme.policy.sdk.SslConfigProvider;
import com.meizu.flyme.policy.sdk.EnvConfig;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class WorkdayRepository implements WorkdayService {

    private static WorkdayRepository instance;
    /**
     * Holds the Retrofit-backed implementation; callers only see the WorkdayService interface.
     */
    private WorkdayService api;

    private WorkdayRepository() {
        this.api = new RetrofitWorkdayApi();
    }

    /**
     * Builds the instance, and with it the HTTP client, on the first call only.
     */
    public static WorkdayRepository getInstance() {
        if (instance == null) {
            instance = new WorkdayRepository();
        }
        return instance;
    }

    @Override
    public Observable<BaseEntity<List<WorkdayEntity>>> getWorkdays() {
        return api.getWorkdays();
    }

    static class RetrofitWorkdayApi implements WorkdayService {

        private WorkdayApi service;

        public RetrofitWorkdayApi() {
            SslConfig config = null;
            try {
                config = SslConfigProvider.getConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server URL is used without a version suffix, unlike in CategoryRepository; the
            // absolute endpoint path in WorkdayApi replaces any path part of it.
            service = new Retrofit.Builder()
                    .baseUrl(EnvConfig.getInstance(null).getConfig().getServerUrl())
                    .client(HttpClientFactory.createClient(config, new ServiceInterceptor("FamilyGuardServer")))
                    .addConverterFactory(ConverterFactories.create("FamilyGuardServer"))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(WorkdayApi.class);
        }

        @Override
        public Observable<BaseEntity<List<WorkdayEntity>>> getWorkdays() {
            // No fields are added, so the body is whatever an empty RequestParams builder
            // produces.
            return service.fetchWorkdays(RequestParams.builder().build());
        }
    }

}
