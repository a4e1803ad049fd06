/*
 * Checks SystemBarHelper.applyEdgeToEdge: its boolean chooses light or dark status and navigation
 * bars, and a root view passed in gets the system-bar insets added to its own padding only once.
 */
package com.minebex.lupayluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemBarHelperTest {

    static final WindowInsets BARS = new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build();
    /**
     * Masking with LIGHT keeps other appearance bits out of the assertions.
     */
    static final int LIGHT = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;

    @Test
    public void setsBarLookAndPadsTheRootOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowInsetsController controller = activity.getWindow().getInsetsController();

        // With a null root only the bar appearance is set.
        SystemBarHelper.applyEdgeToEdge(activity, null, true);
        assertEquals(LIGHT, controller.getSystemBarsAppearance() & LIGHT);

        View root = new View(activity);
        root.setPadding(16, 16, 16, 16);
        SystemBarHelper.applyEdgeToEdge(activity, root, false);
        assertEquals(0, controller.getSystemBarsAppearance() & LIGHT);
        // The root consumes the insets, so they go no further down the hierarchy.
        assertTrue(root.dispatchApplyWindowInsets(BARS).isConsumed());
        // A second dispatch leaves padding unchanged: top is 16 + 24 = 40 and bottom 16 + 48 = 64,
        // built on the original 16, while left stays 16 because its inset is 0.
        root.dispatchApplyWindowInsets(BARS);
        assertEquals(16, root.getPaddingLeft());
        assertEquals(40, root.getPaddingTop());
        assertEquals(64, root.getPaddingBottom());
    }
}
