/*
 * Checks the launcher activity: with the camera permission it starts Lupa and finishes; without
 * it, it asks and then follows the answer. launch is shared with LupaTest, which takes the intent
 * Lupa is started with from the activity it returns.
 */
package com.minebex.lupayluz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, with the camera permission when granted is true. */
    @SuppressWarnings("unchecked")
    static Activity launch(boolean granted) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The launcher class comes from the manifest's launch intent, so these tests follow
        // whichever activity the manifest makes the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create and resume, so anything it starts there waits on
        // its shadow for getNextStartedActivity.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherWithPermissionOpensLupaAndFinishes() throws Exception {
        Activity main = launch(true);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Lupa.class.getName(), next.getComponent().getClassName());
        // assertEquals demands CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutPermissionAsksAndFollowsTheAnswer() throws Exception {
        Activity main = launch(false);
        // 1242 is the request code the activity asks with; the results below are delivered under
        // that same code.
        assertEquals(1242, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The permission request is recorded as a started activity with this action, and taking it
        // off the queue lets the next read return the Lupa intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivity().getAction());
        main.onRequestPermissionsResult(1242, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Lupa.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Both a denial and an empty result array, as when the request is cancelled, must show the
        // rejection toast and start nothing.
        for (int[] answer : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            Activity refused = launch(false);
            // Drains the permission-request intent so the assertNull below sees only what the
            // result handler started.
            shadowOf(refused).getNextStartedActivity();
            refused.onRequestPermissionsResult(1242, new String[]{Manifest.permission.CAMERA}, answer);
            assertEquals(refused.getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(refused).getNextStartedActivity());
            assertTrue(refused.isFinishing());
        }
    }
}
