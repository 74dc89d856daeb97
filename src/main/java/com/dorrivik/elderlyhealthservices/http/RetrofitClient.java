/*
 * Builds a single Retrofit ApiService on first use, over OkHttp with Gson bodies and RxJava2 call
 * results, and hands that same instance to every later caller. Each outgoing request gets a
 * "token" header read from SharePrefUtil at the moment it is sent, so a token saved after the
 * service was built still applies.
 */
package com.dorrivik.elderlyhealthservices.http;

import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * 服务器地址（本机）
     */
    public static String BASE_URL = "http://127.0.0.1:8089/";

    /**
     * Cached service; BASE_URL is read only when this is built, so changing BASE_URL afterwards
     * has no effect on it.
     */
    private static ApiService apiService;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two clients.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // An empty string is sent when no token is stored, e.g. before login.
                        Request request = chain.request().newBuilder()
                                .header("token", SharePrefUtil.getString("token", ""))
                                .build();
                        return chain.proceed(request);
                    })
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
