/*
 * Runnable that shows a long toast through the Context held in target.
 */
package tasks;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows an error on the UI thread. Kind 4: the camera preview session could not be configured.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ErrorRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // A target that is not a Context throws ClassCastException here, and the toast needs a
        // thread with a Looper.
        Toast.makeText((Context) this.target, "Kamera önizlemesi başlatılamadı", Toast.LENGTH_LONG).show();
    }
}
