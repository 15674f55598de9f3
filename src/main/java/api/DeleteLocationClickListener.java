/*
 * Handles a dialog button for one saved location, with the behavior fixed by the constructor that
 * built it. Mode 0 deletes the point through AppSupport.removePoint and clears the target if it
 * was that point. It then refreshes the overlays and the info panel, and reopens the delete list
 * when asked and points remain. Mode 1 goes back to either the delete list or the point's menu.
 */
package api;

import android.content.DialogInterface;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteLocationClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final GeoRecord location;
    public final int mode;
    public final boolean fromDeleteList;

    /**
     * Mode 0 constructor, with the activity first; only the argument order tells it apart from the
     * mode 1 constructor.
     */
    public DeleteLocationClickListener(MainActivity mainActivity, GeoRecord location, boolean fromDeleteList) {
        this.mode = 0;
        this.activity = mainActivity;
        this.location = location;
        this.fromDeleteList = fromDeleteList;
    }

    public DeleteLocationClickListener(boolean fromDeleteList, MainActivity mainActivity, GeoRecord location) {
        this.mode = 1;
        this.fromDeleteList = fromDeleteList;
        this.activity = mainActivity;
        this.location = location;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GeoRecord location = this.location;
        MainActivity mainActivity = this.activity;
        boolean fromDeleteList = this.fromDeleteList;
        switch (this.mode) {
            case 0:
                if (AppSupport.removePoint(mainActivity, location.id)) {
                    GeoRecord currentTarget = mainActivity.target;
                    // Matching is by id; with no current target the left side is null, so the
                    // target is kept unless location.id is null too.
                    if (Intrinsics.areEqual(currentTarget != null ? currentTarget.id : null, location.id)) {
                        mainActivity.target = null;
                        // The saved target is cleared as well as the field, so both stay in step.
                        AppSupport.saveTarget(mainActivity, null);
                    }
                    mainActivity.refreshOverlays();
                    mainActivity.updateInfoPanel(false);
                    mainActivity.showToast("Konum silindi");
                    // The delete list reopens only while points remain, so deleting the last one
                    // ends the flow.
                    if (fromDeleteList && !AppSupport.loadPoints(mainActivity).isEmpty()) {
                        mainActivity.deleteSavedLocations();
                    }
                } else {
                    mainActivity.showToast("Konum silinemedi");
                }
                break;
            default:
                if (fromDeleteList) {
                    mainActivity.deleteSavedLocations();
                } else {
                    mainActivity.showPointMenu(location);
                }
                break;
        }
    }
}
