/*
 * Drives the Lupa activity under Robolectric and checks what it does to the shadow camera's
 * parameters, the preview view and its buttons. Each test calls open first, which reaches Lupa
 * through the launcher's own intent. Most tests then fire surfaceChanged through the fake holder
 * so the camera gets a preview size and starts previewing. The helpers read Lupa's private camera
 * field on every call, so params and shadowCamera always follow whichever camera Lupa holds at
 * that moment, including a new one after pause and resume.
 */
package com.minebex.lupayluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every SurfaceView built in these tests gets SurfaceShadow, so Lupa's preview view uses the
 * holder defined below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LupaTest.SurfaceShadow.class)
@SuppressWarnings("deprecation")
public class LupaTest {

    /**
     * Expected colours: YELLOW and GREY are the text of the zoom and light buttons when on and
     * off, and DARK and YELLOW are the Fondo background while previewing and while frozen.
     */
    static final int YELLOW = Color.rgb(197, 197, 51);
    static final int GREY = Color.rgb(125, 125, 125);
    static final int DARK = Color.rgb(24, 24, 24);

    /** The phone's preview surface, which Robolectric's SurfaceView lacks. */
    @Implements(SurfaceView.class)
    public static class SurfaceShadow extends ShadowSurfaceView {
        /**
         * One holder serves both getHolder and getFakeSurfaceHolder, so the callbacks Lupa
         * registers through getHolder are the ones emitSurfaceChanged reaches.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                // Each call builds a fresh Surface over texture 0, so a caller always gets a
                // Surface object rather than none.
                return new Surface(new SurfaceTexture(0));
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    private ActivityController<Lupa> controller;
    private Lupa lupa;

    @Before
    public void phoneCamera() {
        // The shadow keeps one Parameters per camera id for the whole run: each test starts anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
        // These are the stored parameters Lupa's camera reports when it opens, so Lupa sees zoom
        // up to 99, two preview sizes and both focus modes.
        Camera.Parameters params = Camera.open().getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "99");
        // Two sizes let the tests tell Lupa's choice apart: 640x480 for a 100x100 surface, 960x540
        // for 1080x1920.
        params.set("preview-size-values", "960x540,640x480");
        params.set("focus-mode-values", "auto,continuous-picture");
    }

    /** Opens Lupa as the launcher's MainActivity does once the camera permission is held. */
    private void open(boolean flash) throws Exception {
        // Set before the activity is built because Lupa reads it during setup, as open(false)
        // disabling still, zoom and light shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Lupa receives the very intent MainActivity started, with its flags, and setup carries it
        // through create and resume.
        controller = Robolectric.buildActivity(Lupa.class,
                shadowOf(MainActivityTest.launch(true)).getNextStartedActivity()).setup();
        lupa = controller.get();
    }

    /**
     * Emits surfaceChanged with format 0 and the given size on the preview's fake holder; Lupa
     * reacts by sizing the view and starting the preview.
     */
    private void surfaceChanged(int width, int height) {
        SurfaceView preview = lupa.findViewById(R.id.preview);
        ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, width, height);
    }

    private Camera camera() {
        // Read by reflection on every call, so after pause and resume it yields the new camera,
        // not the released one.
        return ReflectionHelpers.getField(lupa, "camera");
    }

    private Camera.Parameters params() {
        return camera().getParameters();
    }

    private ShadowCamera shadowCamera() {
        return Shadow.extract(camera());
    }

    private Button button(int id) {
        return lupa.findViewById(id);
    }

    /**
     * The cast requires Fondo's background to be a ColorDrawable and throws otherwise.
     */
    private int background() {
        return ((ColorDrawable) lupa.findViewById(R.id.Fondo).getBackground()).getColor();
    }

    @Test
    public void opensItsScreenAndPadsTheRootForTheBars() throws Exception {
        open(true);
        RelativeLayout root = lupa.findViewById(R.id.lay_tot);
        for (int id : new int[]{R.id.Fondo, R.id.preview, R.id.still, R.id.zoom, R.id.light, R.id.exit}) {
            assertNotNull(root.findViewById(id));
        }
        // The asserted 24 and 48 equal BARS's top and bottom insets, so the root has no padding of
        // its own on those sides.
        root.dispatchApplyWindowInsets(SystemBarHelperTest.BARS);
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
    }

