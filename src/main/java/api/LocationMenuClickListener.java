package api;

import android.view.View;

import com.welmetia.arazinavigasyon.MainActivity;

/**
 * One listener for the point menu rows. action selects share (0), set target (1), surfer center
 * (2) or details (any other value). Every branch first dismisses the dialog held in holder.f, if
 * there is one.
 */
public final class LocationMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final U0.j_2 holder;
    public final GeoRecord location;

    public LocationMenuClickListener(U0.j_2 dialogRef, MainActivity mainActivity, GeoRecord geoRecord, int i) {
        this.action = i;
        this.holder = dialogRef;
        this.activity = mainActivity;
        this.location = geoRecord;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        GeoRecord geoRecord = this.location;
        U0.j_2 dialogRef = this.holder;
        switch (this.action) {
            case 0:
                int i = MainActivity.DEFAULT_FLAGS;
                e.f dialog = (e.f) dialogRef.f;
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.sharePoint(geoRecord);
                break;
            case 1:
                int i2 = MainActivity.DEFAULT_FLAGS;
                e.f dialog2 = (e.f) dialogRef.f;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // The target is set to a copy of the record before refreshTarget and the zoom run.
                // The zoom uses the record's own coordinates.
                mainActivity.setTarget(GeoRecord.copy(geoRecord, 111));
                mainActivity.refreshTarget();
                mainActivity.zoomToTarget(new A1.f(geoRecord.latitude, geoRecord.longitude));
                break;
            case 2:
                int i3 = MainActivity.DEFAULT_FLAGS;
                e.f dialog3 = (e.f) dialogRef.f;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                mainActivity.openSurferCenter(geoRecord.latitude, geoRecord.longitude, geoRecord.name);
                break;
            default:
                int i4 = MainActivity.DEFAULT_FLAGS;
                e.f dialog4 = (e.f) dialogRef.f;
                if (dialog4 != null) {
                    dialog4.dismiss();
                }
                mainActivity.showPointDetails(geoRecord, "Kayıtlı Konum");
                break;
        }
    }
}
