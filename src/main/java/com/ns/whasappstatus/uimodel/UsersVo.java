/*
 * Holds one listed user and crosses activities as a Parcelable extra. Callers build it through
 * setters; writeToParcel and the Parcel constructor move the six strings in one fixed order, so
 * adding a field means adding it at the same place on both sides.
 */
package com.ns.whasappstatus.uimodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An Instagram user whose stories are listed (row of tbl_iss_users). Passed to
 * InstaStoriesActivity as the "usersVo" extra.
 */
public class UsersVo implements Parcelable {
    /**
     * A separate string from pk; both are kept, and neither is derived from the other here.
     */
    private String id;
    private String pk;
    private String fullName;
    private String profilePicId;
    private String profilePicUrl;
    private String userName;

    public UsersVo() {
    }

    /**
     * Reads back in the order writeToParcel writes: id, pk, fullName, profilePicId, profilePicUrl,
     * userName.
     */
    protected UsersVo(Parcel in) {
        id = in.readString();
        pk = in.readString();
        fullName = in.readString();
        profilePicId = in.readString();
        profilePicUrl = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the Parcel keeps no field names, so a
        // mismatch swaps values without any error.
        dest.writeString(id);
        dest.writeString(pk);
        dest.writeString(fullName);
        dest.writeString(profilePicId);
        dest.writeString(profilePicUrl);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no special contents are reported.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the extra.
     */
    public static final Creator<UsersVo> CREATOR = new Creator<UsersVo>() {
        @Override
        public UsersVo createFromParcel(Parcel in) {
            return new UsersVo(in);
        }

        @Override
        public UsersVo[] newArray(int size) {
            return new UsersVo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getProfilePicId() {
        return profilePicId;
    }

    public void setProfilePicId(String profilePicId) {
        this.profilePicId = profilePicId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
