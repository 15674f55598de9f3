/*
 * Click listener that dismisses the dialog held in target, whichever view was clicked.
 */
package ui;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog button that closes its dialog (kind 3: the licence dialog's close button).
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * target must be a Dialog, or onClick throws ClassCastException.
     */
    public DialogButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((Dialog) this.target).dismiss();
    }
}
