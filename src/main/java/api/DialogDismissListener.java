/*
 * Click handler that closes a dialog and then either runs the activity's offline map action or
 * opens one offline map record, chosen by a flag fixed at construction.
 */
package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DialogDismissListener implements View.OnClickListener {
    public final Ref.ObjectRef dialogRef;
    public final boolean alternateAction;
    public final MainActivity activity;
    public final OfflineMapRecord record;

    public DialogDismissListener(Ref.ObjectRef dialogRef, boolean alternateAction, MainActivity activity, OfflineMapRecord record) {
        this.dialogRef = dialogRef;
        this.alternateAction = alternateAction;
        this.activity = activity;
        this.record = record;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is read from the shared holder at click time, so it may be stored there after
        // this listener is built; a null holder value just skips the dismiss.
        AlertDialog dialog = (AlertDialog) dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }

        boolean alternateAction = this.alternateAction;
        MainActivity mainActivity = this.activity;
        if (alternateAction) {
            mainActivity.handleOfflineMapAction();
        } else {
            mainActivity.openOfflineMap(this.record, true);
        }

    }
}
