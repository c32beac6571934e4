/* Stand-in for the AppNexus SDK, an ad service that can't be had here: its global settings. */
package com.appnexus.opensdk;

public class SDKSettings {

    private static boolean useHttps;

    public static void useHttps(boolean enabled) {
        useHttps = enabled;
    }
}
