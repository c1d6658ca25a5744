package com.ns.start;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit picks its platform by the VM's name: on a device (Dalvik) it hands every callback to
 * the main thread, on the test JVM to OkHttp's threads. This gives it the device's callback
 * executor under Robolectric (see robolectric.properties), so the app's callbacks run where they
 * run on a phone.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
