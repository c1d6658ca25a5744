/*
 * Gson fills user from the reply's "user" key, and the caller may add the session cookie
 * afterwards through setCookie. User is a non-static inner class, so code outside this class must
 * create one as response.new User(), and every User keeps a reference to its enclosing response.
 */
package com.ns.whasappstatus.uimodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Instagram's users/{user_id}/info/; also a row of tbl_iss_user_info with the login
 * cookie.
 */
public class UserInfoResponse {
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Inner, not static: each instance holds its enclosing UserInfoResponse.
     */
    public class User {
        @SerializedName("pk")
        private String pk;
        @SerializedName("username")
        private String username;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;
        /**
         * Boxed Boolean, so it is null when the key is missing, and unboxing it then throws
         * NullPointerException.
         */
        @SerializedName("has_anonymous_profile_picture")
        private Boolean hasAnonymousProfilePicture;
        /** Not part of the reply: the session cookie it was fetched with. */
        private String cookie;

        public String getPk() {
            return pk;
        }

        public void setPk(String pk) {
            this.pk = pk;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public void setProfilePicUrl(String profilePicUrl) {
            this.profilePicUrl = profilePicUrl;
        }

        public Boolean getHasAnonymousProfilePicture() {
            return hasAnonymousProfilePicture;
        }

        public void setHasAnonymousProfilePicture(Boolean hasAnonymousProfilePicture) {
            this.hasAnonymousProfilePicture = hasAnonymousProfilePicture;
        }

        public String getCookie() {
            return cookie;
        }

        public void setCookie(String cookie) {
            this.cookie = cookie;
        }
    }
}
