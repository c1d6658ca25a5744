package com.ns.whasappstatus.utils;

/**
 * Single-method callback carrying a path, a MIME type and the request code the caller passed.
 */
public interface ResultCallback {

    void onResult(String path, String mimeType, int requestCode);

}
