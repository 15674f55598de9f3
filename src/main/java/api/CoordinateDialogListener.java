/*
 * Turns two typed decimal coordinates into a new target point. It parses both fields and checks
 * their ranges, then builds a record with a random id. Finally it sets and refreshes the target on
 * the activity and zooms the map to it.
 */
package api;

import android.content.DialogInterface;
import android.widget.EditText;

import app.parse.NumericStringsKt;

import com.welmetia.arazinavigasyon.MainActivity;

import org.osmdroid.util.GeoPoint;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CoordinateDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText latitudeInput;
    public final EditText longitudeInput;

    public CoordinateDialogListener(EditText latitudeInput, EditText longitudeInput, MainActivity activity) {
        this.latitudeInput = latitudeInput;
        this.longitudeInput = longitudeInput;
        this.activity = activity;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Commas are replaced with dots, so input such as 41,25 is read as 41.25. Blank or
        // non-numeric text yields null.
        Double latitude = NumericStringsKt.toDoubleOrNull(StringsKt.replace(latitudeInput.getText().toString(), ',', '.', false));
        Double longitude = NumericStringsKt.toDoubleOrNull(StringsKt.replace(longitudeInput.getText().toString(), ',', '.', false));
        // Rejects missing values and anything outside -90..90 latitude or -180..180 longitude,
        // with the bounds included: 91 fails and 90 passes. On rejection nothing on the activity
        // changes apart from the toast.
        if (latitude == null || longitude == null || !(latitude >= -90.0d && latitude <= 90.0d) || !(longitude >= -180.0d && longitude <= 180.0d)) {
            activity.showToast("Geçerli ondalık koordinat girin");
            return;
        }
        String targetId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(targetId, "toString(...)");
        GeoRecord targetPoint = new GeoRecord(targetId, "Koordinat Hedefi", latitude.doubleValue(), longitude.doubleValue(), "target", null, 96);
        activity.setTarget(targetPoint);
        activity.refreshTarget();
        activity.zoomToTarget(new GeoPoint(latitude, longitude));
    }
}
