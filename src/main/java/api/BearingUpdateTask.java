package api;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import databinding.ActivityBinding;
import result.ResultUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Applies a direction-preview result. It redraws the line from origin to the preview end point
 * and, when a target was given, writes the preview angle into the heading field.
 */
public final class BearingUpdateTask implements Runnable {
    public final SurferDatActivity activity;
    public final LatLng origin;
    public final Object result;
    public final int requestId;
    public final boolean showErrors;
    public final LatLng target;

    public BearingUpdateTask(int i, SurferDatActivity surferDatActivity, LatLng latLng, Object obj, LatLng latLng2, boolean z) {
        this.requestId = i;
        this.activity = surferDatActivity;
        this.origin = latLng;
        this.result = obj;
        this.target = latLng2;
        this.showErrors = z;
    }

    @Override
    public final void run() {
        int i = this.requestId;
        SurferDatActivity surferDatActivity = this.activity;
        LatLng latLng = this.origin;
        Object obj = this.result;
        LatLng latLng2 = this.target;
        boolean z = this.showErrors;
        // Ignore results of outdated requests or of a center that has since changed
        if (i == surferDatActivity.requestCounter && kotlin.jvm.internal.Intrinsics.areEqual(surferDatActivity.center, latLng)) {
            // Any result that is not a K0.c_2 must be a DirectionPreview.
            if (!(obj instanceof kotlin.Result.Failure)) {
                DirectionPreview directionPreview = (DirectionPreview) obj;
                Polyline polyline = surferDatActivity.routePolyline;
                if (polyline != null) {
                    // The previous line is removed first so only one is shown. With no map, the
                    // field ends up null.
                    polyline.remove();
                }
                GoogleMap googleMap = surferDatActivity.map;
                // -65536 is 0xFFFF0000, which is opaque red, and the width is 6 px.
                surferDatActivity.routePolyline = googleMap != null ? googleMap.addPolyline(new PolylineOptions().add(latLng, new LatLng(directionPreview.endLat, directionPreview.endLon)).color(-65536).width(6.0f)) : null;
                if (latLng2 != null) {
                    double heading = directionPreview.angle;
                    surferDatActivity.defaultHeading = heading;
                    // Keeps CoordinateTextWatcher from treating this setText as user input and
                    // starting another preview request.
                    surferDatActivity.suppressWatcher = true;
                    ActivityBinding activityBinding = surferDatActivity.binding;
                    if (activityBinding == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // Locale.US forces a dot as decimal separator, so 12.3456 shows as "12.35".
                    activityBinding.headingInput.setText(String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(heading)}, 1)));
                    surferDatActivity.suppressWatcher = false;
                    surferDatActivity.scanId = null;
                    // showErrors also decides whether previewPending and the hint text are
                    // updated.
                    if (z) {
                        surferDatActivity.previewPending = false;
                        ActivityBinding activityBinding2 = surferDatActivity.binding;
                        if (activityBinding2 == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        activityBinding2.statusText.setText("Kapı-yönü seçildi. TARAMA OLUŞTUR'a basabilirsiniz.");
                    }
                }
            }
            Throwable error = ResultUtils.exceptionOrNull(obj);
            if (error != null && z) {
                surferDatActivity.showToast("Yön hesaplanamadı: " + error.getMessage());
            }
        }
    }
}
