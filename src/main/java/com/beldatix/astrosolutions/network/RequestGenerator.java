/*
 * Builds Retrofit implementations of service interfaces, with one factory per API base path. Each
 * factory sets 30-second connect and read timeouts, the APILogger interceptor, Gson conversion and
 * callbacks delivered on the Android main thread. Every call builds a fresh OkHttpClient and
 * Retrofit, so created services share no client. The astro.api.host system property is read on
 * each call and can point all four base URLs at another server while their paths stay the same.
 */
package com.beldatix.astrosolutions.network;

import android.os.Handler;
import android.os.Looper;

import com.beldatix.astrosolutions.network.interceptors.APILogger;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RequestGenerator {

    /**
     * System property naming the server (scheme, host and port) that replaces the hosts below,
     * e.g. http://127.0.0.1:8080; without it the given hosts are used.
     */
    public static final String API_HOST_PROPERTY = "astro.api.host";

    /**
     * Callbacks run on the main thread, as Retrofit does on a device, so listeners may touch views.
     */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * Only the scheme and host up to the first slash after them are replaced, so a base URL ending
     * in /api/v2.0/ keeps that path on the new server. The pattern needs http or https at the
     * start, and otherwise nothing is replaced; an unset or empty property returns the URL
     * unchanged.
     */
    private static String baseUrl(String url) {
        String host = System.getProperty(API_HOST_PROPERTY);
        return host == null || host.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    public static <S> S createRequest(Class<S> serviceInterface) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(new APILogger()).build();
        // The base URL ends with a slash, which Retrofit requires, and relative paths in a service
        // interface resolve under it: @POST("user") goes to .../api/v1.0/user.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://astro-api.example/api/v1.0/")).client(okHttpClient).callbackExecutor(MAIN_THREAD).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(serviceInterface);
    }

    /**
     * Same client setup as createRequest; only the base path differs.
     */
    public static <S> S createV2Request(Class<S> serviceInterface) {


        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(new APILogger()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://astro-api.example/api/v2.0/")).client(okHttpClient).callbackExecutor(MAIN_THREAD).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(serviceInterface);
    }

    public static <S> S createV3Request(Class<S> serviceInterface) {


        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(new APILogger()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://astro-api.example/api/v3.0/")).client(okHttpClient).callbackExecutor(MAIN_THREAD).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(serviceInterface);
    }

    /**
     * Targets a separate host with base path pk/v1.0/, and the host override still applies.
     */
    public static <S> S createPKRequest(Class<S> serviceInterface) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).addInterceptor(new APILogger()).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl("https://pk-api.example/pk/v1.0/")).client(okHttpClient).callbackExecutor(MAIN_THREAD).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(serviceInterface);
    }
}
