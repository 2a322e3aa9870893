// Stand-in for the ad SDK (not served): a plain one whose ads are solid-colour views.
package com.coohua.adsdkgroup.config;

public class BaseAdRequestConfig {
    public int requestPosId;
    public boolean gold;
    public String adPage;
    public int adWidth;
    public int adHeight;
    public int position;

    public static class Builder {
        private final BaseAdRequestConfig config = new BaseAdRequestConfig();

        public Builder setRequestPosId(int id) {
            config.requestPosId = id;
            return this;
        }

        public Builder setGoldPostion(boolean gold) {
            config.gold = gold;
            return this;
        }

        public Builder setAdPage(String page) {
            config.adPage = page;
            return this;
        }

        public Builder setAdWidth(int dp) {
            config.adWidth = dp;
            return this;
        }

        public Builder setAdHeight(int dp) {
            config.adHeight = dp;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        public BaseAdRequestConfig build() {
            return config;
        }
    }
}
