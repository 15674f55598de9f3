/*
 * Routes a tap on one point-menu row to the matching MainActivity action for the chosen saved
 * location. The dialog is read from the Ref at click time, so the row closes whatever dialog the
 * Ref holds at that moment. A null element just skips the dismiss, and the action still runs.
 */
package api;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Ref;

import org.osmdroid.util.GeoPoint;

/**
 * One listener for the point menu rows. action selects share (0), set target (1), surfer center
 * (2) or details (any other value). Every branch first dismisses the dialog held in holder.element, if
 * there is one.
 */
public final class LocationMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Ref.ObjectRef holder;
    public final GeoRecord location;

    /**
     * The action is fixed at construction, so each menu row needs its own instance.
     */
    public LocationMenuClickListener(Ref.ObjectRef dialogRef, MainActivity mainActivity, GeoRecord location, int action) {
        this.action = action;
        this.holder = dialogRef;
        this.activity = mainActivity;
        this.location = location;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        GeoRecord location = this.location;
        Ref.ObjectRef dialogRef = this.holder;
        switch (this.action) {
            case 0:
                AlertDialog shareDialog = (AlertDialog) dialogRef.element;
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                mainActivity.sharePoint(location);
                break;
            case 1:
                AlertDialog targetDialog = (AlertDialog) dialogRef.element;
                if (targetDialog != null) {
                    targetDialog.dismiss();
                }
                // The target becomes a copy made by GeoRecord.copyAsTarget, not the saved record
                // itself. After that the target view is refreshed and the map zooms to the point.
                mainActivity.setTarget(GeoRecord.copyAsTarget(location, 111));
                mainActivity.refreshTarget();
                mainActivity.zoomToTarget(new GeoPoint(location.latitude, location.longitude));
                break;
            case 2:
                AlertDialog surferDialog = (AlertDialog) dialogRef.element;
                if (surferDialog != null) {
                    surferDialog.dismiss();
                }
                // Only the coordinates and the name are passed on, not the record.
                mainActivity.openSurferCenter(location.latitude, location.longitude, location.name);
                break;
            default:
                AlertDialog detailsDialog = (AlertDialog) dialogRef.element;
                if (detailsDialog != null) {
                    detailsDialog.dismiss();
                }
                mainActivity.showPointDetails(location, "Kayıtlı Konum");
                break;
        }
    }
}
