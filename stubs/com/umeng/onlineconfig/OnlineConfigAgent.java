// Stand-in for com.umeng.onlineconfig.OnlineConfigAgent (Umeng online parameters service): a
// parameter's value is the system property "onlineconfig." + its key.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    /**
     * The online parameter's value, or null when it is not set.
     */
    public String getConfigParams(Context context, String key) {
        return System.getProperty("onlineconfig." + key);
    }
}
