package com.ns.whasappstatus.uimodel;

/**
 * A row of tbl_wa_status: the name the user gave a saved status file.
 */
public class StatusDbModel {
    private final int id;
    private final String originalFileName;
    private final String userGivenFileName;

    public StatusDbModel(int id, String originalFileName, String userGivenFileName) {
        this.id = id;
        this.originalFileName = originalFileName;
        this.userGivenFileName = userGivenFileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public String getUserGivenFileName() {
        return userGivenFileName;
    }
}
