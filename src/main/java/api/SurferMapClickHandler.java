/*
 * Routes map input and a file-save result back to SurferDatActivity. A map tap or POI tap requests
 * a door-direction preview when previewPending is set and a center exists; otherwise it makes the
 * tapped point the new center. A long press only sets the center and is ignored while
 * previewPending is set. onActivityResult writes the activity's pendingDatBytes to the chosen
 * document Uri and reports the outcome with a toast.
 */
package api;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Result.Failure;
import kotlin.Unit;
import result.ResultUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PointOfInterest;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.OutputStream;

public final class SurferMapClickHandler implements ActivityResultCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnPoiClickListener {
    public final SurferDatActivity activity;

    public SurferMapClickHandler(SurferDatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object value) {
        Object outcome;
        Uri uri = (Uri) value;
        SurferDatActivity activity = this.activity;
        // The pending bytes are taken and cleared before the null checks. A cancelled picker (null
        // uri) therefore also discards them, and a later callback cannot write them a second time.
        byte[] bytes = activity.pendingDatBytes;
        activity.pendingDatBytes = null;
        if (uri == null || bytes == null) {
            return;
        }
        try {
            // openOutputStream can return null; that case is turned into an exception so it is
            // reported like any other failure.
            OutputStream stream = activity.getContentResolver().openOutputStream(uri);
            if (stream == null) {
                throw new IllegalStateException("Dosya açılamadı");
            }
            try {
                stream.write(bytes);
            } catch (Throwable writeError) {
                CloseableKt.closeFinally(stream, writeError);
                throw writeError;
            }
            stream.close();
            outcome = Unit.INSTANCE;
        } catch (Throwable error) {
            outcome = new Failure(error);
        }
        // Only one toast appears: the success toast when no Failure was recorded, otherwise the
        // failure toast with the exception's message.
        if (!(outcome instanceof Failure)) {
            activity.showToast("DAT dosyası kaydedildi");
        }
        Throwable failure = ResultUtils.exceptionOrNull(outcome);
        if (failure != null) {
            activity.showToast("DAT kaydedilemedi: " + failure.getMessage());
        }
    }

    @Override
    public final void onMapClick(LatLng point) {
        Intrinsics.checkNotNullParameter(point, "point");
        SurferDatActivity activity = this.activity;
        LatLng center = activity.center;
        // A preview needs both flags. If previewPending is set but center is null, the tap sets
        // the center instead.
        if (activity.previewPending && center != null) {
            activity.requestDirectionPreview(point, true);
        } else {
            activity.setCenter(point, "Haritadan seçilen merkez", false);
        }
    }

    @Override
    public final void onMapLongClick(LatLng point) {
        Intrinsics.checkNotNullParameter(point, "point");
        SurferDatActivity activity = this.activity;
        // In preview mode a long press does nothing, even when no center is set yet.
        if (activity.previewPending) {
            return;
        }
        activity.setCenter(point, "Haritadan seçilen merkez", false);
    }

    @Override
    public final void onPoiClick(PointOfInterest poi) {
        Intrinsics.checkNotNullParameter(poi, "poi");
        // A POI tap follows the same rules as a plain map tap, using the POI's position.
        LatLng point = poi.latLng;
        Intrinsics.checkNotNullExpressionValue(point, "latLng");
        SurferDatActivity activity = this.activity;
        LatLng center = activity.center;
        if (activity.previewPending && center != null) {
            activity.requestDirectionPreview(point, true);
        } else {
            activity.setCenter(point, "Haritadan seçilen merkez", false);
        }
    }
}
