/*
 * Gson target for one user's stories: each JSON key named in @SerializedName fills the field below
 * it. A key missing from the reply leaves an object field null and mediaType 0. MediaVersion
 * serves both image candidates and video versions, since each only needs a url.
 */
package com.ns.whasappstatus.uimodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Instagram's feed/user/{user_id}/reel_media/: one user's stories.
 */
public class ReelsMediaResponse {
    /**
     * The reply's "status" value, kept as the raw string.
     */
    @SerializedName("status")
    private String statusValue;
    @SerializedName("items")
    private List<Item> items;

    public String getStatusValue() {
        return statusValue;
    }

    public List<Item> getItems() {
        return items;
    }

    /** One story; media_type 1 is an image, 2 a video. */
    public static class Item {
        /**
         * Stays 0 when the key is absent, a value that matches neither image nor video.
         */
        @SerializedName("media_type")
        private int mediaType;
        @SerializedName("user")
        private User user;
        /**
         * The image URLs sit one level deeper, in candidates; null when the reply has no
         * image_versions2 key.
         */
        @SerializedName("image_versions2")
        private ImageVersions2 imageVersions2;
        /**
         * A plain list of MediaVersion, unlike the image side; null when the reply has no
         * video_versions key.
         */
        @SerializedName("video_versions")
        private List<MediaVersion> videoVersions;

        public int getMediaType() {
            return mediaType;
        }

        public User getUser() {
            return user;
        }

        public ImageVersions2 getImageVersions2() {
            return imageVersions2;
        }

        public List<MediaVersion> getVideoVersions() {
            return videoVersions;
        }

        /**
         * Only the username is mapped; other keys of the reply's user object are ignored.
         */
        public static class User {
            @SerializedName("username")
            private String username;

            public String getUsername() {
                return username;
            }
        }

        public static class ImageVersions2 {
            @SerializedName("candidates")
            private List<MediaVersion> candidates;

            public List<MediaVersion> getCandidates() {
                return candidates;
            }
        }

        /**
         * Shared by image candidates and video versions; only the url key is read.
         */
        public static class MediaVersion {
            @SerializedName("url")
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
