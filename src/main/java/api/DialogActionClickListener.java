package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Every action first dismisses the dialog held in the holder, if one is set, and then acts on the
 * photo note.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Ref.ObjectRef holder;
    public final MainActivity activity;
    public final PhotoNote item;

    public DialogActionClickListener(Ref.ObjectRef refHolderList, MainActivity mainActivity, PhotoNote photoNote, int i) {
        this.kind = i;
        this.holder = refHolderList;
        this.activity = mainActivity;
        this.item = photoNote;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoNote photoNote = this.item;
        MainActivity mainActivity = this.activity;
        Ref.ObjectRef refHolderList = this.holder;
        switch (this.kind) {
            // Kinds 0 to 2 all open the note, 3 shows it on the map, 4 shares it, and any other
            // kind deletes it.
            case 0:
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                // The dialog is read from the holder at click time, and a null value is tolerated.
                AlertDialog dialog2 = (AlertDialog) refHolderList.element;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 1:
                int defaultFlags2 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog22 = (AlertDialog) refHolderList.element;
                if (dialog22 != null) {
                    dialog22.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 2:
                int defaultFlags3 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog23 = (AlertDialog) refHolderList.element;
                if (dialog23 != null) {
                    dialog23.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 3:
                int defaultFlags4 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog24 = (AlertDialog) refHolderList.element;
                if (dialog24 != null) {
                    dialog24.dismiss();
                }
                mainActivity.showPhotoNoteOnMap(photoNote, true);
                break;
            case 4:
                int defaultFlags5 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog25 = (AlertDialog) refHolderList.element;
                if (dialog25 != null) {
                    dialog25.dismiss();
                }
                mainActivity.sharePhotoNote(photoNote);
                break;
            default:
                int defaultFlags6 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog26 = (AlertDialog) refHolderList.element;
                if (dialog26 != null) {
                    dialog26.dismiss();
                }
                mainActivity.deletePhotoNote(photoNote);
                break;
        }
    }
}
