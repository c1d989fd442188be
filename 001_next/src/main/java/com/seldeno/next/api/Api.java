/*
 * Builds and caches one Retrofit ApiService per host type, each with its own OkHttp client over
 * the same cache directory. getDefault creates the Api for a host lazily on first use, under a
 * class lock. Callers pass getCacheControl's value on each request; the rewrite interceptor keeps
 * that policy when online and forces the cache when offline. Every request also gets the device
 * and app query parameters and a JSON content-type header from BasicParamsInterceptor.
 */
package com.seldeno.next.api;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.seldeno.next.BuildInfo;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.seldeno.next.common.baseapp.BaseApplication;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.util.BaseHttpParamUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 入口：每个 HostType 一个实例，公共参数由拦截器追加
 */
public class Api {
    /**
     * Both timeouts are in milliseconds, because the client builder below uses
     * TimeUnit.MILLISECONDS.
     */
    public static final int CONNECT_TIME_OUT = 7676;
    public static final int READ_TIME_OUT = 7676;

    /**
     * Accepts a cached response up to 3600 seconds stale, and only-if-cached means no network
     * request is made.
     */
    private static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + 3600;//无网时读缓存
    /**
     * Under standard HTTP rules, max-age=0 refuses any cached response that is not fresh, so
     * online requests revalidate.
     */
    public static final String CACHE_CONTROL_AGE = "max-age=" + 0;

    /**
     * Keyed by host type, and read and written only inside the synchronized getDefault.
     */
    private static final SparseArray<Api> sRetrofitManager = new SparseArray<>(4);

    public Retrofit retrofit;
    public ApiService apiService;

    /**
     * 有网沿用请求上的缓存控制，没网强制读缓存
     */
    private final Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            boolean hasNet = NetWorkUtils.hasNetwork(BaseApplication.getAppContext());
            if (!hasNet) {
                // Offline, the request is rewritten to FORCE_CACHE, so OkHttp answers from the
                // cache, or with a 504 when nothing is cached.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            Response response = chain.proceed(request);
            String cacheControl = hasNet ? request.cacheControl().toString() : "public, " + CACHE_CONTROL_CACHE;
            return response.newBuilder().header("Cache-Control", cacheControl).removeHeader("Pragma").build();
        }
    };

    private Api(int hostType) {
        // The cache size is 100 * 1024 * 1024 bytes, i.e. 100 MiB, under a "cache" folder in the
        // app's cache directory.
        Cache cache = new Cache(new File(BaseApplication.getAppContext().getCacheDir(), "cache"), 100 * 1024 * 1024);
        BasicParamsInterceptor basicParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addHeaderLine("Content-Type:application/json")
                .addQueryParam("coid", BaseHttpParamUtils.getCoid())
                .addQueryParam("ncoid", BaseHttpParamUtils.getNcoid())
                .addQueryParam("imei", BaseHttpParamUtils.getImei())
                .addQueryParam("verName", BaseHttpParamUtils.getAppVersionName())
                .addQueryParam("verCode", BaseHttpParamUtils.getAppVersionCode())
                .addQueryParam("channel", BaseHttpParamUtils.getAppChannel())
                .addQueryParam("brand", BaseHttpParamUtils.getPhoneModel())
                .build();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // 请求行带着设备号，只在 debug 包里写进日志
        loggingInterceptor.setLevel(BuildInfo.DEBUG ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);
        // The order matters. The cache rewriter runs first as an application interceptor, and
        // again as a network interceptor, where its rewritten header is what the cache stores. The
        // params interceptor then adds the query parameters before the logger runs, so the logged
        // request line includes them.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(mRewriteCacheControlInterceptor)
                .addNetworkInterceptor(mRewriteCacheControlInterceptor)
                .addInterceptor(basicParamsInterceptor)
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();
        // serializeNulls makes null fields go out as JSON null rather than being left out of
        // request bodies.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(getHost(hostType))
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * 各 HostType 的地址；系统属性 api.host（如 http://127.0.0.1:8088/）设置时全部指向它
     */
    static String getHost(int hostType) {
        String host;
        switch (hostType) {
            case HostType.RELEASE_SHYZ_HOST:
                host = "http://shyz.example/";
                break;
            case HostType.API_RELEASE_HOST:
                host = "http://adapi.example/";
                break;
            case HostType.RELEASE_REPORT_HOST:
                host = "http://report.example/";
                break;
            default:
                host = "http://api.example/";
                break;
        }
        // When the api.host system property is set, it replaces the address for every host type.
        return System.getProperty("api.host", host);
    }

    /**
     * Synchronized so that concurrent first calls for the same host build only one Api and one
     * OkHttp client.
     */
    public static synchronized ApiService getDefault(int hostType) {
        Api api = sRetrofitManager.get(hostType);
        if (api == null) {
            api = new Api(hostType);
            sRetrofitManager.put(hostType, api);
        }
        return api.apiService;
    }

    @NonNull
    public static String getCacheControl() {
        // Evaluated when the caller builds the request, so it reflects connectivity at that moment
        // rather than when the request runs.
        return NetWorkUtils.hasNetwork(BaseApplication.getAppContext()) ? CACHE_CONTROL_AGE : CACHE_CONTROL_CACHE;
    }
}
