/*
 * Declares the Retrofit calls for accounts: registration and SMS code, login, password reset and
 * change, profile update, the message list and its status, and the newest app version. The
 * register, code, login and reset calls send no Authorization header, while every other call
 * except testGet passes the token as that header. Some return Call and others an RxJava
 * Observable, so callers must run each in its own way.
 */
package com.dorrara.network.g4models.api;

import com.dorrara.network.NvResponse;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it from the base URL's host root; a null
 * field or header argument is left out of the request rather than sent empty.
 */
public interface UserService {

    /**
     * 用户注册
     */
    @POST("/api/v1/register")
    @FormUrlEncoded
    Call<NvResponse> registerUser(@Field("cellphone") String cellphone, @Field("password") String password, @Field("code") String code);

    /**
     * 获取验证码
     */
    @POST("/api/v1/sendsmscode ")
    @FormUrlEncoded
    Call<NvResponse> getcode(@Field("cellphone") String cellphone);

    /**
     * 登陆
     */
    @POST("/api/v1/login")
    @FormUrlEncoded
    Observable<NvResponse> login(@Field("cellphone") String cellphone, @Field("password") String password, @Field("userPushId") String userPushId);

    /**
     * 忘记密码
     */
    @POST("/api/v1/forgetpwd")
    @FormUrlEncoded
    Call<NvResponse> resetpwd(@Field("cellphone") String cellphone, @Field("password") String password, @Field("code") String code);

    /**
     * 修改密码
     */
    @POST("/api/v1/updateuserpassword")
    @FormUrlEncoded
    Call<NvResponse> updateuserpassword(@Header("Authorization") String token, @Field("uid") String uid, @Field("oldpassword") String oldpassword, @Field("newpassword") String newpassword);

    /**
     * 更新用户信息
     */
    @POST("/api/v1/updateuser")
    @FormUrlEncoded
    Observable<NvResponse> updateuser(@Header("Authorization") String token, @Field("cellphone") String cellphone,
                                      @Field("password") String password, @Field("uid") String uid,
                                      @Field("alarmPushSw") String alarmPushSw, @Field("sos") String sos,
                                      @Field("ice") String ice);

    /**
     * The only GET call: the argument is appended as a query parameter, and the Call<String>
     * result needs a Retrofit converter that can produce a String.
     */
    @GET("/")
    Call<String> testGet(@Query("string") String string);


    /**
     * 获取消息列表
     */
    @POST("/api/v1/msgList")
    @FormUrlEncoded
    Observable<NvResponse> msgList(@Header("Authorization") String token, @Field("cellphone") String cellphone,
                                   @Field("lan") String lan);

    /**
     * 获取消息未读数量
     */
    @POST("/api/v1/getMsgUnreadCount")
    @FormUrlEncoded
    Observable<NvResponse> getMsgUnreadCount(@Header("Authorization") String token, @Field("cellphone") String cellphone);

    /**
     * 设置消息的状态
     */
    @POST("/api/v1/setMsgStatus")
    @FormUrlEncoded
    Observable<NvResponse> setMsgStatus(@Header("Authorization") String token, @Field("msgid") String msgid,
                                   @Field("status") String status);

    /**
     * 获取app最新版的信息
     */
    @POST("/api/v1/getAppNewestVer")
    @FormUrlEncoded
    Observable<NvResponse> getAppNewestVer(@Header("Authorization") String token, @Field("appType") String appType);

}
