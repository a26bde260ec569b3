/*
 * Declares the Retrofit endpoints the library calls. Each is a GET whose arguments fill the URL
 * path, and each reply is one BaseResponseBean emitted through an RxJava Observable.
 */
package com.syvoto.library.api;

import com.syvoto.library.bean.BaseResponseBean;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * @Description: 请求接口都放在这
 */
public interface ApiService {

    @GET("/api/Securety/Token/{InvokeTime}/{Md5code}")
    Observable<BaseResponseBean> getToken(@Path("InvokeTime") String time, @Path("Md5code") String code);

    /**
     * The token that getToken returns is the first path segment of every later endpoint.
     */
    @GET("/api/TencentIM/GetUserSig/{token}/{memberID}")
    Observable<BaseResponseBean> getUserSig(@Path("token") String token, @Path("memberID") String memberID);

    @GET("/api/Member/GetMemberIDbyPhone/{token}/{phone}")
    Observable<BaseResponseBean> getMemberIDByPhone(@Path("token") String token, @Path("phone") String phone);

    @GET("/api/TencentIM/ApplyFriend/{token}/{memberID}/{friendPhone}")
    Observable<BaseResponseBean> addFriend(@Path("token") String token, @Path("memberID") String memberID, @Path("friendPhone") String friendPhone);
}
