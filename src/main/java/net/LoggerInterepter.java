package net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its answer. The body is peeked, so the converters still read it whole;
 * headers, and so the token, are not logged.
 */
public class LoggerInterepter implements Interceptor {
    private static final String TAG = "LoggerInterepter";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(TAG, response.code() + " " + request.url() + " " + response.peekBody(64 * 1024).string());
        return response;
    }
}
