/*
 * Attaches a SelectionConfirmClickListener to the positive button of the dialog held in a shared
 * Ref once that dialog is shown. The listener is set on the button view itself, so the button
 * click goes to that listener instead of the dialog's default handling. The binder's mode is
 * mapped inversely: mode 0 builds the confirm listener with mode 1, and any other mode builds it
 * with mode 0.
 */
package api;

import android.content.DialogInterface;
import android.view.View;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.LinkedHashSet;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Ref;

/**
 * Binds the positive button's click handler once the dialog is shown. A null dialog in holder.element or
 * a null button is skipped.
 */
public final class DialogButtonBinder implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    /**
     * The Ref is read at show time rather than copied in the constructor, so a dialog stored after
     * construction is still found.
     */
    public final Ref.ObjectRef holder;
    public final int mode;
    /**
     * The same set instance goes to the confirm listener, so that listener sees the live
     * selection.
     */
    public final LinkedHashSet selected;

    public DialogButtonBinder(int mode, Ref.ObjectRef dialogRef, MainActivity activity, LinkedHashSet selected) {
        this.mode = mode;
        this.holder = dialogRef;
        this.selected = selected;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;
        LinkedHashSet selected = this.selected;
        Ref.ObjectRef dialogRef = this.holder;
        switch (this.mode) {
            case 0:
                AlertDialog dialog = (AlertDialog) dialogRef.element;
                if (dialog != null) {
                    View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton != null) {
                        // Binder mode 0 pairs with confirm-listener mode 1.
                        positiveButton.setOnClickListener(new SelectionConfirmClickListener(1, dialogRef, activity, selected));
                    }
                }
                break;
            default:
                AlertDialog dialog2 = (AlertDialog) dialogRef.element;
                if (dialog2 != null) {
                    View positiveButton2 = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (positiveButton2 != null) {
                        // Every other binder mode pairs with confirm-listener mode 0.
                        positiveButton2.setOnClickListener(new SelectionConfirmClickListener(0, dialogRef, activity, selected));
                    }
                    break;
                }
                break;
        }
    }
}
