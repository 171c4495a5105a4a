/*
 * Builds URLs by appending path-style key and value segments: refine tags a given URL with app and
 * device details, and getPushUserInfoURL builds a user-info address on the campaign base from
 * ConfServer.
 */
package net.lanrevio.akinatorlite.apps;

import java.net.URLEncoder;
import java.util.Locale;

public class UrlFactory {

    public String refine(final String url, String sAppVersion, String sAppPName, String deviceModel, String sPlatform, String sPlatformVersion) {
        // A null app name, model or system version becomes "error" before encoding; the platform
        // is appended as given, and the locale is the default Locale's toString, e.g. "en_US".
        return url
                + "/source_app_bundle_identifier/" + URLEncoder.encode(sAppPName != null ? sAppPName : "error")
                + "/device_platform/" + sPlatform
                + "/device_model/" + URLEncoder.encode(deviceModel != null ? deviceModel : "error")
                + "/device_system_version/" + URLEncoder.encode(sPlatformVersion != null ? sPlatformVersion : "error")
                + "/device_locale/" + Locale.getDefault().toString();
    }

    static public String getPushUserInfoURL(String userMail, String userUUID, String userCapptainID) {
        // The three identifiers are appended without URL encoding.
        return ConfServer.getCampaignUrl()
        + "user_info"
        + "/device_unique_identifier/" + userUUID
        + "/analytics_identifier/" + userCapptainID
        + "/email/" + userMail;
    }

}
