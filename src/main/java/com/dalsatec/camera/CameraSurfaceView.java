package com.dalsatec.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on its own surface. It is its own SurfaceHolder callback: the preview
 * starts when the surface is created and restarts when it changes. The camera is released by
 * its controller, not here. Its height follows the preview's shape (preview sizes are landscape).
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";

    private final Camera mCamera;
    private final Camera.Size mPreviewSize;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mPreviewSize = camera != null ? camera.getParameters().getPreviewSize() : null;
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mPreviewSize != null && width > 0 && height > 0) {
            int longSide = Math.max(mPreviewSize.width, mPreviewSize.height);
            int shortSide = Math.min(mPreviewSize.width, mPreviewSize.height);
            height = Math.min(height, width * (height > width ? longSide : shortSide) / (height > width ? shortSide : longSide));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) return;
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopPreview failed", e);
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera preview failed", e);
        }
    }
}
