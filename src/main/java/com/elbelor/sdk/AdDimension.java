/*
 * Holds an immutable width and height in dp with value equality, so a separately built 320 by 50
 * dimension equals BANNER and hashes the same.
 */
package com.elbelor.sdk;

/**
 * The size of an ad placement in dp.
 */
public final class AdDimension {

    public static final AdDimension BANNER = new AdDimension(320, 50);
    public static final AdDimension MEDIUM_RECTANGLE = new AdDimension(300, 250);

    private final int placementWidth;
    private final int placementHeight;

    public AdDimension(int placementWidth, int placementHeight) {
        this.placementWidth = placementWidth;
        this.placementHeight = placementHeight;
    }

    public int getPlacementWidth() {
        return placementWidth;
    }

    public int getPlacementHeight() {
        return placementHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdDimension)) {
            return false;
        }
        AdDimension dimension = (AdDimension) o;
        return placementWidth == dimension.placementWidth && placementHeight == dimension.placementHeight;
    }

    @Override
    public int hashCode() {
        // Uses both fields, as equals does; for BANNER this gives 320 * 31 + 50 = 9970.
        return placementWidth * 31 + placementHeight;
    }
}
