/*
 * Connects the preview TextureView's surface lifecycle to the AR activity. When the surface
 * appears, the preview transform is fitted to its size and the camera is opened. Each later size
 * change refits the transform. The camera opens only after a surface exists, so
 * CameraDeviceCallback.onOpened finds a SurfaceTexture to draw into.
 */
package api;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ArSurfaceListener implements TextureView.SurfaceTextureListener {
    public final ArKmzActivity activity;

    public ArSurfaceListener(ArKmzActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        ArKmzActivity.applyTextureTransform(this.activity, width, height);
        this.activity.openCamera();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        // Returning true tells TextureView to release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
        ArKmzActivity.applyTextureTransform(this.activity, width, height);
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Intrinsics.checkNotNullParameter(surfaceTexture, "surface");
    }
}
