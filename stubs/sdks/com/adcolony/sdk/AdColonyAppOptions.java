/* Stand-in for the AdColony SDK: the options of configure, which the stand-in ignores. */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    public AdColonyAppOptions setAppVersion(String appVersion) {
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}
