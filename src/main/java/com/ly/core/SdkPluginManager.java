/*
 * Creates plugin objects with the SdkManager's app class loader and holds them in a list.
 */
package com.ly.core;

import com.ly.core.utils.AppInfoUtil;
import com.ly.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SdkPluginManager {
    private final SdkManager sdkManager;
    private final List<Object> plugins = new ArrayList<>();

    public SdkPluginManager(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    /**
     * Creates one instance of each class that AppConfig.json's "plugins" names; a name that fails is skipped.
     */
    public void init() {
        JSONArray names = AppInfoUtil.getAppConfig().optJSONArray("plugins");
        // A missing "plugins" key, or a value that is not an array, means no plugins are created.
        if (names == null)
            return;
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            try {
                // Needs an accessible no-argument constructor; a second init call would add a
                // second instance of each plugin.
                plugins.add(sdkManager.getAppClassLoader().loadClass(name).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Logger.i(SdkPluginManager.class.getSimpleName(), "plugin " + name + " skipped: " + e);
            }
        }
    }
}
