/*
 * Builds Retrofit proxies for the cloud interfaces. Each public getter calls createApi with its
 * interface and a base URL, which the "cloud.url" system property can override. One OkHttpClient
 * is created lazily and shared by all services. A new Retrofit is built on every call, so callers
 * should keep the returned service. Gson converts bodies, and the RxJava2 adapter lets interface
 * methods return Rx types.
 */
package com.dorrara.network;

import android.os.Handler;
import android.os.Looper;

import com.dorrara.network.g4models.api.G4DeviceNetService;
import com.dorrara.network.g4models.api.NetDeviceService;
import com.dorrara.network.g4models.api.UserService;
import com.dorrara.network.g4models.auxiliary.ApiConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the cloud. The setting "cloud.url" points both base URLs elsewhere.
 * Call callbacks run on the main thread, as Retrofit does on Android, also on a host JVM.
 */
public class RetrofitHelper {
    /**
     * Built on the first createApi call and reused afterwards, so all services share its
     * connection pool and timeouts.
     */
    private static OkHttpClient mOkHttpClient;

    public static UserService getLiveAPI() {
        return createApi(UserService.class, baseUrl(ApiConstants.LIVE_BASE_URL));
    }

    public static NetDeviceService getDeviceAPI() {
        return createApi(NetDeviceService.class, baseUrl(ApiConstants.DEVICE_BASE_URL));
    }

    public static G4DeviceNetService getG4DeviceNet() {
        // Uses the same base URL as getDeviceAPI, but with a different interface.
        return createApi(G4DeviceNetService.class, baseUrl(ApiConstants.DEVICE_BASE_URL));
    }

    private static String baseUrl(String url) {
        // If the property is unset, the constant is returned. Retrofit rejects a base URL that
        // does not end in "/", so an override must keep the trailing slash.
        return System.getProperty("cloud.url", url);
    }

    private static <T> T createApi(Class<T> clazz, String baseUrl) {
        if (mOkHttpClient == null) {
            // The connect timeout is 10 seconds and the read timeout is 20 seconds; a slower reply
            // fails the call.
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(clazz);
    }
}
