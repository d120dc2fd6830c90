/*
 * Works out the SDK directories on each call, so the paths change once onCreate has supplied the
 * Application.
 */
package com.syvitia.sdk.utils.modules;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps its files: a cache root (in the app's cache directory) and the log
 * directory under it. ModulesManager sets it up with onCreate(Application); before that the
 * root is java.io.tmpdir (on Android the app's cache directory too).
 */
public class PathModule implements Module {

    /**
     * Created eagerly; ModulesManager registers this same instance.
     */
    private static final PathModule instance = new PathModule();

    private Application application;

    public static PathModule getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Context context) {
        // The cast needs the Application itself; any other Context type throws ClassCastException.
        this.application = (Application) context;
    }

    public String getCacheRootDir() {
        if (application == null) {
            return System.getProperty("java.io.tmpdir");
        }
        return application.getCacheDir().getAbsolutePath();
    }

    public String getLogStrogeDir() {
        // The root plus a log segment, as in "<root>/log"; nothing here creates the directory.
        return getCacheRootDir() + File.separator + "log";
    }
}
