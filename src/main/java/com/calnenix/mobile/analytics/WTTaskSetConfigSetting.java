/*
 * Applies one configuration key and value through the data collector's config, persisting it when
 * asked. It returns the key paired with the value read back from config, for the
 * SET_CONFIG_SETTING debug event.
 */
package com.calnenix.mobile.analytics;

import android.util.Pair;

class WTTaskSetConfigSetting extends WTTask<Object> {
    final WTDataCollector wtdc;
    final String key;
    final String value;
    final boolean persist;

    protected WTTaskSetConfigSetting(String key, String value, boolean persist, WTDataCollector wtdc) {
        this.wtdc = wtdc;
        this.key = key;
        this.value = value;
        this.persist = persist;
    }
    
    @Override
    protected Object runTask() throws Exception {
        // A pair is returned so the hook can post the changes back to the delegate
        Pair<String, Object> toReturn = null;

        // When setConfig reports failure, cancelTask stops execute from reporting to the debug
        // hook, and the task returns null.
        if (this.wtdc.getConfig().setConfig(key, value, persist)) {
            toReturn = new Pair<String, Object>(this.key, this.wtdc.getConfig().getConfigValue(key));
        } else {
            this.cancelTask();
        }

        return toReturn;
    }

    @Override
    protected WTDebugHook.WTDebugEventType getTaskType() {
        return WTDebugHook.WTDebugEventType.SET_CONFIG_SETTING;
    }
}
