/*
 * Turns a list-dialog tap into a point-menu request by indexing locations with the tapped
 * position.
 */
package api;

import android.content.DialogInterface;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.List;

/**
 * Row tap in the "Kayıtlı Konumlar (N)" list: opens the point menu of the record at that position.
 */
public final class SavedLocationPickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final List<GeoRecord> locations;

    public SavedLocationPickListener(MainActivity activity, List<GeoRecord> locations) {
        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The rows must come from this list in the same order; the list is held by reference, so a
        // change to it after construction changes which record a row opens.
        this.activity.showPointMenu(this.locations.get(which));
    }
}
