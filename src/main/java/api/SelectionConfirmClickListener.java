/*
 * Guards a delete confirmation on the current selection. An empty set only shows a toast and
 * returns, so the dialog stays open. Otherwise the dialog is dismissed and DeleteSelectionListener
 * is run directly on the same set.
 */
package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.LinkedHashSet;

import kotlin.jvm.internal.Ref;

/**
 * Positive button of the check-box delete dialogs, installed by DialogButtonBinder. Mode 0 deletes
 * the selected saved points, any other mode the selected photo notes. With nothing selected the
 * dialog stays open.
 */
public final class SelectionConfirmClickListener implements View.OnClickListener {
    public final int mode;
    public final Ref.ObjectRef dialogRef;
    public final MainActivity activity;
    /**
     * Read only at tap time, so any change made to the set before the tap is seen.
     */
    public final LinkedHashSet selected;

    public SelectionConfirmClickListener(int mode, Ref.ObjectRef dialogRef, MainActivity activity, LinkedHashSet selected) {
        this.mode = mode;
        this.dialogRef = dialogRef;
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        if (this.selected.isEmpty()) {
            // The toast text follows the same mode split as the deletion: 0 for points, anything
            // else for photo notes.
            this.activity.showToast(this.mode == 0 ? "Silinecek konumları seçin" : "Silinecek fotoğraflı notları seçin");
            return;
        }
        AlertDialog dialog = (AlertDialog) this.dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The mode is reduced to 0 or 1. The button index -1 is DialogInterface.BUTTON_POSITIVE,
        // so the call behaves as if the positive button had been pressed. The dialog passed along
        // may be null.
        new DeleteSelectionListener(this.selected, this.activity, this.mode == 0 ? 0 : 1).onClick(dialog, -1);
    }
}
