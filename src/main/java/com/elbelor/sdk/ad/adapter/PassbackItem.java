package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Passback item
 */
@SuppressWarnings("SimplifiableIfStatement")
public final class PassbackItem {
    public static final String EXTRA_KEY_CONTENT_SEQ = "contentSeq";

    private AdAdapter adAdapter;
    private String placement;
    /**
     * Starts equal to placement. Adapters key their interstitial state by this value, while
     * placement is the unit actually loaded and may be changed with setPlacement.
     */
    private String originalPlacement;
    private AdDimension adDimension;
    private boolean testing;
    private boolean childrenDirected;
    private String clickAsk;
    private int suggestedWidth;
    private int suggestedHeight;
    private String rewardName;
    private int rewardAmount;
    private Map<String, String> extras;
    private long cacheTimeToLive = 0;
    private long cacheTimestamp = 0;

    /**
     * Creates a passback item.
     *
     * @param adAdapter ad adapter
     * @param placement placement to load ad
     * @param adDimension ad dimension
     */
    public PassbackItem(AdAdapter adAdapter, String placement, AdDimension adDimension) {
        this.adAdapter = adAdapter;
        this.placement = placement;
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }

    /**
     * Creates a passback item.
     *
     * @param adProvider ad provider name
     * @param placement placement to load ad
     * @param adDimension ad dimension
     */
    public PassbackItem(String adProvider, String placement, AdDimension adDimension) throws Exception {
        // Fails at construction when no adapter is registered for the provider name, so every item
        // built this way has an adapter.
        this.adAdapter = AdAdapterSelector.getInstance().getAdAdapter(adProvider);
        if (adAdapter == null)
            throw new Exception("Provider '" + adProvider + "' is not supported.");

        this.placement = placement;
        this.originalPlacement = placement;
        this.adDimension = adDimension;
    }

    /**
     * Default constructor
     */
    public PassbackItem() { }

    /**
     * Returns ad adapter.
     */
    public AdAdapter getAdAdapter() {
        return adAdapter;
    }

    /**
     * Sets ad adapter
     *
     * @param adAdapter ad adapter
     */
    public void setAdAdapter(AdAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    /**
     * Returns placement to load ad.
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * Sets placement to load ad.
     *
     * @param placement placement to load ad
     */
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Returns placement set by user.
     */
    String getOriginalPlacement() {
        return originalPlacement;
    }

    /**
     * Sets the original placement.
     *
     * @param originalPlacement the original placement set by user.
     */
    public void setOriginalPlacement(String originalPlacement) {
        this.originalPlacement = originalPlacement;
    }

    /**
     * Returns ad dimension.
     */
    public AdDimension getAdDimension() {
        return adDimension;
    }

    /**
     * sets ad dimension.
     *
     * @param adDimension ad dimension
     */
    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    /**
     * Returns whether it's a valid passback item.
     */
    public boolean isValid() {
        // Requires an adapter, a non-empty placement and a dimension.
        return (null != adAdapter) && StringUtils.isNotEmpty(placement) && (null != adDimension);
    }

    /**
     * Returns whether it's a test mode.
     */
    public boolean isTesting() {
        return testing;
    }

    /**
     * Sets whether it's a test mode.
     *
     * @param testing testing mode
     */
    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    boolean isChildrenDirected() {
        return childrenDirected;
    }

    /**
     * Tells whether current mode is tagged for child-directed treatment.
     *
     * @param childDirected childDirected true if this ad request should be
     * tagged as child-directed.
     */
    public void setChildrenDirected(boolean childDirected) {
        childrenDirected = childDirected;
    }

    /**
     * Returns click-ask.
     */
    public String getClickAsk() {
        return clickAsk;
    }

    /**
     * Sets click-ask.
     */
    public void setClickAsk(String clickAsk) {
        this.clickAsk = clickAsk;
    }

    /**
     * Sets suggested width.
     *
     * @param width preferred width
     */
    public void setSuggestedWidth(int width) {
        suggestedWidth = width;
    }

    /**
     * Sets suggested height.
     *
     * @param height preferred height
     */
    public void setSuggestedHeight(int height) {
        suggestedHeight = height;
    }

    /**
     * Returns suggested or default width.
     */
    int getEffectiveWidth() {
        // A suggested size of 0 means "not set" and falls back to the dimension's placement width.
        // The result is 0 when neither is available.
        return (suggestedWidth != 0) ? suggestedWidth
                : ((adDimension == null) ? 0 : adDimension.getPlacementWidth());
    }

    /**
     * Returns suggested or default height.
     */
    int getEffectiveHeight() {
        return (suggestedHeight != 0) ? suggestedHeight
                : ((adDimension == null) ? 0 : adDimension.getPlacementHeight());
    }

    /**
     * Sets a reward for users to get
     *
     * @param rewardName reward name
     * @param rewardAmount reward amount
     */
    public void setReward(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    /**
     * Returns reward name
     */
    String getRewardName() {
        return rewardName;
    }

    /**
     * Returns reward amount
     */
    int getRewardAmount() {
        return rewardAmount;
    }

    /**
     * Sets extra information.
     *
     * @param key extra key
     * @param value extra value
     */
    public void putExtra(String key, String value) {
        // An empty key or a null value is ignored. The map is created on first use, so getExtras
        // returns null until then.
        if ((!StringUtils.isEmpty(key)) && (value != null)) {
            if (extras == null)
                extras = new HashMap<>();
            extras.put(key, value);
        }
    }

    /**
     * Returns extra information.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Gets extra information by key.
     *
     * @param key extra key
     */
    String getExtra(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return (extras == null) ? null : extras.get(key);
    }

    /**
     * Set cache time-to-live.
     *
     * @param cacheTimeToLive cache time-to-live
     */
    public void setCacheTimeToLive(long cacheTimeToLive) {
        this.cacheTimeToLive = cacheTimeToLive;
    }

    /**
     * Set cache time created.
     *
     * @param cacheTimestamp cache creation time
     */
    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }

    /**
     * Checks cache has expired or not.
     *
     * @return {@code true} if cache is not expired; {@code false} otherwise.
     */
    public boolean isValidCache() {
        // A TTL of zero or less means the cache never expires.
        if (cacheTimeToLive <= 0) {
            return true;
        } else {
            long now = System.currentTimeMillis();
            // For example, a timestamp of 1000 and a TTL of 500 stay valid while now is below
            // 1500. With a positive TTL but no timestamp set, the sum is far in the past, so the
            // item reads as expired.
            return (cacheTimeToLive > 0) && (cacheTimestamp + cacheTimeToLive > now);
        }
    }
}
