package api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import kotlin.jvm.internal.Intrinsics;
import tasks.ErrorRunnable;

/**
 * Starts the repeating preview request once the capture session is ready.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final ArKmzActivity activity;
    public final CaptureRequest.Builder requestBuilder;

    public CaptureSessionCallback(ArKmzActivity arKmzActivity, CaptureRequest.Builder builder) {
        this.activity = arKmzActivity;
        this.requestBuilder = builder;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "session");
        // This callback runs on backgroundHandler, so the error display is posted to the UI
        // thread.
        this.activity.runOnUiThread(new ErrorRunnable(4, this.activity));
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "session");
        ArKmzActivity arKmzActivity = this.activity;
        // If the camera was closed while the session was being configured, the session is neither
        // stored nor started.
        if (arKmzActivity.cameraDevice != null) {
            arKmzActivity.captureSession = cameraCaptureSession;
            try {
                // A failure here is swallowed and no error is shown.
                cameraCaptureSession.setRepeatingRequest(this.requestBuilder.build(), null, arKmzActivity.cameraHandler);
            } catch (Throwable unused) {
            }
        }
    }
}
