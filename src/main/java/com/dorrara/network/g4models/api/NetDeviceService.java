/*
 * Declares Retrofit calls for binding, unbinding, renaming and querying devices; each one posts
 * form fields and passes the token as the Authorization header. The first four return Call, which
 * runs through execute or enqueue. The last three return Observable, which needs an RxJava call
 * adapter on the Retrofit instance and sends only on subscribe.
 */
package com.dorrara.network.g4models.api;

import com.dorrara.network.NvResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Paths that begin with a slash resolve from the base URL's host root and drop any path the base
 * URL carries; Retrofit leaves out a null field or header, so a null token sends the request
 * without Authorization.
 */
public interface NetDeviceService {
    /**
     * 添加设备
     */
    @POST("/api/v1/binding")
    @FormUrlEncoded
    Call<NvResponse> binding(@Header("Authorization") String token, @Field("imei") String imei, @Field("iccid") String iccid, @Field("uid") String uid);
    /**
     * 删除设备
     */
    @POST("/api/v1/unbinding")
    @FormUrlEncoded
    Call<NvResponse> unbinding(@Header("Authorization") String token, @Field("uid") String uid, @Field("did") String did);

    /**
     * 修改设备
     */
    @POST("/api/v1/updatedevice")
    @FormUrlEncoded
    Call<NvResponse> updatedevice(@Header("Authorization") String token, @Field("uid") String uid, @Field("did") String did, @Field("name") String name);


    /**
     * 获取 IMEI 绑定设备的 UID
     */
    @POST("/api/v1/getUidByImei")
    @FormUrlEncoded
    Call<NvResponse> getUidByImei(@Header("Authorization") String token, @Field("imei") String imei);


    /**
     * 获取上次开机时间
     */
    @POST("/api/v1/getDevLastBootTimeByImei")
    @FormUrlEncoded
    Observable<NvResponse> getDevLastBootTimeByImei(@Header("Authorization") String token, @Field("imei") String imei);

    /**
     * 获取上次连接时间
     */
    @POST("/api/v1/getDevLastConnectTimeByImei")
    @FormUrlEncoded
    Observable<NvResponse> getDevLastConnectTimeByImei(@Header("Authorization") String token, @Field("imei") String imei);

    /**
     * 查询最后位置
     */
    @POST("/api/v1/lastPosition")
    @FormUrlEncoded
    Observable<NvResponse> lastPosition(@Header("Authorization") String token, @Field("imei") String imei);
}
