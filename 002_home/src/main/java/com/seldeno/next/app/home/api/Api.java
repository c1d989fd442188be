/*
 * Builds and caches one Retrofit ApiService per host type, each backed by its own OkHttpClient
 * with a 100 MiB disk cache. Callers go through getDefault, which creates the Api for a host on
 * first use and then returns the same service. Every request passes through application
 * interceptors in the order they are added: cache-control rewriting, common query parameters, the
 * _tid/_sign step, then logging. getCacheControl supplies the Cache-Control header value that each
 * ApiService method takes as its first argument.
 */
package com.seldeno.next.app.home.api;

import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.seldeno.next.app.home.util.BaseHttpParamUtils;
import com.seldeno.next.app.home.util.RequestParamUtils;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.api.BasicParamsInterceptor;
import com.seldeno.next.common.baseapp.BaseApplication;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {
    /**
     * Both values are applied in milliseconds in the client builder below, for connect and read
     * alike.
     */
    public static final int CONNECT_TIME_OUT = 7676;
    public static final int READ_TIME_OUT = 7676;

    /**
     * With no network this lets OkHttp serve a cached response up to 3600 seconds stale and never
     * go to the network; it is used both in rewritten responses and by getCacheControl.
     */
    private static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + 3600;//设置缓存的过期时间
    /**
     * Online callers send max-age=0, so a cached entry must be revalidated before it is reused.
     */
    public static final String CACHE_CONTROL_AGE = "max-age="+0;//设置缓存的过期时间
    private static final long CACHE_STALE_SEC =  3600;//设置缓存的有效时间

    public Retrofit retrofit;
    public ApiService apiService;

    /**
     * 手动设置有网和没网的情况下的缓存时间
     */
    private final Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            // Offline, the request is rewritten to FORCE_CACHE; a miss then yields OkHttp's 504
            // response instead of a network attempt.
            if (!NetWorkUtils.hasNetwork(BaseApplication.getAppContext())) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)//没网强制从缓存读取
                        .build();
            }
            Response originalResponse = chain.proceed(request);
            Response.Builder builder;
            // Connectivity is queried again after proceed, so the header chosen reflects the state
            // at response time.
            if (NetWorkUtils.hasNetwork(BaseApplication.getAppContext())) {
                //有网的时候沿用请求上的缓存控制
                String cacheControl = request.cacheControl().toString();
                builder = originalResponse.newBuilder().header("Cache-Control", cacheControl).removeHeader("Pragma");
            } else {
                //无网的时候，强制从缓存读取
                builder = originalResponse.newBuilder()
                        .header("Cache-Control", "public, " + CACHE_CONTROL_CACHE)
                        .removeHeader("Pragma");
            }

            return builder.build();
        }
    };

    private Api(int hostType){
        //设置缓存目录
        File cacheFile = new File(BaseApplication.getAppContext().getCacheDir(), "cache");
        // 100 * 1024 * 1024 = 104,857,600 bytes, well inside int range.
        int cacheSize = 100 * 1024 * 1024; // 100 MiB
        Cache cache = new Cache(cacheFile, cacheSize);

        // The BaseHttpParamUtils getters run once here, so each Api keeps the values it saw when
        // it was built.
        final BasicParamsInterceptor basicParamsInterceptor = new BasicParamsInterceptor.Builder()
                .addHeaderLine("Content-Type:application/json")
                .addQueryParam("coid", BaseHttpParamUtils.getCoid())
                .addQueryParam("ncoid", BaseHttpParamUtils.getNcoid())
                .addQueryParam("imei", BaseHttpParamUtils.getImei())
                .addQueryParam("verName", BaseHttpParamUtils.getAppVersionName())
                .addQueryParam("verCode", BaseHttpParamUtils.getAppVersionCode())
                .addQueryParam("channel", BaseHttpParamUtils.getAppChannelID())
                .addQueryParam("brand", BaseHttpParamUtils.getPhoneBrand())
                .build();
        //创建拦截器：请求和响应只在可调试（debug）包里写进日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies are logged only when the installed app has FLAG_DEBUGGABLE set; otherwise logging
        // is off.
        loggingInterceptor.setLevel((BaseApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        //添加公共参数拦截器
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(mRewriteCacheControlInterceptor)
                .addNetworkInterceptor(mRewriteCacheControlInterceptor)
                .addInterceptor(basicParamsInterceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        HttpUrl.Builder urlBuilder = request.url().newBuilder();
                        // _tid is added first, so the signature computed below covers a query that
                        // already contains it.
                        urlBuilder.addQueryParameter("_tid", RequestParamUtils.getTid());
                        Request newRequest = builder.url(urlBuilder.build()).build();
                        LogUtils.logi("old_intercept---"+request.url().query());
                        // _sign is computed over newRequest's query (the incoming parameters plus
                        // _tid) and appended last, so it is not part of what it signs.
                        urlBuilder.addQueryParameter("_sign", RequestParamUtils.getSign(newRequest.url().query()));
                        LogUtils.logi("_sign---"+RequestParamUtils.getSign(request.url().query()));
                        Request realRequest = builder.url(urlBuilder.build()).build();

                        LogUtils.logi("encodedQuery---"+realRequest.url().encodedQuery());
                        LogUtils.logi("query---"+realRequest.url().query());
                        return chain.proceed(realRequest);
                    }
                })
                .addInterceptor(loggingInterceptor)
                .cache(cache)
                .build();

        // Dates use an ISO-like pattern with a numeric zone offset, and null fields are written
        // out instead of dropped.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .serializeNulls()
                .create();

        //创建Retrofit
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConstants.getHost(hostType))
                .build();

        // The one service proxy for this host; getDefault hands out this same instance on every
        // call.
        apiService = retrofit.create(ApiService.class);

    }

    /**
     * Keyed by host type; HOST_COUNT is only the initial capacity, and the array grows if more
     * types are requested.
     */
    private static SparseArray<Api> sRetrofitManager = new SparseArray<>(ApiConstants.HOST_COUNT);


    /**
     * synchronized because SparseArray is not thread-safe and two first calls for the same host
     * must not build two clients.
     */
    public static synchronized ApiService getDefault(int hostType){
        Api api = sRetrofitManager.get(hostType);
        if (api == null){
            api = new Api(hostType);
            sRetrofitManager.put(hostType, api);
        }

        return api.apiService;
    }

    @NonNull
    public static String getCacheControl() {
        // Returns max-age=0 when online and the only-if-cached value offline, matching what the
        // rewrite interceptor forces on the request.
        return NetWorkUtils.hasNetwork(AppContextUtils.getContext()) ? CACHE_CONTROL_AGE : CACHE_CONTROL_CACHE;
    }
}
