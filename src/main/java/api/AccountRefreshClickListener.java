/*
 * Shows a refreshing message in the given TextView and then asks the activity to refresh its
 * status. It passes a CallbackAdapter and a DeferredComputation, each built over this listener's
 * dialog, message and activity. The kind field is stored, but onClick never reads it.
 */
package api;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.SurferDatActivity;

/**
 * The licence dialog's neutral button: reloads the account into the dialog's text, or reopens the
 * licence dialog when the device has to be activated again.
 */
public final class AccountRefreshClickListener implements View.OnClickListener {
    public final TextView message;
    public final SurferDatActivity activity;
    public final AlertDialog dialog;
    public final int kind;

    public AccountRefreshClickListener(TextView message, SurferDatActivity activity, AlertDialog dialog, int kind) {
        this.message = message;
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The text is set before refreshStatus is called, so it is already showing when the
        // refresh begins.
        this.message.setText("Hesap bilgisi yenileniyor...");
        this.activity.refreshStatus(new CallbackAdapter(this.dialog, this.message, 0), new DeferredComputation(this.dialog, this.activity, 0));
    }
}
