/*
 * Mutable holder for one saved video's path, file name and creation date; each field is null until
 * its setter runs and is read back through its getter.
 */
package com.ns.whasappstatus.uimodel;

/**
 * A saved Facebook video file.
 */
public class FBVideo {
    private String videoPath;
    private String videoFileName;
    /**
     * Kept as text, not as a date type, so its format is whatever the caller passes to
     * setDateCreated.
     */
    private String dateCreated;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
