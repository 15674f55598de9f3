/*
 * Takes the saved point at the tapped index and passes its latitude, longitude and name to
 * openSurferCenter.
 */
package api;

import android.content.DialogInterface;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.List;

/**
 * Row tap in "Tarama İçin Merkez Seç": opens the Surfer screen centred on the picked saved point.
 */
public final class SavedLocationsListener implements DialogInterface.OnClickListener {
    /**
     * A raw List: each element is cast to GeoRecord only on tap, so an element of any other type
     * throws ClassCastException there.
     */
    public final List points;
    public final MainActivity activity;

    public SavedLocationsListener(List points, MainActivity activity, int kind) {
        // kind is always 0.
        this.points = points;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GeoRecord point = (GeoRecord) this.points.get(which);
        // The coordinates are passed in latitude, longitude order, matching the GeoRecord fields.
        this.activity.openSurferCenter(point.latitude, point.longitude, point.name);
    }
}
