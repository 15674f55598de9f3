/*
 * Turns a tap on a list-dialog row into an AR view request by reading the record at the same
 * index.
 */
package api;

import android.content.DialogInterface;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.List;

/**
 * Row tap in the "KMZ AR Görünümü" list: opens the AR view for the record at that position.
 */
public final class KmzPickListener implements DialogInterface.OnClickListener {
    public final List<ImportedKmzRecord> records;
    public final MainActivity activity;

    public KmzPickListener(List<ImportedKmzRecord> records, MainActivity activity, int kind) {
        // kind is always 0.
        this.records = records;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which must be a valid index into records, so the dialog's rows have to be built from
        // this same list in the same order; an index out of range throws.
        this.activity.openArView(this.records.get(which));
    }
}
