/*
 * Finishes camera preview setup once the capture session is ready. The session is stored on the
 * activity and a repeating preview request starts on cameraHandler. If configuration fails, the
 * preview error is shown on the UI thread instead.
 */
package api;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import kotlin.jvm.internal.Intrinsics;
import tasks.ErrorRunnable;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final ArKmzActivity activity;
    public final CaptureRequest.Builder requestBuilder;

    public CaptureSessionCallback(ArKmzActivity activity, CaptureRequest.Builder requestBuilder) {
        this.activity = activity;
        this.requestBuilder = requestBuilder;
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigureFailed(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        // This callback runs on cameraHandler, so the error display is posted to the UI
        // thread.
        this.activity.runOnUiThread(new ErrorRunnable(4, this.activity));
    }

    @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
    public final void onConfigured(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        ArKmzActivity activity = this.activity;
        // The device may have been closed by onDisconnected or onError before the session was
        // configured. In that case the session is neither stored nor started.
        if (activity.cameraDevice != null) {
            activity.captureSession = session;
            try {
                // Errors from starting the repeating request are swallowed, so this code shows no
                // message for them.
                session.setRepeatingRequest(this.requestBuilder.build(), null, activity.cameraHandler);
            } catch (Throwable unused) {
            }
        }
    }
}
