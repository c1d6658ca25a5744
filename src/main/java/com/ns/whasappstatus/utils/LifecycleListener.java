package com.ns.whasappstatus.utils;

/**
 * No range for progress is fixed here; implementers choose its scale.
 */
public interface LifecycleListener {
    void onStart();
    void onStop();
    void onProgressChanged(int progress);
}
