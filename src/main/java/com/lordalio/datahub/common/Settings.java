/*
 * Reads the installed app's version name, then fetches server settings for that version, either
 * blocking or through a callback. It copies the returned fields into DataCach under fixed keys.
 * isVersionBlocker compares the cached newest version and its type against the installed one, so
 * it reflects server data only after settingsObtained has stored a response.
 */
package com.lordalio.datahub.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.SettingsData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.request.ResponseArgs;
import com.lordalio.datahub.lib.request.ResponseListener;
import com.lordalio.datahub.request.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class Settings {
	
	private String _version;

    private Context _ctx;

    public Settings(Context ctx) {
        _ctx = ctx;

        try {
            // If the package lookup fails, _version stays null. It is still cached, and
            // isVersionBlocker then returns true.
            PackageInfo pInfo = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 1);
            _version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { }

        DataCach.setData("VersionSettings", _version);
    }

    public void getSettings() {
        getSettings(false);
    }

    public void getSettings(boolean isSyncRequest) {
        // The installed version is appended to the query string, so a null version is sent as the
        // literal text null.
        String url = _ctx.getResources().getString(R.string.url_pattern_settings) + "?Application=AndroidApp&Version=" + _version;

        if (isSyncRequest) {
            // This blocks the calling thread until the call returns, and the result goes straight
            // to settingsObtained, which ignores null.
            SettingsData data = (SettingsData) RequestManager.getInstance().getDataSync(SettingsData.class, _ctx, url, false);
            this.settingsObtained(data);
        } else {
            RequestManager.getInstance().getData(_ctx, url, new ResponseListener<SettingsData>(SettingsData.class) {
                @Override
                public void onResponse(SettingsData object, ResponseArgs args) {
                    settingsObtained(object);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is passed on as null, so the cache keeps whatever values it
                    // held before.
                    settingsObtained(null);
                }
            }, false);
        }
    }

    protected void settingsObtained(SettingsData settingsData) {
        if (settingsData == null) {
            return;
        }

        // isVersionBlocker reads back the NewVersionSettings and AppVersinoTypeSettings keys
        // exactly as written here, so renaming either breaks the check.
        DataCach.setData("NewVersionSettings", settingsData.AppVersion);
        DataCach.setData("CompanyNameSettings", settingsData.CompanyName);
        DataCach.setData("ApplicationNameSettings", settingsData.ApplicationName);
        DataCach.setData("WebSiteUrlSettings", settingsData.WebsiteUrl);
        DataCach.setData("EventShareUrlSettings", settingsData.EventShareUrl);
        DataCach.setData("OrgShareUrlSettings", settingsData.OrgShareUrl);
        DataCach.setData("BillboardShareUrlSettings", settingsData.BillboardShareUrl);
        DataCach.setData("AndroidAppKeySettings", settingsData.AndroidAppKey);
        DataCach.setData("AppVersinoTypeSettings", settingsData.AppVersionType);
        DataCach.setData("AppUserTermsOfUseUrlSettings", settingsData.AppUserTermsOfUseUrl);
        DataCach.setData("AppUserPrivacyPolicyUrlSettings", settingsData.AppUserPrivacyPolicyUrl);
        DataCach.setData("noticeAvailabilityShowedSettings", settingsData.MobileAppStartupText);
        DataCach.setData("androidAppStoreUrl", settingsData.AndroidAppStoreUrl);
    }

    public boolean isVersionBlocker() {
        if (_version == null) {
            return true;
        }

        String newVersion = DataCach.getString("NewVersionSettings");
        String appVersionType = DataCach.getString("AppVersinoTypeSettings");

        // Only a non-empty newest version that differs from the installed one counts. For example,
        // installed 1.2 versus cached 1.3 with type Blocker returns true, while any other type
        // only logs a notice.
        if (newVersion != null && newVersion.length() != 0
            && appVersionType != null && appVersionType.length() != 0
            && !_version.equals(newVersion)) {

            if (appVersionType.equals(AppVersionType.Blocker.name())) {
                System.out.println("--- Your version is old and can't work properly, please update application.");
                return true;
            } else {
                System.out.println("--- There is a new version of application. please update application.");
            }
        }

        return false;
    }

}
