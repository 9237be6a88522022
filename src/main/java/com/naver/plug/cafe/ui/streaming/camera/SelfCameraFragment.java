/*
 * Opens a camera when the dialog resumes and releases it on every pause, while the SurfaceView's
 * holder callback tracks whether a surface exists. The preview starts from whichever comes second,
 * openCamera finding a surface already there or surfaceCreated finding a camera already open, so
 * either order works. Losing the surface only stops the preview; the camera stays held until the
 * next pause.
 */
package com.naver.plug.cafe.ui.streaming.camera;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.util.Logger;

import java.io.IOException;

/**
 * The broadcaster's own face over the game: a small window in the top-right corner with the
 * preview of the front camera (the first camera when there is no front one) while shown.
 */
public class SelfCameraFragment extends BaseDialogFragment implements SurfaceHolder.Callback {
    private static final Logger LOG = Logger.getLogger(SelfCameraFragment.class.getSimpleName());

    private Camera camera;
    /**
     * Null while no surface exists; set and cleared only by the holder callbacks.
     */
    private SurfaceHolder surfaceHolder;

    public static SelfCameraFragment newInstance() {
        return new SelfCameraFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return overlay(super.onCreateDialog(savedInstanceState), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        wrapAt(Gravity.RIGHT | Gravity.TOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_self_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SurfaceView) view.findViewById(R.id.self_camera_preview)).getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        releaseCamera();
        // The camera is released on every pause, so each resume opens it again.
        super.onPause();
    }

    private void openCamera() {
        // Returns when a camera is already held, so a repeated call does not open it twice.
        if (camera != null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Stays 0, the first camera, when none faces front.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            // open throws when the camera cannot be had, for instance while another client holds
            // it; camera then stays null and no preview starts.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LOG.error("camera not available", e);
            return;
        }
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // setPreviewDisplay may throw IOException; either failure is only logged, leaving the
            // camera open without a preview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LOG.error("camera preview failed", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Preview stopped before release; the field is nulled so the next openCamera opens it
            // again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            // Camera kept open; surfaceCreated starts the preview again when a new surface
            // arrives.
            camera.stopPreview();
        }
    }
}
