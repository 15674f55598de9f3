package api;

import android.view.View;

import com.welmetia.arazinavigasyon.MainActivity;

/**
 * Every action first dismisses the dialog held in the holder, if one is set, and then acts on the
 * photo note.
 */
public final class DialogActionClickListener implements View.OnClickListener {
    public final int kind;
    public final U0.j_2 holder;
    public final MainActivity activity;
    public final PhotoNote item;

    public DialogActionClickListener(U0.j_2 refHolderList, MainActivity mainActivity, PhotoNote photoNote, int i) {
        this.kind = i;
        this.holder = refHolderList;
        this.activity = mainActivity;
        this.item = photoNote;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PhotoNote photoNote = this.item;
        MainActivity mainActivity = this.activity;
        U0.j_2 refHolderList = this.holder;
        switch (this.kind) {
            // Kinds 0 to 2 all open the note, 3 shows it on the map, 4 shares it, and any other
            // kind deletes it.
            case 0:
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                // The dialog is read from the holder at click time, and a null value is tolerated.
                e.f dialog2 = (e.f) refHolderList.f;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 1:
                int defaultFlags2 = MainActivity.DEFAULT_FLAGS;
                e.f dialog22 = (e.f) refHolderList.f;
                if (dialog22 != null) {
                    dialog22.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 2:
                int defaultFlags3 = MainActivity.DEFAULT_FLAGS;
                e.f dialog23 = (e.f) refHolderList.f;
                if (dialog23 != null) {
                    dialog23.dismiss();
                }
                mainActivity.openPhotoNote(photoNote);
                break;
            case 3:
                int defaultFlags4 = MainActivity.DEFAULT_FLAGS;
                e.f dialog24 = (e.f) refHolderList.f;
                if (dialog24 != null) {
                    dialog24.dismiss();
                }
                mainActivity.showPhotoNoteOnMap(photoNote, true);
                break;
            case 4:
                int defaultFlags5 = MainActivity.DEFAULT_FLAGS;
                e.f dialog25 = (e.f) refHolderList.f;
                if (dialog25 != null) {
                    dialog25.dismiss();
                }
                mainActivity.sharePhotoNote(photoNote);
                break;
            default:
                int defaultFlags6 = MainActivity.DEFAULT_FLAGS;
                e.f dialog26 = (e.f) refHolderList.f;
                if (dialog26 != null) {
                    dialog26.dismiss();
                }
                mainActivity.deletePhotoNote(photoNote);
                break;
        }
    }
}
