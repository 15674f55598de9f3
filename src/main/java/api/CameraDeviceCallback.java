/*
 * Handles the camera device's lifecycle for the AR activity. When the device opens, it is stored
 * on the activity, the preview surface is sized to previewSize, and a capture session is requested
 * with a preview request builder that CaptureSessionCallback later starts. On disconnect or error
 * the device is closed and activity.cameraDevice is cleared, and the session callback checks that
 * field before it starts the preview.
 */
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

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final ArKmzActivity activity;

    public CameraDeviceCallback(ArKmzActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        // The device is closed, then the reference is cleared, so later code sees no open camera.
        cameraDevice.close();
        this.activity.cameraDevice = null;
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        cameraDevice.close();
        ArKmzActivity activity = this.activity;
        activity.cameraDevice = null;
        // The error code is passed to the UI thread as IntTask kind 2.
        activity.runOnUiThread(new IntTask(activity, error, 2));
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Intrinsics.checkNotNullParameter(cameraDevice, "camera");
        ArKmzActivity activity = this.activity;
        activity.cameraDevice = cameraDevice;
        TextureView textureView = activity.textureView;
        if (textureView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textureView");
            throw null;
        }
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // Without a surface texture nothing more happens here; the device stays open and stored,
        // but no session is created.
        if (surfaceTexture != null) {
            // The buffer size is set before the Surface is created, so preview frames arrive at
            // previewSize.
            surfaceTexture.setDefaultBufferSize(activity.previewSize.getWidth(), activity.previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            try {
                CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                requestBuilder.addTarget(surface);
                // Continuous-picture autofocus with auto exposure keeps the live preview sharp and
                // exposed as the camera moves.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                // Session callbacks run on cameraHandler, the same handler the repeating
                // request later uses. If building the request or session fails, the device is
                // closed as in onError and the preview error is shown.
                cameraDevice.createCaptureSession(kotlin.collections.CollectionsKt.listOf(surface), new CaptureSessionCallback(activity, requestBuilder), activity.cameraHandler);
            } catch (Throwable unused) {
                cameraDevice.close();
                activity.cameraDevice = null;
                activity.runOnUiThread(new ErrorRunnable(4, activity));
            }
        }
    }
}
