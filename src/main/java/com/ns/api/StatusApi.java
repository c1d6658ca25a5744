package com.ns.api;

import com.ns.whasappstatus.uimodel.ReelsMediaResponse;
import com.ns.whasappstatus.uimodel.ReelsTrayResponse;
import com.ns.whasappstatus.uimodel.UserInfoResponse;

/**
 * API service endpoints.
 */
public interface StatusApi {
    /**
     * Paths are relative. {user_id} in a path is filled from the userId argument.
     */
    @retrofit2.http.GET("feed/reels_tray/")
    retrofit2.Call<ReelsTrayResponse> fetchReelsTray(@retrofit2.http.Header("header") java.lang.String sessionId);

    @retrofit2.http.GET("feed/user/{user_id}/reel_media/")
    retrofit2.Call<ReelsMediaResponse> fetchUserReels(@retrofit2.http.Header("header") java.lang.String sessionId, @retrofit2.http.Path("user_id") java.lang.String userId);

    @retrofit2.http.GET("users/{user_id}/info/")
    retrofit2.Call<UserInfoResponse> fetchUserInfo(@retrofit2.http.Header("header") java.lang.String sessionId, @retrofit2.http.Path("user_id") java.lang.String userId);

    /**
     * The full URL is given per call. The first variant also sends a Cache-Control header.
     */
    @retrofit2.http.GET
    retrofit2.Call<okhttp3.ResponseBody> fetchUrlWithCacheControl(@retrofit2.http.Header("Cache-Control") java.lang.String cacheControl, @retrofit2.http.Url String url);
    @retrofit2.http.GET
    @retrofit2.http.Streaming
    retrofit2.Call<okhttp3.ResponseBody> fetchUrl(@retrofit2.http.Url String url);
}
