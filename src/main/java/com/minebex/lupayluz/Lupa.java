package com.minebex.lupayluz;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class Lupa extends Activity {

    private SurfaceView preview=null;
    private SurfaceHolder previewHolder=null;
    private Camera camera=null;
    private float aspectRatio = 1;
    private boolean inPreview=false;
    private boolean cameraConfigured=false;
    private Button still;
    private Button zoom;
    private Button light;
    private RelativeLayout lay_tot;
    private LinearLayout Fondo;
    private boolean luz = true;
    private boolean zoomin = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lupa_layout);
        lay_tot = findViewById(R.id.lay_tot);
        SystemBarHelper.applyEdgeToEdge(this, lay_tot, false);

        preview = findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);

        Fondo = findViewById(R.id.Fondo);

        still = findViewById(R.id.still);
        zoom = findViewById(R.id.zoom);
        light = findViewById(R.id.light);
        Button exit = findViewById(R.id.exit);

        still.setOnClickListener(view -> congelar());
        zoom.setOnClickListener(view -> zoom());
        light.setOnClickListener(view -> controldeluz());
        exit.setOnClickListener(view -> close());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opened on every resume and released in onPause, so the camera is held only while this
        // screen is in front.
        camera=Camera.open();
        Camera.Parameters cam_params = camera.getParameters();
        camera.setDisplayOrientation(90);

        // The camera comes back with default parameters on every resume, so luz and zoomin carry
        // the torch and zoom choice across pauses.
        if (luz) {
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                light.setTextColor(Color.rgb(197, 197, 51));
            } else {
                Toast.makeText(Lupa.this, getString(R.string.no_compat), Toast.LENGTH_LONG).show();
                // Without a flash, all three buttons are disabled. This check runs only while luz
                // is true.
                still.setEnabled(false);
                zoom.setEnabled(false);
                light.setEnabled(false);
            }
        }

        int maxZoom = cam_params.getMaxZoom();
        if (zoomin) {
            if (cam_params.isZoomSupported()) {
                cam_params.setZoom(maxZoom);
                zoom.setTextColor(Color.rgb(197, 197, 51));
            }
        } else {
            if (cam_params.isZoomSupported()) {
                // Integer division, so maxZoom 99 gives 49.
                cam_params.setZoom(maxZoom / 2);
                zoom.setTextColor(Color.rgb(125, 125, 125));
            }
        }

        if (cam_params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cam_params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(cam_params);

        Fondo.setBackgroundColor(Color.rgb(24, 24, 24));
        still.setTextColor(Color.rgb(125, 125, 125));
    }

    @Override
    public void onPause() {
        // stopPreview runs only while previewing. Nulling camera makes the handlers that test it
        // do nothing until onResume reopens it.
        if (inPreview) {
            camera.stopPreview();
        }
        camera.release();
        camera = null;
        inPreview = false;
        cameraConfigured = false;
        super.onPause();
    }

    /**
     * Returns the supported size with the largest area that fits within width x height, or null
     * when none fits.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result=null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) result = size;
                }
            }
            // aspectRatio follows the chosen size: its long side divided by its short side, so it
            // is always at least 1. For example, 1920x1080 gives 1.777.
            if (size != result) continue;
            if (size.height>size.width) {
                aspectRatio = (float) size.height/size.width;
            } else {
                aspectRatio = (float) size.width/size.height;
            }
        }
        return result;
    }

    private void initPreview(int width, int height) {
        if (camera!=null && previewHolder.getSurface()!=null) {
            // A failed setPreviewDisplay is only logged and shown; the parameter setup still goes
            // on.
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (Throwable t) {
                Log.e("Previe-surfaceCallback", "Exception in setPreviewDisplay()", t);
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Torch, zoom and preview size are set once per opened camera: onPause resets
            // cameraConfigured when it releases the camera.
            if (!cameraConfigured) {
                /* ajustar dimensiones activando la linterna y el zoom */
                Camera.Parameters cam_params=camera.getParameters();
                Camera.Size size=getBestPreviewSize(width, height, cam_params);

                /* *****************************LINTERNA**************************** */
                // luz and zoomin keep the user's choice on a camera reopened by onResume.
                if (luz && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }

                /* *****************************ZOOM******************************** */
                int maxZoom = cam_params.getMaxZoom();
                if (cam_params.isZoomSupported()) {
                    cam_params.setZoom(zoomin ? maxZoom : maxZoom / 2);
                }

                if (cam_params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cam_params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                camera.setDisplayOrientation(90);
                camera.setParameters(cam_params);

                // Without a fitting size cameraConfigured stays false, so startPreview does
                // nothing and the next surfaceChanged repeats this whole setup.
                if (size!=null) {
                    cam_params.setPreviewSize(size.width, size.height);
                    camera.setParameters(cam_params);
                    cameraConfigured=true;
                }
            }
        }
    }



    private void startPreview() {
        if (cameraConfigured && camera!=null) {
            camera.startPreview();
            inPreview=true;
        }
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
        }
        public void surfaceChanged(SurfaceHolder holder,
                                   int format, int width,
                                   int height) {
            initPreview(width, height);
            ViewGroup.LayoutParams lp = preview.getLayoutParams();
            lp.height = height;
            // The preview is rotated 90 degrees, so the camera's long side runs along the view
            // height. Height 1920 with ratio 1.777 gives width 1080.
            lp.width = (int) (height/aspectRatio);
            preview.setLayoutParams(lp);
            // Starts the preview only once initPreview has configured the camera, and sets
            // inPreview.
            startPreview();
        }
        public void surfaceDestroyed(SurfaceHolder holder) {}
    };

    public void zoom() {
        if (cameraConfigured && camera!=null) {
            Camera.Parameters cam_params = camera.getParameters();
            int maxZoom = cam_params.getMaxZoom();
            if (cam_params.isZoomSupported()) {
                // Any level below the maximum counts as zoomed out, so the first press after a
                // partial zoom goes to full zoom.
                if (cam_params.getZoom() < maxZoom) {
                    cam_params.setZoom(maxZoom);
                    zoom.setTextColor(Color.rgb(197, 197, 51));
                    // zoomin is read by onResume to restore this level on the reopened camera.
                    zoomin = true;
                } else {
                    cam_params.setZoom(maxZoom / 2);
                    zoom.setTextColor(Color.rgb(125, 125, 125));
                    zoomin = false;
                }
                camera.setParameters(cam_params);
            }
        }
    }

    public void controldeluz() {
        if (cameraConfigured && camera!=null) {
            Camera.Parameters cam_params = camera.getParameters();
            // Any flash mode other than torch, including none, switches the torch on.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(cam_params.getFlashMode())) {
                cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cam_params);
                luz = false;
                light.setTextColor(Color.rgb(125, 125, 125));
            } else {
                cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                luz = true;
                light.setTextColor(Color.rgb(197, 197, 51));
            }
            camera.setParameters(cam_params);
        }
    }

    /**
     * Toggles between a stopped and a live preview. Stopping turns the torch off but leaves luz
     * unchanged, so the torch comes back when the preview resumes.
     */
    public void congelar() {
        if (inPreview) {
            Camera.Parameters cam_params = camera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(cam_params.getFlashMode())) {
                cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cam_params);
                light.setTextColor(Color.rgb(125, 125, 125));
            }
            camera.stopPreview();
            inPreview=false;

            // The yellow background marks the stopped state, and the dark one in the other branch
            // marks live preview.
            Fondo.setBackgroundColor(Color.rgb(197, 197, 51));
            still.setTextColor(Color.rgb(197, 197, 51));
        } else {
            if (luz) {
                Camera.Parameters cam_params = camera.getParameters();
                cam_params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cam_params);
                light.setTextColor(Color.rgb(197, 197, 51));
            }
            if (cameraConfigured && camera!=null) {
                camera.startPreview();
                inPreview=true;
            }

            Fondo.setBackgroundColor(Color.rgb(24, 24, 24));
            still.setTextColor(Color.rgb(125, 125, 125));
        }
    }

    public void close() {
        finish();
    }
}
