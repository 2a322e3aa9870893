// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.config;

/** The ad strategy id is a setting: the system property ad.strategy, 0 by default. */
public class AdConfigData {
    private static final AdConfigData INSTANCE = new AdConfigData();

    public int strategyId = Integer.getInteger("ad.strategy", 0);

    public static AdConfigData getInstance() {
        return INSTANCE;
    }
}
