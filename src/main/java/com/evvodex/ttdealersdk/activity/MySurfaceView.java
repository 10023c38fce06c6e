/*
 * Shows a full-screen camera preview with a capture button, both built in code. The result carries
 * the picture bytes as "ImageBuffer" and echoes the caller's "Type" back. The camera is opened in
 * onResume and released in onPause. The preview starts from whichever happens last: onResume, when
 * the surface already exists, or surfaceCreated.
 */
package com.evvodex.ttdealersdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.evvodex.ttdealersdk.R;

import java.io.IOException;

public class MySurfaceView extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback {

    Camera camera;
    SurfaceView surfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        Button captureButton = new Button(this);
        captureButton.setText(R.string.camera_capture);
        captureButton.setOnClickListener(this);

        FrameLayout root = new FrameLayout(this);
        root.addView(surfaceView);
        root.addView(captureButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // The third callback slot of takePicture receives the JPEG data. onPictureTaken then
        // finishes the activity, so each launch returns one picture.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        setResult(RESULT_OK, new Intent().putExtra("ImageBuffer", data)
                .putExtra("Type", getIntent().getIntExtra("Type", 0)));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened again on every resume because onPause releases it.
        camera = Camera.open();
        startPreview();
    }

    private void startPreview() {
        // Until the holder has a surface, surfaceCreated starts the preview.
        Surface surface = surfaceView.getHolder().getSurface();
        if (camera != null && surface != null && surface.isValid()) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview is stopped here; releasing the camera is left to onPause.
            camera.stopPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets startPreview and surfaceDestroyed skip a camera that has
            // already been released.
            camera = null;
        }
        super.onPause();
    }
}