    @Test
    public void resumeTurnsTheTorchOnAndZoomsInOnlyWithAFlash() throws Exception {
        open(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        assertEquals(YELLOW, button(R.id.light).getCurrentTextColor());
        // 99 is the max-zoom set in phoneCamera: with a flash, resume zooms fully.
        assertEquals(99, params().getZoom());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, params().getFocusMode());
        assertEquals(90, shadowCamera().getDisplayOrientation());
        assertEquals(DARK, background());

        // A phone with neither a flash nor continuous focus gets neither mode.
        params().set("focus-mode-values", "auto");
        // The flash-equipped open above changed the shared parameters, so these reset them before
        // the second activity opens.
        params().setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        params().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        open(false);
        assertEquals(lupa.getString(R.string.no_compat), ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.still, R.id.zoom, R.id.light}) {
            assertFalse(button(id).isEnabled());
        }
        assertTrue(button(R.id.exit).isEnabled());
        // Even once the surface arrives, the modes set above survive: without a flash
        // surfaceChanged adds neither torch nor continuous focus.
        surfaceChanged(1080, 1920);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params().getFocusMode());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params().getFlashMode());
    }

    @Test
    public void surfaceChangedConfiguresTheCameraAndSizesThePreview() throws Exception {
        open(true);
        // With a 100 by 100 surface Lupa picks the 640x480 size and leaves the preview stopped.
        surfaceChanged(100, 100);
        assertFalse(shadowCamera().isPreviewing());
        assertEquals(640, params().getPreviewSize().width);

        // Clearing torch and zoom first proves surfaceChanged restores them itself, not just
        // resume.
        params().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        params().setZoom(0);
        surfaceChanged(1080, 1920);
        assertEquals(960, params().getPreviewSize().width);
        assertEquals(540, params().getPreviewSize().height);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        assertEquals(99, params().getZoom());
        assertEquals(90, shadowCamera().getDisplayOrientation());
        assertTrue(shadowCamera().isPreviewing());
        View preview = lupa.findViewById(R.id.preview);
        // The preview view takes the surface's size as its layout size.
        assertEquals(1080, preview.getLayoutParams().width);
        assertEquals(1920, preview.getLayoutParams().height);
    }

    @Test
    public void zoomSwitchesBetweenFullAndHalf() throws Exception {
        open(true);
        surfaceChanged(1080, 1920);
        // From full zoom 99 one click gives 49, half of 99 rounded down, and greys the button.
        button(R.id.zoom).performClick();
        assertEquals(49, params().getZoom());
        assertEquals(GREY, button(R.id.zoom).getCurrentTextColor());
        button(R.id.zoom).performClick();
        assertEquals(99, params().getZoom());
        assertEquals(YELLOW, button(R.id.zoom).getCurrentTextColor());

        // From 70, neither full nor half, a click goes to full, 99.
        params().setZoom(70);
        button(R.id.zoom).performClick();
        assertEquals(99, params().getZoom());
    }

    @Test
    public void lightSwitchesTheTorch() throws Exception {
        open(true);
        surfaceChanged(1080, 1920);
        // The light button toggles between off with grey text and torch with yellow text.
        button(R.id.light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params().getFlashMode());
        assertEquals(GREY, button(R.id.light).getCurrentTextColor());
        button(R.id.light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        assertEquals(YELLOW, button(R.id.light).getCurrentTextColor());
    }

    @Test
    public void stillFreezesAndResumesThePreview() throws Exception {
        open(true);
        surfaceChanged(1080, 1920);
        // Freezing stops the preview, turns the torch off and turns the background yellow; the
        // second click undoes all three.
        button(R.id.still).performClick();
        assertFalse(shadowCamera().isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params().getFlashMode());
        assertEquals(YELLOW, background());
        button(R.id.still).performClick();
        assertTrue(shadowCamera().isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        assertEquals(DARK, background());
    }

    @Test
    public void exitFinishes() throws Exception {
        open(true);
        button(R.id.exit).performClick();
        assertTrue(lupa.isFinishing());
    }

    @Test
    public void pauseReleasesAndResumeKeepsTheUsersChoice() throws Exception {
        open(true);
        surfaceChanged(1080, 1920);
        button(R.id.light).performClick();
        button(R.id.zoom).performClick();
        // Kept so it can be checked as released and compared with the camera that resume opens.
        ShadowCamera before = shadowCamera();
        // The shadow hands the next camera these same parameters: reset them as a new camera's.
        Camera.Parameters reopened = params();
        controller.pause();
        assertTrue(before.isReleased());

        // Flash AUTO and zoom 0 mark untouched values: after resume flash stays AUTO because the
        // light was switched off, while zoom returns to 49 because half was chosen.
        reopened.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        reopened.setZoom(0);
        reopened.setPreviewSize(640, 480);
        controller.resume();
        // Resume opens a different camera instead of reusing the released one.
        assertNotSame(before, shadowCamera());
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, params().getFlashMode());
        assertEquals(49, params().getZoom());

        // The screen's surface comes back, and the new camera is configured as the first was.
        surfaceChanged(1080, 1920);
        // The 640x480 set on reopened is replaced by 960x540, the same size the first camera got.
        assertEquals(960, params().getPreviewSize().width);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, params().getFlashMode());
        assertEquals(49, params().getZoom());
        assertTrue(shadowCamera().isPreviewing());
    }
}
