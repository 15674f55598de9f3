/*
 * Binds a point and an action code to the activity, so a later callback opens either the point's
 * details (code 0) or its target options (any other code).
 */
package api;

import com.welmetia.arazinavigasyon.MainActivity;

import callback.ActionCallback;

public final class ActionRunnable implements ActionCallback {
    public final int action;
    public final MainActivity activity;
    public final GeoRecord point;

    public ActionRunnable(MainActivity activity, GeoRecord point, int action) {
        this.action = action;
        this.activity = activity;
        this.point = point;
    }

    @Override // callback.ActionCallback
    public final void onAction() {
        switch (this.action) {
            case 0:
                this.activity.showPointDetails(this.point);
                return;
            default:
                this.activity.showTargetOptions(this.point);
                return;
        }
    }
}
