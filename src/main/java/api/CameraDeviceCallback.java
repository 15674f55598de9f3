package api;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;
import android.view.TextureView;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import app.kmz.AppSupport;
import app.ui.IntTask;
import kotlin.jvm.internal.Intrinsics;
import tasks.ErrorRunnable;

/**
 * Keeps the activity's cameraDevice in step with the device: set on open, cleared on disconnect or
 * error.
 */
public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final ArKmzActivity activity;

    public CameraDeviceCallback(ArKmzActivity arKmzActivity) {
        this.activity = arKmzActivity;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        // Closing the device and clearing the field stops CaptureSessionCallback from storing a
        // session for it.
        cameraDevice.close();
        this.activity.cameraDevice = null;
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int i) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        cameraDevice.close();
        ArKmzActivity arKmzActivity = this.activity;
        arKmzActivity.cameraDevice = null;
        // The error code is handed to the UI thread for display.
        arKmzActivity.runOnUiThread(new IntTask(arKmzActivity, i, 2));
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        ArKmzActivity arKmzActivity = this.activity;
        arKmzActivity.cameraDevice = cameraDevice;
        TextureView textureView = arKmzActivity.textureView;
        if (textureView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textureView");
            throw null;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // If the texture has no SurfaceTexture yet, the device stays open without a session.
        if (surfaceTexture != null) {
            // The camera buffer takes the preview view's current size.
            surfaceTexture.setDefaultBufferSize(arKmzActivity.previewSize.getWidth(), arKmzActivity.previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            try {
                CaptureRequest.Builder createCaptureRequest = cameraDevice.createCaptureRequest(1);
                createCaptureRequest.addTarget(surface);
                createCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, 4);
                createCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, 1);
                // Session callbacks run on backgroundHandler, the same handler the repeating
                // request later uses. If building the request or session fails, the device is
                // closed as in onError and the preview error is shown.
                cameraDevice.createCaptureSession(kotlin.collections.CollectionsKt.listOf(surface), new CaptureSessionCallback(arKmzActivity, createCaptureRequest), arKmzActivity.cameraHandler);
            } catch (Throwable unused) {
                cameraDevice.close();
                arKmzActivity.cameraDevice = null;
                arKmzActivity.runOnUiThread(new ErrorRunnable(4, arKmzActivity));
            }
        }
    }
}
