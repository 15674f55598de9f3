package api;

import com.google.android.gms.maps.model.LatLng;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import kotlin.Result;
import app.kmz.AppSupport;

/**
 * Clears the stored server settings, requests preview geometry for the center, and passes the
 * outcome to BearingUpdateTask on the UI thread.
 */
public final class ServerSettingsTask implements Runnable {
    public final SurferDatActivity context;
    public final LatLng center;
    public final LatLng boundsTarget;
    public final double customRadius;
    public final int requestId;
    public final boolean setAsCenter;

    public ServerSettingsTask(SurferDatActivity context, LatLng center, LatLng boundsTarget, double customRadius, int requestId, boolean setAsCenter) {
        this.context = context;
        this.center = center;
        this.boundsTarget = boundsTarget;
        this.customRadius = customRadius;
        this.requestId = requestId;
        this.setAsCenter = setAsCenter;
    }

    @Override
    public final void run() {
        Object result;
        SurferDatActivity activity = this.context;
        LatLng center = this.center;
        LatLng boundsTarget = this.boundsTarget;
        double customRadius = this.customRadius;
        int flag = SurferDatActivity.STATIC_FLAG;
        Double none = null;
        try {
            // apply() writes asynchronously, so the cleared preferences may not be on disk yet
            // when the request starts.
            activity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
            SurferSession httpConfig = new SurferSession();
            SurferApiClient apiClient = new SurferApiClient(httpConfig);
            String requestKey = AppSupport.getLicenseToken(activity, apiClient);
            // Without a bounds target the custom radius is sent instead of target coordinates.
            result = apiClient.previewGeometry(center.latitude, center.longitude, requestKey, boundsTarget == null ? Double.valueOf(customRadius) : none, boundsTarget != null ? Double.valueOf(boundsTarget.latitude) : none, boundsTarget != null ? Double.valueOf(boundsTarget.longitude) : none);
        } catch (Throwable th) {
            // Any throwable, including one from clearing the preferences or resolving the key,
            // becomes a Result.Failure.
            result = new Result.Failure(th);
        }
        // Reached on both success and failure, so the UI side always receives a result for this
        // requestId.
        activity.runOnUiThread(new BearingUpdateTask(this.requestId, activity, this.center, result, this.boundsTarget, this.setAsCenter));
    }
}
