package com.ns.whasappstatus.utils;

/**
 * Single-method callback carrying a path, a name and an integer type.
 */
public interface ResultCallback {

    void onResult(String path, String arrName, int type);

}
