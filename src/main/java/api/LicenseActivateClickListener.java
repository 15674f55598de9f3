/*
 * Handles the activate button of the license dialog. It trims the entered code and rejects a blank
 * one with an inline error. Otherwise it shows a progress message, disables the positive button
 * and starts LicenseActivationTask on a new thread named surfer-license-activate. That task is
 * what enables the button again.
 */
package api;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class LicenseActivateClickListener implements View.OnClickListener {
    public final SurferDatActivity activity;
    public final AlertDialog dialog;
    public final EditText licenseInput;
    public final TextView statusText;

    public LicenseActivateClickListener(EditText editText, TextView textView, AlertDialog alertDialog, SurferDatActivity surferDatActivity) {
        this.licenseInput = editText;
        this.statusText = textView;
        this.dialog = alertDialog;
        this.activity = surferDatActivity;
    }

    @Override
    public final void onClick(View view) {
        String raw;
        int i = SurferDatActivity.TAG;
        EditText editText = this.licenseInput;
        Editable text = editText.getText();
        // A null Editable gives null here and then an empty string, which then fails the blank
        // check.
        String code = (text == null || (raw = text.toString()) == null) ? null : kotlin.text.StringsKt.trim((CharSequence) raw).toString();
        if (code == null) {
            code = "";
        }
        if (kotlin.text.StringsKt.isBlank(code)) {
            editText.setError("Lisans kodunu girin");
            return;
        }
        TextView textView = this.statusText;
        textView.setText("Lisans cihazınıza bağlanıyor...");
        AlertDialog alertDialog = this.dialog;
        // -1 is DialogInterface.BUTTON_POSITIVE; disabling it blocks a second activation while the
        // first is running.
        alertDialog.getButton(-1).setEnabled(false);
        LicenseActivationTask licenseActivationTask = new LicenseActivationTask(this.activity, code, alertDialog, textView, editText);
        // Activation runs on its own thread, so the UI thread is not blocked while it works.
        Thread thread = new Thread(licenseActivationTask);
        thread.setName("surfer-license-activate");
        thread.start();
    }
}
