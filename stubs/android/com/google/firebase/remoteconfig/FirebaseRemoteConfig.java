// Stand-in for Firebase Remote Config, which no registry serves. There is no config server here:
// the in-app defaults are the values, and a fetch activates nothing new, unless the system property
// remoteconfig.values names a properties file: that file then plays the server, and a fetch
// activates its values over the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Object> activated = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
        return Tasks.forResult(null);
    }

    /** Completes at once: true when values were read from the remoteconfig.values file. */
    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remoteconfig.values", "");
        if (file.isEmpty()) {
            return Tasks.forResult(false);
        }
        Properties fetched = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        for (String key : fetched.stringPropertyNames()) {
            activated.put(key, fetched.getProperty(key));
        }
        return Tasks.forResult(true);
    }

    private Object value(String key) {
        Object value = activated.get(key);
        return value != null ? value : values.get(key);
    }

    /** "" for a key with no value. */
    public String getString(String key) {
        Object value = value(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** 0 for a key with no value or one that is not a number. */
    public long getLong(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** false for a key with no value. */
    public boolean getBoolean(String key) {
        Object value = value(key);
        return value != null && Boolean.parseBoolean(String.valueOf(value).trim());
    }
}
