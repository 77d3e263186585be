/*
 * Shows a live camera preview on this surface and saves a still shot as a JPEG file. The surface
 * callbacks own the camera: surfaceCreated opens it and starts the preview, and surfaceDestroyed
 * stops and releases it. Between those two calls, setAutoFocus and takePicture act on the camera,
 * and they do nothing while it is null. A lifted touch is passed to the focus callback. After a
 * shot is written, the preview restarts and, when the view sits in IdentityCameraActivity, the
 * path is handed on.
 */
package com.jalbenia.yixian.wisdomtravel.weight;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalbenia.yixian.wisdomtravel.ui.IdentityCameraActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview of the ID card screen. A tap asks the host to focus; a shot is written as JPEG
 * to the given path and handed to IdentityCameraActivity for upload.
 */
public class ClipCamera extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ClipCamera";
    private Camera camera;
    private IAutoFocus iAutoFocus;

    public interface IAutoFocus {
        void autoFocus();
    }

    public ClipCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setIAutoFocus(IAutoFocus iAutoFocus) {
        this.iAutoFocus = iAutoFocus;
    }

    public void setAutoFocus() {
        if (camera == null) {
            return;
        }
        try {
            // With no focus callback, focusing starts but no result comes back; a RuntimeException
            // from a camera in a bad state is logged, not thrown.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            Log.w(TAG, "focus failed", e);
        }
    }

    public void takePicture(final String path) {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given, so data holds the encoded JPEG bytes, which go to the
        // file unchanged.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "saving the shot failed", e);
                    // The camera stops its preview after a shot, so the preview is restarted only
                    // once the file is written; on a failed write it stays stopped and nothing is
                    // handed on.
                    return;
                }
                cam.startPreview();
                if (getContext() instanceof IdentityCameraActivity) {
                    ((IdentityCameraActivity) getContext()).upLodePicture(path);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && iAutoFocus != null) {
            iAutoFocus.autoFocus();
        }
        // Every touch is consumed, so the whole gesture, including its ACTION_UP, reaches this
        // view.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates the preview by 90 degrees for a portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera unavailable", e);
            // Releases a camera that opened but failed in a later step, and leaves camera null so
            // focus and shot calls do nothing.
            surfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
