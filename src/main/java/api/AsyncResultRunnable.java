/*
 * Runnable whose fields mean different things per mode. Mode 0 runs an offline-map import for
 * MainActivity, turns any throwable into a kotlin Result.Failure, and posts a BackgroundTask of
 * kind 2 to the UI thread with the progress dialog and that result. Other modes apply an account
 * result to SurferDatActivity: success updates the license info and notifies an optional listener,
 * while failure refreshes the credit label and, for a ValidationStateException, shows a
 * device-reset message and runs an optional reset callback or opens the license dialog.
 */
package api;

import android.net.Uri;

import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import databinding.ActivityBinding;
import result.ResultUtils;

public final class AsyncResultRunnable implements Runnable {
    public final int mode;
    /**
     * Mode 0: the MainActivity; other modes: the account result or a Result.Failure.
     */
    public final Object result;
    /**
     * Mode 0: the Uri to import; other modes: the SurferDatActivity.
     */
    public final Object owner;
    /**
     * Mode 0: the display name; other modes: an optional CallbackAdapter told of a successful
     * account.
     */
    public final Object listener;
    /**
     * Mode 0: the progress dialog; other modes: an optional DeferredComputation run after a
     * validation reset.
     */
    public final Object fallback;

    public AsyncResultRunnable(Object result, Object owner, Object listener, Object fallback, int mode) {
        this.mode = mode;
        this.result = result;
        this.owner = owner;
        this.listener = listener;
        this.fallback = fallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.result;
                Uri uri = (Uri) this.owner;
                String displayName = (String) this.listener;
                Object progressDialog = this.fallback;
                Object importResult;
                // Failures are wrapped and handed to the UI thread with the result
                try {
                    // The pending map category and name are read when the task runs, not when the
                    // runnable was created.
                    importResult = activity.importOfflineMap(uri, displayName, activity.pendingMapCategory, activity.pendingMapName);
                } catch (Throwable e) {
                    importResult = new kotlin.Result.Failure(e);
                }
                activity.runOnUiThread(new BackgroundTask((androidx.appcompat.app.AlertDialog) progressDialog, importResult, activity, 2));
                break;
            default:
                int i = SurferDatActivity.DEFAULT_FLAGS;
                // A result of type kotlin.Result.Failure is treated as a failure here. Only other results are
                // cast to AccountInfo.
                boolean z = this.result instanceof kotlin.Result.Failure;
                SurferDatActivity surferDatActivity = (SurferDatActivity) this.owner;
                if (!z) {
                    Account accountInfo = (Account) this.result;
                    surferDatActivity.applyLicenseInfo(accountInfo);
                    CallbackAdapter callbackAdapter = (CallbackAdapter) this.listener;
                    if (callbackAdapter != null) {
                        callbackAdapter.invoke(accountInfo);
                    }
                }
                Object obj2 = this.result;
                // Yields the Throwable inside a Failure and null for any other result, so exactly
                // one of the success block above and the failure block below acts.
                Throwable thA2 = ResultUtils.exceptionOrNull(obj2);
                if (thA2 != null) {
                    // Every failure refreshes the credit label; only a ValidationStateException
                    // goes on to the reset message.
                    surferDatActivity.updateCreditLabel();
                    if (thA2 instanceof ValidationStateException) {
                        ActivityBinding activityBinding = surferDatActivity.binding;
                        // The binding must be set before this runs, otherwise an
                        // uninitialized-property exception is thrown.
                        if (activityBinding == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding.creditText.setText("KREDİ: Cihaz yeniden etkinleştirilmeli");
                        surferDatActivity.showToast("Cihaz bağlantısı sıfırlanmış. KPT lisansınızı yeniden girin.");
                        DeferredComputation resetCallback = (DeferredComputation) this.fallback;
                        // When a reset callback is supplied, this runnable leaves the license
                        // dialog to that callback.
                        if (resetCallback != null) {
                            resetCallback.invoke();
                        } else {
                            surferDatActivity.showLicenseDialog("Cihaz bağlantısı sunucudan sıfırlanmış. Aynı KPT lisans kodunu yeniden girin.");
                        }
                    }
                }
                return;
        }
    }
}
