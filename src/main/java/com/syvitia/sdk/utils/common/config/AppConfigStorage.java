/*
 * Stores configs as JSON strings in a named preferences store, keyed by config name plus type.
 * Each call opens a new LocalStorage on the Application from IGGSDKFundamental, so that
 * application must already be set.
 */
package com.syvitia.sdk.utils.common.config;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.IGGAppConfData;
import com.syvitia.util.LocalStorage;

/**
 * Keeps the last loaded copy of each config, by name and type, in the app's preferences.
 */
public class AppConfigStorage {

    private static final String STORAGE_NAME = "igg_app_config";

    /**
     * The stored copy, marked local and of the type it was stored under, or null.
     */
    public IGGAppConfData getLocalConfig(String configName, int type) {
        String json = storage().readString(key(configName, type));
        if (json == null || json.isEmpty()) {
            return null;
        }
        // If parsing gives null, null is returned. Otherwise the requested type replaces whatever
        // type the JSON held.
        IGGAppConfData data = IGGAppConfData.createFromJson(json);
        if (data != null) {
            data.setLocalConfig(true);
            data.setConfigType(type);
        }
        return data;
    }

    public void saveLocalConfig(String configName, IGGAppConfData data) {
        storage().writeString(key(configName, data.getConfigType()), data.toJson());
    }

    private static String key(String configName, int type) {
        // For example, "main" with type 2 gives "main_2". Saving uses the data's own config type,
        // so read the copy back with that type.
        return configName + "_" + type;
    }

    private static LocalStorage storage() {
        return new LocalStorage(IGGSDKFundamental.sharedInstance().getApplication(), STORAGE_NAME);
    }
}
