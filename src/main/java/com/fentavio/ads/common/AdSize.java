/*
 * Describes an ad slot's size in dp together with a type label. Instances are immutable, and the
 * pixel getters convert each dimension through Utils.convertDpToPixel.
 */
package com.fentavio.ads.common;

import android.app.Activity;

import com.fentavio.ads.util.Utils;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public final int width;
    public final int height;
    public final String type;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Sizes built with two arguments, such as BANNER and MEDIUM_RECTANGLE, get the label
        // unknown.
        this.type = "unknown";
    }

    public AdSize(int width, int height, String type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public int getHeight() {
        return this.height;
    }

    public int getHeightInPixels(Activity activity) {
        // The int cast truncates any fractional pixel value instead of rounding it.
        return (int) Utils.convertDpToPixel(height);
    }

    public int getWidth() {
        return this.width;
    }

    public int getWidthInPixels(Activity activity) {
        return (int) Utils.convertDpToPixel(width);
    }
}
