/*
 * Attaches click handlers to an alert dialog's buttons once it is shown. licenseStored decides
 * which buttons are wired and which listener classes they get, each built from the dialog, message
 * view, activity or input held here.
 */
package api;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import ui.DialogButtonListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final boolean licenseStored;
    public final AlertDialog dialog;
    public final TextView message;
    public final SurferDatActivity activity;
    public final EditText input;

    public DialogShowListener(boolean licenseStored, AlertDialog dialog, TextView message, SurferDatActivity activity, EditText input) {
        this.licenseStored = licenseStored;
        this.dialog = dialog;
        this.message = message;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int flag = SurferDatActivity.STATIC_FLAG;
        // With a stored licence the positive (-1) and neutral (-3) buttons are wired. Otherwise only
        // the positive button, which reads the input field.
        if (this.licenseStored) {
            this.dialog.getButton(-1).setOnClickListener(new DialogButtonListener(3, this.dialog));
            this.dialog.getButton(-3).setOnClickListener(new AccountRefreshClickListener(this.message, this.activity, this.dialog, 2));
            return;
        }
        this.dialog.getButton(-1).setOnClickListener(new LicenseActivateClickListener(this.input, this.message, this.dialog, this.activity));
    }
}
