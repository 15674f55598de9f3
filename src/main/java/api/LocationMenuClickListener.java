package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

import org.osmdroid.util.GeoPoint;

/**
 * One listener for the point menu rows. action selects share (0), set target (1), surfer center
 * (2) or details (any other value). Every branch first dismisses the dialog held in holder.f, if
 * there is one.
 */
public final class LocationMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Ref.ObjectRef holder;
    public final GeoRecord location;

    public LocationMenuClickListener(Ref.ObjectRef dialogRef, MainActivity mainActivity, GeoRecord geoRecord, int i) {
        this.action = i;
        this.holder = dialogRef;
        this.activity = mainActivity;
        this.location = geoRecord;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        GeoRecord geoRecord = this.location;
        Ref.ObjectRef dialogRef = this.holder;
        switch (this.action) {
            case 0:
                int i = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog = (AlertDialog) dialogRef.element;
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.sharePoint(geoRecord);
                break;
            case 1:
                int i2 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog2 = (AlertDialog) dialogRef.element;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // The target is set to a copy of the record before refreshTarget and the zoom run.
                // The zoom uses the record's own coordinates.
                mainActivity.setTarget(GeoRecord.copyAsTarget(geoRecord, 111));
                mainActivity.refreshTarget();
                mainActivity.zoomToTarget(new GeoPoint(geoRecord.latitude, geoRecord.longitude));
                break;
            case 2:
                int i3 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog3 = (AlertDialog) dialogRef.element;
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                mainActivity.openSurferCenter(geoRecord.latitude, geoRecord.longitude, geoRecord.name);
                break;
            default:
                int i4 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog4 = (AlertDialog) dialogRef.element;
                if (dialog4 != null) {
                    dialog4.dismiss();
                }
                mainActivity.showPointDetails(geoRecord, "Kayıtlı Konum");
                break;
        }
    }
}
