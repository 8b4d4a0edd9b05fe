/*
 * Process-wide entry point for the category lookup: getInstance lazily creates one instance whose
 * calls are delegated to an inner Retrofit-backed implementation. That implementation builds its
 * HTTP client and Retrofit service once in its constructor, using the environment's server URL
 * with a v3/ suffix. Each getCategories call packs the packages, a timestamp and a serial number
 * into a request body and posts it through CategoryService. As with any Retrofit RxJava2 adapter
 * call, no request is sent until the returned Observable is subscribed.
 */
package com.meizu.digitalwellbeing.server.net.category;

import android.content.Context;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ConverterFactories;
import com.meizu.flyme.policy.sdk.HttpClientFactory;
import com.meizu.flyme.policy.sdk.RequestParams;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.ServiceInterceptor;
import com.meizu.flyme.policy.sdk.SslConfig;
import com.meizu.flyme.policy.sdk.SslConfigProvider;
import com.meizu.flyme.policy.sdk.EnvConfig;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CategoryRepository implements CategoryApi {

    private static CategoryRepository instance;
    private CategoryApi api;

    private CategoryRepository() {
        this.api = new RetrofitCategoryApi();
    }

    /**
     * Returns the shared instance, building it, and with it the Retrofit client, on the first call
     * only.
     */
    public static CategoryRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    @Override
    public Observable<BaseEntity<List<CategoryEntity>>> getCategories(List<PackageCategoryParam> params) {
        // Plain delegation, so the transport behind this class can be changed by replacing api
        // alone.
        return api.getCategories(params);
    }

    static class RetrofitCategoryApi implements CategoryApi {

        private CategoryService service;

        RetrofitCategoryApi() {
            // Called before createClient below so the factory is set up before any client is made.
            HttpClientFactory.init();
            SslConfig config = null;
            // If the SSL configuration cannot be obtained the exception is only printed and config
            // stays null, which is then passed to createClient as is.
            try {
                config = SslConfigProvider.getConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The base URL is the environment server URL with v3/ appended, so the slash-free path
            // in CategoryService resolves under it; Retrofit rejects a base URL that does not end
            // in a slash.
            service = new Retrofit.Builder()
                    .baseUrl(EnvConfig.getInstance(null).getConfig().getServerUrl() + "v3/")
                    .client(HttpClientFactory.createClient(config, new ServiceInterceptor("FamilyGuardServer")))
                    .addConverterFactory(ConverterFactories.create("FamilyGuardServer"))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(CategoryService.class);
        }

        @Override
        public Observable<BaseEntity<List<CategoryEntity>>> getCategories(List<PackageCategoryParam> params) {
            // Body fields: pkgList carries the params list as given, timeStamp is the current
            // wall-clock time in milliseconds, and sn is the value from
            // ServiceGate.getSerialNumber().
            RequestParams request = RequestParams.builder()
                    .put("pkgList", params)
                    .put("timeStamp", System.currentTimeMillis())
                    .put("sn", ServiceGate.getSerialNumber())
                    .build();
            return service.fetchCategories(request);
        }
    }

}
