// Stand-in for the Play Install Referrer library's ReferrerDetails (com.android.installreferrer.api),
// served only as an AAR: the referrer a store installed the app with.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String mInstallReferrer;

    ReferrerDetails(String installReferrer) {
        mInstallReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return mInstallReferrer;
    }
}
