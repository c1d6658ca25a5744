/*
 * Mutable holder for one story, filled field by field through setters and read back through
 * getters.
 */
package com.ns.whasappstatus.uimodel;

/**
 * One Instagram story (row of tbl_iss_story). id is the owner's user id; mediaType is 1 for an
 * image and 2 for a video.
 */
public class StoryVo {
    private String id;
    private String userName;
    private String profilePicUrl;
    /**
     * Boxed, so it is null until setMediaType runs; comparing it to an int unboxes it and throws
     * NullPointerException while it is null.
     */
    private Integer mediaType;
    /**
     * Filled for either media type as the caller chooses; nothing here ties it to mediaType.
     */
    private String imageUrl;
    /**
     * Like imageUrl, set independently of mediaType; nothing here checks that the two agree.
     */
    private String videoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
