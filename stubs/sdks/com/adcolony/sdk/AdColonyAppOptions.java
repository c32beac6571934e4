/* Stand-in for the AdColony SDK: the options that configure is given. */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String appVersion;
    private String userId;

    public AdColonyAppOptions setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
