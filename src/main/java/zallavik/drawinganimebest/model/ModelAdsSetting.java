/*
 * Parses the settings reply into nested Data and SettingDetail objects. All three values stay
 * strings, so any numeric use such as a page size needs a parse, which fails on a missing or
 * non-numeric value.
 */
package zallavik.drawinganimebest.model;

/**
 * Answer of ADS_SETTING_URL: {"data":{"success":1,"settingdetail":{"imagePerPage":..,
 * "loadMoreInterstitial":..,"loadMoreVideo":..}}}.
 */
public class ModelAdsSetting {

    /**
     * Null if the reply lacks data; unlike the other replies, no success field is read here.
     */
    public Data data;

    public static class Data {
        public SettingDetail settingdetail;
    }

    public static class SettingDetail {
        private String imagePerPage;
        private String loadMoreInterstitial;
        private String loadMoreVideo;

        public String getImagePerPage() {
            return imagePerPage;
        }

        public String getLoadMoreInterstitial() {
            return loadMoreInterstitial;
        }

        public String getLoadMoreVideo() {
            return loadMoreVideo;
        }
    }
}
