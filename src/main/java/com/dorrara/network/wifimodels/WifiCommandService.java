/*
 * Retrofit interface issuing HTTP GET commands to the device root path, passing custom, cmd, par
 * and str as query parameters; one variant fixes them in the URL.
 */
package com.dorrara.network.wifimodels;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WifiCommandService {

    @GET("/?custom=1&cmd=8008&par=0&str=en_US")
    Call<ResponseBody> requestSetLanguage();

    @GET("/")
    Call<ResponseBody> requestWifiInfo(@Query("custom") String custom, @Query("cmd") String cmd);

    @GET("/")
    Call<ResponseBody> requestSetLanguage(@Query("custom") String custom, @Query("cmd") String cmd,
                                          @Query("par") String par, @Query("str") String str);
}
