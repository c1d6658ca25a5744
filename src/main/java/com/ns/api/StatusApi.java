/*
 * Retrofit interface for GET calls. The three relative paths return typed responses for a reels
 * tray, a user's reel media and user info, each sending the session string in a header; the two
 * calls without a path take an absolute URL and return the raw body.
 */
package com.ns.api;

import com.ns.whasappstatus.uimodel.ReelsMediaResponse;
import com.ns.whasappstatus.uimodel.ReelsTrayResponse;
import com.ns.whasappstatus.uimodel.UserInfoResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API service endpoints.
 */
public interface StatusApi {
    @GET("feed/reels_tray/")
    Call<ReelsTrayResponse> fetchReelsTray(@Header("header") String sessionId);

    @GET("feed/user/{user_id}/reel_media/")
    Call<ReelsMediaResponse> fetchUserReels(@Header("header") String sessionId, @Path("user_id") String userId);

    @GET("users/{user_id}/info/")
    Call<UserInfoResponse> fetchUserInfo(@Header("header") String sessionId, @Path("user_id") String userId);

    @GET
    Call<ResponseBody> fetchUrlWithCacheControl(@Header("Cache-Control") String cacheControl, @Url String url);
    @GET
    @Streaming
    Call<ResponseBody> fetchUrl(@Url String url);
}
