package com.elbelor.sdk;

/**
 * The size in dp that an app asks of a banner. Two dimensions of the same size are equal.
 */
public class AdDimension {

    public static final AdDimension BANNER = new AdDimension(320, 50);
    public static final AdDimension MEDIUM_RECTANGLE = new AdDimension(300, 250);

    private final int width;
    private final int height;

    public AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdDimension)) {
            return false;
        }
        AdDimension other = (AdDimension) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }
}
