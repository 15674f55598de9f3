/*
 * Clears the stored server settings, obtains a token and asks the API client for preview geometry
 * around the centre. It then posts the outcome, together with the request id and the error flag,
 * to a BearingUpdateTask on the UI thread.
 */
package api;

import com.google.android.gms.maps.model.LatLng;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import kotlin.Result;
import app.kmz.AppSupport;

public final class ServerSettingsTask implements Runnable {
    public final SurferDatActivity activity;
    public final LatLng center;
    public final LatLng target;
    public final double heading;
    public final int requestId;
    public final boolean showErrors;

    public ServerSettingsTask(SurferDatActivity activity, LatLng center, LatLng target, double heading, int requestId, boolean showErrors) {
        this.activity = activity;
        this.center = center;
        this.target = target;
        this.heading = heading;
        this.requestId = requestId;
        this.showErrors = showErrors;
    }

    @Override
    public final void run() {
        Object result;
        SurferDatActivity activity = this.activity;
        LatLng center = this.center;
        LatLng target = this.target;
        double heading = this.heading;
        int flag = SurferDatActivity.STATIC_FLAG;
        Double none = null;
        // Any Throwable thrown by clearing the preferences, building the client, fetching the
        // token or making the request becomes a Result.Failure. BearingUpdateTask is therefore
        // posted on both success and failure.
        try {
            activity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
            SurferSession httpConfig = new SurferSession();
            SurferApiClient apiClient = new SurferApiClient(httpConfig);
            String requestKey = AppSupport.getLicenseToken(activity, apiClient);
            // Without a direction target the heading is sent instead of target coordinates.
            result = apiClient.previewGeometry(center.latitude, center.longitude, requestKey, target == null ? Double.valueOf(heading) : none, target != null ? Double.valueOf(target.latitude) : none, target != null ? Double.valueOf(target.longitude) : none);
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        activity.runOnUiThread(new BearingUpdateTask(this.requestId, activity, this.center, result, this.target, this.showErrors));
    }
}
