/*
 * Positive-button handler of a save-point dialog that turns the name and notes fields plus a
 * position into a new GeoRecord. Each branch trims both fields and uses a default name when the
 * name is blank. It then stores the record through AppSupport.addPoint, refreshes the overlays and
 * confirms with a toast. Between modes only the payload type, the default name and the toast text
 * differ.
 */
package api;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Parcelable;
import android.widget.EditText;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.osmdroid.util.GeoPoint;

/**
 * Saves a new point from the dialog: mode 0 from a GeoPoint, mode 1 from a Location, mode 2 from a
 * GeoRecord. Each gets a fresh UUID, so saving a target adds a separate record instead of changing
 * the original.
 */
public final class SaveLocationClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    public final EditText nameInput;
    public final EditText notesInput;
    /**
     * A GeoPoint, Location or GeoRecord depending on mode; the cast in each branch relies on the
     * constructor having paired them correctly.
     */
    public final Object payload;

    /**
     * Here the caller supplies mode, which must be 0 for a GeoPoint or 1 for a Location; any other
     * value falls into the GeoRecord branch and its cast.
     */
    public SaveLocationClickListener(EditText nameInput, MainActivity mainActivity, Parcelable payload, EditText notesInput, int mode) {
        this.mode = mode;
        this.nameInput = nameInput;
        this.activity = mainActivity;
        this.payload = payload;
        this.notesInput = notesInput;
    }

    /**
     * Always builds mode 2, with the target record as payload.
     */
    public SaveLocationClickListener(MainActivity mainActivity, EditText nameInput, GeoRecord target, EditText notesInput) {
        this.mode = 2;
        this.activity = mainActivity;
        this.nameInput = nameInput;
        this.payload = target;
        this.notesInput = notesInput;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        EditText notesInput = this.notesInput;
        Object payload = this.payload;
        EditText nameInput = this.nameInput;
        switch (this.mode) {
            case 0:
                String mapPointName = StringsKt.trim(nameInput.getText().toString()).toString();
                // A blank or whitespace-only name gets the default, e.g. input "   " trims to ""
                // and becomes "Harita Noktası".
                String mapName = StringsKt.isBlank(mapPointName) ? "Harita Noktası" : mapPointName;
                String mapId = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(mapId, "toString(...)");
                GeoPoint mapPoint = (GeoPoint) payload;
                // The record's latitude comes from getLatitude and its longitude from getLongitude; keep
                // this pairing.
                double mapLatitude = mapPoint.getLatitude();
                double mapLongitude = mapPoint.getLongitude();
                String mapNotes = StringsKt.trim(notesInput.getText().toString()).toString();
                // The null fifth argument and 48 are passed the same way in all three branches.
                AppSupport.addPoint(mainActivity, new GeoRecord(mapId, mapName, mapLatitude, mapLongitude, null, mapNotes, 48));
                // Overlays are refreshed after addPoint so the new point appears on the map.
                mainActivity.refreshOverlays();
                mainActivity.showToast("Haritadaki konum kaydedildi");
                break;
            case 1:
                String pointName = StringsKt.trim(nameInput.getText().toString()).toString();
                if (StringsKt.isBlank(pointName)) {
                    pointName = "Kayıtlı Nokta";
                }
                String pointId = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(pointId, "toString(...)");
                Location location = (Location) payload;
                // The coordinates are read straight from the Location; other Location data such as
                // accuracy or altitude is not stored.
                AppSupport.addPoint(mainActivity, new GeoRecord(pointId, pointName, location.getLatitude(), location.getLongitude(), null, StringsKt.trim(notesInput.getText().toString()).toString(), 48));
                mainActivity.refreshOverlays();
                mainActivity.showToast("Konum kaydedildi");
                break;
            default:
                // The name, id and notes are all new; they do not come from the target record.
                String targetId = UUID.randomUUID().toString();
                Intrinsics.checkNotNullExpressionValue(targetId, "toString(...)");
                String targetName = StringsKt.trim(nameInput.getText().toString()).toString();
                if (StringsKt.isBlank(targetName)) {
                    targetName = "Kayıtlı Hedef";
                }
                GeoRecord targetRecord = (GeoRecord) payload;
                // Only the coordinates are taken from the target record; its id, name and notes
                // are not copied.
                double targetLatitude = targetRecord.latitude;
                String targetNotes = StringsKt.trim(notesInput.getText().toString()).toString();
                double targetLongitude = targetRecord.longitude;
                AppSupport.addPoint(mainActivity, new GeoRecord(targetId, targetName, targetLatitude, targetLongitude, null, targetNotes, 48));
                mainActivity.refreshOverlays();
                mainActivity.showToast("Hedef konumu kaydedildi");
                break;
        }
    }
}
