/*
 * Holds the parsed ad configuration. The reply nests a success flag and one AdsDetail under data,
 * and every id arrives as a string, the on/off flags included, so they are compared as text with
 * "1" or "0".
 */
package zallavik.drawinganimebest.model;

/**
 * Answer of ADS_URL: {"data":{"success":1,"adsdetail":{"admobId":..,...}}}. admobId "1" turns AdMob
 * on, inmobiId "1" Audience Network; both "0" means no ads.
 */
public class ModelAdsDetail {

    /**
     * Gson leaves this null when the reply has no data object, so check it and data.success before
     * reading adsdetail.
     */
    public Data data;

    public static class Data {
        public int success;
        public AdsDetail adsdetail;
    }

    public static class AdsDetail {
        /**
         * First set of AdMob fields; the inmobi-prefixed fields below repeat the same set (switch,
         * app, banner and status, interstitial, reward) for the second network.
         */
        private String admobId;
        private String appId;
        private String bannerId;
        /**
         * Kept as the raw string sent by the server, not parsed into a boolean.
         */
        private String bannerIdStatus;
        private String interstitialId;
        private String rewardId;
        private String inmobiId;
        private String inmobiAppId;
        private String inmobiBannerId;
        private String inmobiBannerIdStatus;
        private String inmobiInterstitialId;
        private String inmobiRewardId;

        public String getAdmobId() {
            return admobId;
        }

        public String getAppId() {
            return appId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getBannerIdStatus() {
            return bannerIdStatus;
        }

        public String getInterstitialId() {
            return interstitialId;
        }

        public String getRewardId() {
            return rewardId;
        }

        public String getInmobiId() {
            return inmobiId;
        }

        public String getInmobiAppId() {
            return inmobiAppId;
        }

        public String getInmobiBannerId() {
            return inmobiBannerId;
        }

        public String getInmobiBannerIdStatus() {
            return inmobiBannerIdStatus;
        }

        public String getInmobiInterstitialId() {
            return inmobiInterstitialId;
        }

        public String getInmobiRewardId() {
            return inmobiRewardId;
        }
    }
}
