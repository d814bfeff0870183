/*
 * Holds app-wide settings: company and application names, website and share URLs, the Android app
 * key, terms and privacy links, version details and the store URL.
 */
package com.lordalio.datahub.datamodel;

public class SettingsData {

    public String CompanyName;
    public String ApplicationName;
    public String WebsiteUrl;
    public String EventShareUrl;
    public String OrgShareUrl;
    public String BillboardShareUrl;
    public String AndroidAppKey;
    public String AppUserTermsOfUseUrl;
    public String AppUserPrivacyPolicyUrl;
    public String AppVersion;
    public String AppVersionType;
    public String AndroidAppStoreUrl;
    /**
     * MobileAppStartupText is the only field the constructor does not set, so it stays null until
     * assigned directly.
     */
    public String MobileAppStartupText;

    /**
     * Arguments are assigned in declaration order. Because all twelve parameters are Strings,
     * swapping two of them still compiles.
     */
    public SettingsData(String companyName, String applicationName, String websiteUrl, String eventShareUrl, String orgShareUrl, String billboardShareUrl, String androidAppKey, String appUserTermsOfUseUrl, String appUserPrivacyPolicyUrl, String appVersion, String appVersionType, String androidAppStoreUrl) {
        CompanyName = companyName;
        ApplicationName = applicationName;
        WebsiteUrl = websiteUrl;
        EventShareUrl = eventShareUrl;
        OrgShareUrl = orgShareUrl;
        BillboardShareUrl = billboardShareUrl;
        AndroidAppKey = androidAppKey;
        AppUserTermsOfUseUrl = appUserTermsOfUseUrl;
        AppUserPrivacyPolicyUrl = appUserPrivacyPolicyUrl;
        AppVersion = appVersion;
        AppVersionType = appVersionType;
        AndroidAppStoreUrl = androidAppStoreUrl;
    }
}
