/*
 * Declares two Retrofit form POST calls that send a device's imei and imsi with no Authorization
 * header; each returns an RxJava Observable, so nothing is sent until it is subscribed.
 */
package com.dorrara.network.g4models.api;

import com.dorrara.network.NvResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface G4DeviceNetService {
    /**
     * 设备登陆
     */
    @POST("/api/v1/online")
    @FormUrlEncoded
    Observable<NvResponse> apiOnline(@Field("imei") String imei,@Field("imsi")String imsi);

    /**
     * 设备唤醒
     */
    @POST("/api/v1/wakeup")
    @FormUrlEncoded
    Observable<NvResponse> apiWakeup(@Field("imei") String imei,@Field("imsi")String imsi);

}
