/*
 * Carries one fetched post between screens and the database: callers fill it through setters, and
 * Android's Parcel machinery copies it across components. writeToParcel and the Parcel constructor
 * must move the fields in the same order, because a Parcel has no field names. Album children in
 * posts are parcelled recursively through the same CREATOR, so a whole album travels as one
 * object.
 */
package com.ns.whasappstatus.uimodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An Instagram post (postType -1) or TikTok video (postType 1), as fetched and as stored in
 * tbl_insta_post. posts holds the children of an album post. type is "video", else "image": the
 * fetcher marks only video posts.
 */
public class InstaPostPhoto implements Parcelable {
    private int id;
    private int postType;
    private String albumId;
    private String authorName;
    private String caption;
    private String photoId;
    private String profilePhoto;
    /**
     * Defaults to "image", so a post the fetcher never marks stays an image; a copy rebuilt from a
     * Parcel takes whatever string was written, null included.
     */
    private String type = "image";
    private String url;
    private String videoUrl;
    /**
     * Null until setPosts runs; a null list survives parcelling as null, because writeTypedList
     * writes a -1 length that createTypedArrayList turns back into null.
     */
    private ArrayList<InstaPostPhoto> posts;

    public InstaPostPhoto() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two readString calls would
     * silently swap those two fields, and adding a field on one side only shifts every later read.
     */
    protected InstaPostPhoto(Parcel in) {
        id = in.readInt();
        postType = in.readInt();
        albumId = in.readString();
        authorName = in.readString();
        caption = in.readString();
        photoId = in.readString();
        profilePhoto = in.readString();
        type = in.readString();
        url = in.readString();
        videoUrl = in.readString();
        // Rebuilds each child through CREATOR, which calls this constructor again, so nesting of
        // any depth round-trips.
        posts = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: two ints, eight strings, then the child
        // list.
        dest.writeInt(id);
        dest.writeInt(postType);
        dest.writeString(albumId);
        dest.writeString(authorName);
        dest.writeString(caption);
        dest.writeString(photoId);
        dest.writeString(profilePhoto);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeTypedList(posts);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    /**
     * Android finds the Parcelable factory through a public static field named CREATOR, so the
     * field must keep that name.
     */
    public static final Creator<InstaPostPhoto> CREATOR = new Creator<InstaPostPhoto>() {
        @Override
        public InstaPostPhoto createFromParcel(Parcel in) {
            return new InstaPostPhoto(in);
        }

        @Override
        public InstaPostPhoto[] newArray(int size) {
            return new InstaPostPhoto[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public ArrayList<InstaPostPhoto> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<InstaPostPhoto> posts) {
        this.posts = posts;
    }
}
