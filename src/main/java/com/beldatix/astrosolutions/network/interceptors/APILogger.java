/*
 * Logs each call before it is sent and again after it returns, with the status code, the elapsed
 * milliseconds and up to 1024 bytes of the body.
 */
package com.beldatix.astrosolutions.network.interceptors;

import com.beldatix.astrosolutions.utility.Logs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response (code, time and the start of the body) through Logs.
 */
public class APILogger implements Interceptor {

    private static final String TAG = "APILogger";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logs.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            // On an IOException the failure is logged and the same exception is rethrown, so the
            // caller still sees it.
            response = chain.proceed(request);
        } catch (IOException e) {
            Logs.e(TAG, "<-- HTTP FAILED " + request.url() + ": " + e.getMessage());
            throw e;
        }
        // Nanoseconds become milliseconds, for example 250,000,000 ns gives 250 ms, and integer
        // division drops the remainder.
        long tookMs = (System.nanoTime() - start) / 1000000;
        // peekBody copies up to 1024 bytes without consuming the body, so the returned response
        // can still be read in full.
        Logs.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + " ms) " + response.peekBody(1024).string());
        return response;
    }
}
