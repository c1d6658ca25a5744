package com.ns.whasappstatus.fcm;

import java.io.Serializable;

/**
 * The data of one push message (title, message, type_name), handed to SplashActivity as the
 * PUSH_NOTIFICATION_PAYLOAD extra.
 */
public class NotificationPayload implements Serializable {

    private String title;
    private String message;
    private String typeName;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
