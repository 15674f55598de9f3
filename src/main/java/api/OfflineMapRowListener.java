/*
 * One listener type serves both row buttons and chooses its behaviour from action. The list dialog
 * is read from a shared Ref holder when the tap happens, not when the listener is built, so it may
 * still be null then. Action 0 starts a replacement import for the row's record. Any other value
 * opens a confirmation dialog whose positive button runs MapActionListener2 for that record.
 */
package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * "Güncelle" (action 0) and "Sil" (action 1) buttons of a row in the downloaded offline maps list.
 * Both first close the list dialog held in dialogRef. Update imports a new file in place of the
 * record, keeping its id and name; delete asks for confirmation first.
 */
public final class OfflineMapRowListener implements View.OnClickListener {
    public final Ref.ObjectRef dialogRef;
    public final MainActivity activity;
    public final OfflineMapRecord record;
    public final int action;

    public OfflineMapRowListener(Ref.ObjectRef dialogRef, MainActivity activity, OfflineMapRecord record, int action) {
        this.dialogRef = dialogRef;
        this.activity = activity;
        this.record = record;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog dialog = (AlertDialog) this.dialogRef.element;
        // When nothing was ever stored in the holder, nothing is dismissed and the action still
        // runs.
        if (dialog != null) {
            dialog.dismiss();
        }
        OfflineMapRecord rec = this.record;
        // Only 0 means update; every other value, not just 1, takes the delete path.
        if (this.action == 0) {
            this.activity.startOfflineMapImport(rec.category, rec.recordName, rec.recordId);
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
            builder.setTitle("Çevrimdışı Haritayı Sil");
            builder.setMessage(rec.recordName + " haritası ve dosyası silinsin mi?");
            builder.setPositiveButton("Sil", new MapActionListener2(this.activity, rec, 0));
            // A null listener only closes the confirmation, so cancelling leaves the record and
            // its file in place.
            builder.setNegativeButton("İptal", null);
            builder.show();
        }
    }
}
