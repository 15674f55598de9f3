/*
 * Click handler for the action buttons of a photo-note dialog. Each kind first dismisses the
 * dialog held in the shared ObjectRef, if one is set, then calls one MainActivity action on the
 * note: kinds 0 to 2 open it, 3 shows it on the map, 4 shares it, and any higher kind deletes it.
 */
package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Shared holder for the dialog; it is read only at click time, so it can be filled after this
     * listener is built, and a null element just skips the dismissal.
     */
    public final Ref.ObjectRef holder;
    public final MainActivity activity;
    /**
     * The note every action applies to.
     */
    public final PhotoNote item;

    public DialogActionClickListener(Ref.ObjectRef dialogHolder, MainActivity mainActivity, PhotoNote photoNote, int kind) {
        this.kind = kind;
        this.holder = dialogHolder;
        this.activity = mainActivity;
        this.item = photoNote;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoNote photoNote = this.item;
        MainActivity mainActivity = this.activity;
        Ref.ObjectRef dialogHolder = this.holder;
        switch (this.kind) {
            case 0:
                AlertDialog titleTapDialog = (AlertDialog) dialogHolder.element;
                if (titleTapDialog != null) {
                    // The dialog is dismissed before the action so the action's own screens are
                    // not left behind it.
                    titleTapDialog.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 1:
                AlertDialog infoTapDialog = (AlertDialog) dialogHolder.element;
                if (infoTapDialog != null) {
                    infoTapDialog.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 2:
                AlertDialog openButtonDialog = (AlertDialog) dialogHolder.element;
                if (openButtonDialog != null) {
                    openButtonDialog.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 3:
                AlertDialog mapButtonDialog = (AlertDialog) dialogHolder.element;
                if (mapButtonDialog != null) {
                    mapButtonDialog.dismiss();
                }
                // The second argument is passed as true for this map action.
                mainActivity.showPhotoNoteOnMap(photoNote, true);
                break;
            case 4:
                AlertDialog shareButtonDialog = (AlertDialog) dialogHolder.element;
                if (shareButtonDialog != null) {
                    shareButtonDialog.dismiss();
                }
                mainActivity.sharePhotoNote(photoNote);
                break;
            default:
                AlertDialog deleteButtonDialog = (AlertDialog) dialogHolder.element;
                if (deleteButtonDialog != null) {
                    deleteButtonDialog.dismiss();
                }
                // Any kind above 4 reaches this delete branch.
                mainActivity.deletePhotoNote(photoNote);
                break;
        }
    }
}
