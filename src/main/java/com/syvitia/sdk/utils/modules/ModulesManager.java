/*
 * A lazily created singleton whose module list is filled only in its constructor. Each public
 * method broadcasts one event by looping over that list in order.
 */
package com.syvitia.sdk.utils.modules;

import android.app.Application;

import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the SDK's modules, in registration order, and passes the SDK's life events on to each.
 * PathModule comes first, so paths are set up before any other module (or the log) needs them.
 */
public class ModulesManager {

    private static final String TAG = "ModulesManager";

    private static ModulesManager instance;

    /**
     * The list is copy-on-write, so each loop walks a snapshot and can run while other threads
     * read the list.
     */
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    private ModulesManager() {
        modules.add(PathModule.getInstance());
        modules.add(com.syvitia.sdk.eventcollection.internal.client.EventHub.Companion.sharedInstance());
    }

    public static synchronized ModulesManager sharedInstance() {
        if (instance == null) {
            instance = new ModulesManager();
        }
        return instance;
    }

    public void onCreate(Application application) {
        for (Module module : modules) {
            module.onCreate(application);
        }
    }

    public void processAsync() {
        for (Module module : modules) {
            // Each module is wrapped on its own, so one failure is logged and the following
            // modules still run.
            try {
                module.processAsync();
            } catch (Exception e) {
                LogUtils.e(TAG, "processAsync", e);
            }
        }
    }

    public void onInitSDKFinish() {
        for (Module module : modules) {
            // Unlike processAsync, there is no catch here: an exception from one module skips the
            // modules after it and reaches the caller.
            module.onInitSDKFinish();
        }
    }

    public void onGameIdChange(String originalGameId, String newGameId) {
        for (Module module : modules) {
            module.onGameIdChange(originalGameId, newGameId);
        }
    }

    public void onIGGIdChange(String originalIGGId, String newIGGId) {
        for (Module module : modules) {
            module.onIGGIdChange(originalIGGId, newIGGId);
        }
    }
}
