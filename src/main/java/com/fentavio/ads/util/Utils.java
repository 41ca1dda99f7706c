/*
 * Turns integer ad position codes into layout gravity or pixel offsets, converts between dp and
 * pixels with the system display density, maps AdRequest error codes to text and sets a
 * PopupWindow layout type through reflection. The methods are static and keep no state. For an
 * unknown code the offset methods log a warning and fall back to bottom or centred placement,
 * while the gravity method throws.
 */
package com.fentavio.ads.util;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.fentavio.ads.common.AdRequest;
import com.fentavio.ads.logging.ASLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

    /**
     * No switch in this class has a case for this value, so the offset methods fall back for it
     * and getLayoutGravityForPositionCode throws.
     */
    public static final int POSITION_CUSTOM = -1;
    public static final int POSITION_TOP = 0; //top centre
    public static final int POSITION_BOTTOM = 1; //default
    public static final int POSITION_TOP_LEFT = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_BOTTOM_LEFT = 4;
    public static final int POSITION_BOTTOM_RIGHT = 5;
    public static final int POSITION_CENTER = 6;


    /**
     * Used to get the device specific pixel size from a dp size.
     * @return  The equivalent size in pixels.
     */
    public static float convertDpToPixel(float dp){
        // Resources.getSystem() gives the density of the default display, not of any Context's
        // configuration; at density 2.0, 16 dp becomes 32 px.
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return px;
    }

    /**
     * Used to get the device independent pixel size from a pixel size.
     * @return  The device independent size (dp) using the device specific pixel size (px).
     */
    public static float convertPixelsToDp(float px){
        // Inverse of convertDpToPixel with the same system density: at 3.0, 90 px becomes 30 dp.
        float dp = px / Resources.getSystem().getDisplayMetrics().density;
        return dp;
    }

    /**
     * Used to retrieve an error message from an error code, or empty string if an invalid error code is used.
     */
    public static String getErrorReason(int errorCode) {
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                ASLog.w(String.format("Unexpected error code: %s", errorCode), null);
                return "";
        }
    }

    /**
     * The negative result is the ad's top edge measured up from the parent's bottom edge: for
     * parentHeight 1000 and height 50, bottom codes give -50, top codes -1000 and center (-1000 -
     * 50) / 2 = -525, which puts the ad's middle at the parent's middle. Integer division
     * truncates toward zero, so an odd sum loses half a pixel.
     */
    public static int getVerticalOffsetForPositionCode(int verticalPosition, int height, int parentHeight) {
        int verticalOffset;
        switch (verticalPosition) {
            case POSITION_BOTTOM:
            case POSITION_BOTTOM_LEFT:
            case POSITION_BOTTOM_RIGHT:
                verticalOffset = -height;
                break;
            case POSITION_TOP:
            case POSITION_TOP_LEFT:
            case POSITION_TOP_RIGHT:
                verticalOffset = -parentHeight;
                break;
            case POSITION_CENTER:
                verticalOffset = (-parentHeight - height) / 2;
                break;
            default:
                ASLog.w("Attempted to position ad with invalid ad position. Using default bottom vertical position.", null);
                verticalOffset = -height;
                break;
        }

        return verticalOffset;
    }

    /**
     * Gives the ad's left edge measured from the parent's left edge: for parentWidth 1080 and
     * width 320, centred codes give 380, left codes 0 and right codes 760. When width exceeds
     * parentWidth, the centred and right results go negative, since nothing clamps them.
     */
    public static int getHorizontalOffsetForPositionCode(int horizontalPosition, int width, int parentWidth) {
        int horizontalOffset;
        switch (horizontalPosition) {
            case POSITION_BOTTOM:
            case POSITION_TOP:
            case POSITION_CENTER:
                horizontalOffset = (parentWidth - width) / 2;
                break;
            case POSITION_BOTTOM_LEFT:
            case POSITION_TOP_LEFT:
                horizontalOffset = 0;
                break;
            case POSITION_BOTTOM_RIGHT:
            case POSITION_TOP_RIGHT:
                horizontalOffset = parentWidth - width;
                break;
            default:
                ASLog.w("Attempted to position ad with invalid ad position. Using default center horizontal position.", null);
                horizontalOffset = (parentWidth - width) / 2;
                break;
        }

        return horizontalOffset;
    }

    /**
     * Each code ORs one horizontal and one vertical gravity flag; POSITION_CENTER uses
     * Gravity.CENTER, which covers both axes at once.
     */
    public static int getLayoutGravityForPositionCode(int adPosition) {
        int gravity;
        switch (adPosition) {
            case POSITION_BOTTOM:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_TOP:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }

        return gravity;
    }

    public static void setPopUpWindowLayoutType(PopupWindow popupWindow, int type) {
        try {
            final Class<?>[] paramsTypes = {int.class};
            // getDeclaredMethod finds only methods declared on PopupWindow itself, and
            // setAccessible lets a non-public one be invoked; if the method is absent, the failure
            // is logged and the window keeps its current type.
            final Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", paramsTypes);
            method.setAccessible(true);
            method.invoke(popupWindow, type);
        } catch (final NoSuchMethodException e) {
            ASLog.w(String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()), null);
        } catch (final IllegalAccessException e) {
            ASLog.w(String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()), null);
        } catch (final InvocationTargetException e) {
            ASLog.d(String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()), null);
        }
    }
}
