/*
 * Runs license activation in two phases that share one class. Phase 0 gets the code string and
 * runs wherever it is started; LicenseActivateClickListener starts it on its own thread. It checks
 * the app signature, clears the surfer_server_settings preferences and activates through
 * AppSupport.activateLicense with a new SurferApiClient, wrapping any throwable in a Failure. It
 * then posts a phase 1 instance to the UI thread. Phase 1 re-enables the positive button and shows
 * either the account details or the error.
 */
package api;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.kmz.AppSupport;
import result.ResultUtils;

import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class LicenseActivationTask implements Runnable {
    public final SurferDatActivity activity;
    public final AlertDialog dialog;
    public final EditText input;
    public final int phase;
    /**
     * In phase 0 this is the license code string; in phase 1 it is the activation result, either
     * an Account or a kotlin.Result.Failure.
     */
    public final Object payload;
    public final TextView statusText;

    public LicenseActivationTask(SurferDatActivity surferDatActivity, String str, AlertDialog alertDialog, TextView textView, EditText editText) {
        this.phase = 0;
        this.activity = surferDatActivity;
        this.payload = str;
        this.dialog = alertDialog;
        this.statusText = textView;
        this.input = editText;
    }

    /**
     * Phase 1 constructor; phase 0 uses it to carry the result to the UI thread.
     */
    public LicenseActivationTask(AlertDialog alertDialog, Object payload, SurferDatActivity activity, TextView statusText, EditText input) {
        this.phase = 1;
        this.dialog = alertDialog;
        this.payload = payload;
        this.activity = activity;
        this.statusText = statusText;
        this.input = input;
    }

    @Override
    public final void run() {
        Object obj = this.payload;
        switch (this.phase) {
            case 0:
                SurferDatActivity surferDatActivity = this.activity;
                String code = (String) obj;
                int i = SurferDatActivity.TAG;
                Object result;
                try {
                    // A failed signature check throws, so it becomes a Failure and activation is
                    // not attempted.
                    if (!AppSupport.isSignatureValid(surferDatActivity)) {
                        throw new IllegalStateException("Uygulama imza doğrulaması başarısız");
                    }
                    // Stored server settings are cleared before each attempt; 0 is the private
                    // mode.
                    surferDatActivity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    SurferApiClient api = new SurferApiClient(new SurferSession());
                    result = AppSupport.activateLicense(surferDatActivity, api, code);
                } catch (Throwable th) {
                    result = new kotlin.Result.Failure(th);
                }
                // Deliver the outcome on the UI thread
                surferDatActivity.runOnUiThread(new LicenseActivationTask(this.dialog, result, surferDatActivity, this.statusText, this.input));
                return;
            default:
                int i2 = SurferDatActivity.TAG;
                // The button is enabled again for both outcomes, so the user can retry after an
                // error.
                this.dialog.getButton(-1).setEnabled(true);
                TextView textView = this.statusText;
                if (!(obj instanceof kotlin.Result.Failure)) {
                    Account account = (Account) obj;
                    SurferDatActivity surferDatActivity2 = this.activity;
                    surferDatActivity2.applyLicenseInfo(account);
                    textView.setText("✓ Lisans etkinleştirildi\nMüşteri: " + account.customerName + "\nKalan kredi: " + account.credits);
                    // 8 is View.GONE, so the code field is hidden once the license is active.
                    this.input.setVisibility(8);
                    surferDatActivity2.showToast("Lisans etkinleştirildi");
                }
                Throwable error = ResultUtils.exceptionOrNull(obj);
                if (error != null) {
                    textView.setText("✗ Etkinleştirme başarısız: " + error.getMessage());
                    return;
                }
                return;
        }
    }
}
