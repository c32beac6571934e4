package com.elbelor.sdk;

import android.provider.Settings;

import com.elbelor.sdk.util.StringUtils;

import java.util.UUID;

/**
 * Identifiers of the device, read through the context that the app gave {@link ElbeLor#init}.
 */
public final class IdentifierManager {

    /**
     * The secure setting where devices without Google Play services keep the advertising id.
     */
    private static final String SETTING_ADVERTISING_ID = "advertising_id";

    private static final IdentifierManager instance = new IdentifierManager();

    private String deviceId;

    public static IdentifierManager getInstance() {
        return instance;
    }

    private IdentifierManager() {
    }

    /**
     * The identifier for advertisers, or null when the device has none.
     */
    public String getIfa() {
        return Settings.Secure.getString(ElbeLor.getContext().getContentResolver(), SETTING_ADVERTISING_ID);
    }

    /**
     * The device's Android id, or an id made for this run of the app when the device has none.
     */
    public synchronized String acquireDeviceId() {
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(ElbeLor.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }
        return deviceId;
    }
}
