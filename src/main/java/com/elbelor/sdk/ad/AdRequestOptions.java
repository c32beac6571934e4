/*
 * Collects one ad request's fixed parts (context, placement, size and the app's listener) with
 * changeable settings: a flag that is false by default, the passback items and the backup ads.
 * Both lists start empty, not null, and the setters replace them with the caller's own list.
 */
package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.ad.adapter.PassbackItem;

import java.util.ArrayList;

/**
 * What an ad request asks for and whom it answers, with the passbacks to try when an item has no
 * ad and the backup ads to show when none has.
 */
public class AdRequestOptions {

    private final Context context;
    private final String placement;
    private final AdDimension dimension;
    private final AdListener listener;
    /**
     * False unless the caller sets it.
     */
    private boolean callbackBeforeCachingAssets;
    /**
     * Starts empty so a request without passbacks still has a list to read.
     */
    private ArrayList<PassbackItem> passbacks = new ArrayList<>();
    private ArrayList<Ad> backupAds = new ArrayList<>();

    public AdRequestOptions(Context context, String placement, AdDimension dimension, AdListener listener) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public AdListener getListener() {
        return listener;
    }

    public boolean isCallbackBeforeCachingAssets() {
        return callbackBeforeCachingAssets;
    }

    public void setCallbackBeforeCachingAssets(boolean callbackBeforeCachingAssets) {
        this.callbackBeforeCachingAssets = callbackBeforeCachingAssets;
    }

    public ArrayList<PassbackItem> getPassbacks() {
        return passbacks;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show here.
     */
    public void setPassbacks(ArrayList<PassbackItem> passbacks) {
        this.passbacks = passbacks;
    }

    public ArrayList<Ad> getBackupAds() {
        return backupAds;
    }

    public void setBackupAds(ArrayList<Ad> backupAds) {
        this.backupAds = backupAds;
    }
}
