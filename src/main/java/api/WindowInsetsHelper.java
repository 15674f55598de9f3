/*
 * Static pass-throughs to Android window-inset and system-bar APIs, each forwarding its arguments
 * in one call. The system-bar helpers call setSystemBarsAppearance with an appearance bit as the
 * mask. Passing the bit as the value sets it and passing 0 clears it, without touching any other
 * appearance bits.
 */
package api;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper {
    /**
     * WindowInsetsAnimation and its Bounds exist only from API level 30, so callers must check the
     * API level first.
     */
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * Empty; calling it has no effect.
     */
    public static void doNothing() {
    }

    public static void setInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }

    public static void setLightStatusBars(WindowInsetsController controller) {
        // 8 is APPEARANCE_LIGHT_STATUS_BARS; value and mask both 8 switch the status bar to dark
        // icons.
        controller.setSystemBarsAppearance(8, 8);
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        // Value 0 with mask 8 clears only the light-status-bar bit.
        controller.setSystemBarsAppearance(0, 8);
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS; value and mask both 16 switch the navigation bar
        // to dark icons.
        controller.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        // Value 0 with mask 16 clears only the light-navigation-bar bit.
        controller.setSystemBarsAppearance(0, 16);
    }
}
