/* Stand-in for the AppNexus SDK, an ad service that can't be had here: its global settings. */
package com.appnexus.opensdk;

public class SDKSettings {

    /** The stand-in makes no requests, so the scheme doesn't matter to it. */
    public static void useHttps(boolean enabled) {
    }
}
