/*
 * Gson target for the stories tray: one Tray per entry, each holding an id, its items and its
 * user. The items reuse ReelsMediaResponse.Item, so a story read from the tray parses the same way
 * as one read from a user's reel. Keys absent from the reply leave their fields null.
 */
package com.ns.whasappstatus.uimodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Instagram's feed/reels_tray/: the users who have live stories.
 */
public class ReelsTrayResponse {
    @SerializedName("status")
    private String statusValue;
    /**
     * Null, not empty, when the reply has no "tray" key.
     */
    @SerializedName("tray")
    private List<Tray> tray;

    public String getStatusValue() {
        return statusValue;
    }

    public List<Tray> getTray() {
        return tray;
    }

    public static class Tray {
        @SerializedName("id")
        private String id;
        @SerializedName("items")
        private List<ReelsMediaResponse.Item> items;
        @SerializedName("user")
        private User user;

        public String getId() {
            return id;
        }

        public List<ReelsMediaResponse.Item> getItems() {
            return items;
        }

        public User getUser() {
            return user;
        }
    }

    /**
     * Separate from ReelsMediaResponse.Item.User: the tray maps pk, full name and profile picture
     * too, while the story's user carries only the username.
     */
    public static class User {
        @SerializedName("pk")
        private String pk;
        @SerializedName("username")
        private String username;
        /**
         * Mapped from "full_name" into a field spelled fullname; getFullname returns it.
         */
        @SerializedName("full_name")
        private String fullname;
        @SerializedName("profile_pic_url")
        private String profilePicUrl;
        @SerializedName("profile_pic_id")
        private String profilePicId;

        public String getPk() {
            return pk;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullname;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }

        public String getProfilePicId() {
            return profilePicId;
        }
    }
}
