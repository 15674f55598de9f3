package api;

import android.content.DialogInterface;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.List;

/**
 * Row tap in "Tarama İçin Merkez Seç": opens the Surfer screen centred on the picked saved point.
 */
public final class SavedLocationsListener implements DialogInterface.OnClickListener {
    public final List points;
    public final MainActivity activity;

    public SavedLocationsListener(List points, MainActivity activity, int kind) {
        // kind is always 0.
        this.points = points;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GeoRecord p = (GeoRecord) this.points.get(which);
        this.activity.openSurferCenter(p.latitude, p.longitude, p.name);
    }
}
