/*
 * Hands out one shared ApiService built with Gson parsing and RxJava 3 call adapters. The server
 * address is read from a system property on every call, and the service is rebuilt only when that
 * address changes. Tests rely on this to point requests at an unreachable port and then back
 * again.
 */
package com.syvoto.library.utils;

import com.syvoto.library.api.ApiService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类，服务器地址由系统属性api.base.url设置
 */
public class RetrofitUtils {

    /**
     * Used only when the api.base.url property is unset.
     */
    private static final String DEFAULT_BASE_URL = "https://app.patient-portal.example";

    private static ApiService apiService;
    private static String apiServiceBaseUrl;

    public static synchronized ApiService getApiService() {
        String baseUrl = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        // Synchronisation keeps two threads from building services at once. A caller that still
        // holds an old service keeps using the old address.
        if (apiService == null || !baseUrl.equals(apiServiceBaseUrl)) {
            // Retrofit rejects a base URL that does not end in "/", so one is appended.
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            apiServiceBaseUrl = baseUrl;
        }
        return apiService;
    }
}
