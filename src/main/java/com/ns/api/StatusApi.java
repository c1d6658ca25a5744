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
    @m.y.d_2("feed/reels_tray/")
    m.b<ReelsTrayResponse> fetchReelsTray(@m.y.g_2("header") java.lang.String sessionId);

    @m.y.d_2("feed/user/{user_id}/reel_media/")
    m.b<ReelsMediaResponse> fetchUserReels(@m.y.g_2("header") java.lang.String sessionId, @m.y.o("user_id") java.lang.String userId);

    @m.y.d_2("users/{user_id}/info/")
    m.b<UserInfoResponse> fetchUserInfo(@m.y.g_2("header") java.lang.String sessionId, @m.y.o("user_id") java.lang.String userId);

    /**
     * The full URL is given per call. The first variant also sends a Cache-Control header.
     */
    @m.y.d_2
    m.b<j.d0> fetchUrlWithCacheControl(@m.y.g_2("Cache-Control") java.lang.String cacheControl, @m.y.t String url);
    @m.y.d_2
    @m.y.s
    m.b<j.d0> fetchUrl(@m.y.t String url);
}
