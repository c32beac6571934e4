package com.elbelor.sdk.ad.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller to switch passback item.
 */
public class PassbackController {
    /**
     * Items are tried in list order; each pop takes the head.
     */
    private List<PassbackItem> passbackItems;
    private ArrayList<Ad> backupAds;
    private boolean initialController;

    /**
     * Creates a default controller
     */
    public PassbackController() {
        passbackItems = new ArrayList<>();
        backupAds = new ArrayList<>();
        initialController = true;
    }

    /**
     * Creates a controller with passback items and backup ads.
     *
     * @param passbackItems passback items
     * @param backupAds backup ads
     */
    public PassbackController(@NonNull List<PassbackItem> passbackItems,
                              @NonNull ArrayList<Ad> backupAds) {
        // Both lists are kept as given, so popping items also removes them from the caller's list.
        this.passbackItems = passbackItems;
        this.backupAds = backupAds;
        initialController = false;
    }

    /**
     * Returns whether the controller has no passback items.
     */
    public boolean isEmpty() {
        return passbackItems.isEmpty();
    }

    /**
     * Returns whether the controller is created as a default controller.
     */
    public boolean isInitial() {
        return initialController;
    }

    /**
     * Extracts out passback item from the controller.
     *
     * @return a passback item
     */
    @Nullable
    PassbackItem popPassbackItem() {
        // Returns null once every item has been used.
        return passbackItems.isEmpty() ? null : passbackItems.remove(0);
    }

    /**
     * Returns ads for backup.
     */
    @NonNull
    ArrayList<Ad> getBackupAds() {
        // Returns the live list, not a copy.
        return backupAds;
    }
}
