/*
 * Applies a finished direction-preview result to SurferDatActivity. The captured request id and
 * origin are checked against the activity's current requestCounter and center, so a stale result
 * changes nothing. A successful result redraws the route line from origin to the preview end
 * point. When a target was given, it also writes the computed angle into defaultHeading and the
 * heading field. A failure only produces a toast when showErrors is set.
 */
package api;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import databinding.ActivityBinding;
import result.ResultUtils;

import java.util.Arrays;
import java.util.Locale;

public final class BearingUpdateTask implements Runnable {
    public final SurferDatActivity activity;
    public final LatLng origin;
    /**
     * Either a DirectionPreview or a kotlin.Result.Failure; ResultUtils.exceptionOrNull at the end
     * of run pulls out the failure's error.
     */
    public final Object result;
    public final int requestId;
    public final boolean showErrors;
    public final LatLng target;

    public BearingUpdateTask(int requestId, SurferDatActivity activity, LatLng origin, Object result, LatLng target, boolean showErrors) {
        this.requestId = requestId;
        this.activity = activity;
        this.origin = origin;
        this.result = result;
        this.target = target;
        this.showErrors = showErrors;
    }

    @Override
    public final void run() {
        int requestId = this.requestId;
        SurferDatActivity activity = this.activity;
        LatLng origin = this.origin;
        Object result = this.result;
        LatLng target = this.target;
        boolean showErrors = this.showErrors;
        // Ignore results of outdated requests or of a center that has since changed
        if (requestId == activity.requestCounter && kotlin.jvm.internal.Intrinsics.areEqual(activity.center, origin)) {
            // Any result that is not a kotlin.Result.Failure must be a DirectionPreview.
            if (!(result instanceof kotlin.Result.Failure)) {
                DirectionPreview directionPreview = (DirectionPreview) result;
                // The previous route line is removed first, so at most one preview line stays on
                // the map.
                Polyline polyline = activity.routePolyline;
                if (polyline != null) {
                    polyline.remove();
                }
                // With no map, routePolyline becomes null, so the old line is removed but no new
                // one is drawn.
                GoogleMap googleMap = activity.map;
                // An opaque red line, 6 px wide.
                activity.routePolyline = googleMap != null ? googleMap.addPolyline(new PolylineOptions().add(origin, new LatLng(directionPreview.endLat, directionPreview.endLon)).color(Color.RED).width(6.0f)) : null;
                if (target != null) {
                    double heading = directionPreview.angle;
                    activity.defaultHeading = heading;
                    // suppressWatcher is raised around setText so a watcher that checks it, such
                    // as CoordinateTextWatcher, ignores this change instead of clearing scanId and
                    // requesting another preview.
                    activity.suppressWatcher = true;
                    ActivityBinding activityBinding = activity.binding;
                    if (activityBinding == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Locale.US with two decimals always gives a dot separator, e.g. an angle of
                    // 123.456 becomes "123.46" whatever the device locale.
                    activityBinding.headingInput.setText(String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(heading)}, 1)));
                    activity.suppressWatcher = false;
                    // The heading has just changed, so any earlier scan id no longer applies and
                    // is dropped.
                    activity.scanId = null;
                    if (showErrors) {
                        activity.previewPending = false;
                        ActivityBinding activityBinding2 = activity.binding;
                        if (activityBinding2 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding2.statusText.setText("Kapı-yönü seçildi. TARAMA OLUŞTUR'a basabilirsiniz.");
                    }
                }
            }
            // For a success exceptionOrNull returns null, so only failures reach the toast; with
            // showErrors false a failure is dropped silently.
            Throwable error = ResultUtils.exceptionOrNull(result);
            if (error != null && showErrors) {
                activity.showToast("Yön hesaplanamadı: " + error.getMessage());
            }
        }
    }
}
