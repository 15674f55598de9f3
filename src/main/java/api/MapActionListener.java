/*
 * Handles button and item clicks from the dialogs opened on a tapped map point, acting on
 * MainActivity with the point captured at construction. A menu click either acts at once, such as
 * setting the point as the navigation target or saving it with a default label, or opens a second
 * dialog. The car-point choice leads to a confirmation whose Save button is another instance of
 * this listener, so the car record is written only on that second click. Named saves are handed on
 * to SaveLocationClickListener together with the input fields built here.
 */
package api;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.welmetia.arazinavigasyon.MainActivity;
import app.kmz.AppSupport;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.util.GeoPoint;

/**
 * action 0 is the confirmed car-point save. Any other value is the map-point menu, where which is the
 * tapped item index.
 */
public final class MapActionListener implements DialogInterface.OnClickListener {

    public final int action;

    public final MainActivity activity;

    public final GeoPoint mapPoint;

    public MapActionListener(MainActivity mainActivity, GeoPoint mapPoint, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.mapPoint = mapPoint;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        GeoPoint mapPoint = this.mapPoint;
        // Only 0 has its own branch; every other action value, negative ones included, runs the
        // menu branch.
        switch (this.action) {
            case 0:
                // The fixed key "car" is both the record id and the save key. Latitude is passed first
                // here and in every other call in this listener, and that order must stay
                // consistent.
                GeoRecord carRecord = new GeoRecord("car", "Araç", mapPoint.getLatitude(), mapPoint.getLongitude(), "car", null, 96);
                // Both the in-memory carPoint and the stored copy under "car" receive this same
                // record before the overlays are refreshed.
                mainActivity.carPoint = carRecord;
                AppSupport.savePointByKey(mainActivity, "car", carRecord);
                mainActivity.refreshOverlays();
                mainActivity.showToast("Araç noktası haritadan kaydedildi");
                break;
            default:
                // Menu indexes: 0 target, 1 quick save, 2 named save dialog, 3 photo note, 4 car
                // point confirmation, 5 scan center; any other index does nothing.
                if (which == 0) {
                    // A fresh random UUID is the target id on each pick, unlike the fixed key used
                    // for the car point.
                    String targetId = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(targetId, "toString(...)");
                    mainActivity.setTarget(new GeoRecord(targetId, "Haritadan Seçilen Hedef", mapPoint.getLatitude(), mapPoint.getLongitude(), "target", null, 96));
                    mainActivity.zoomToTarget(mapPoint);
                } else if (which != 1) {
                    if (which != 2) {
                        if (which != 3) {
                            if (which != 4) {
                                if (which == 5) {
                                    mainActivity.openSurferCenter(mapPoint.getLatitude(), mapPoint.getLongitude(), "Haritadan Seçilen Tarama Merkezi");
                                }
                            } else {
                                mainActivity.getClass();
                                MaterialAlertDialogBuilder carBuilder = new MaterialAlertDialogBuilder(mainActivity);
                                carBuilder.setTitle("Araç Noktası Olarak Kaydet");
                                // Locale.US keeps '.' as the decimal separator on any device
                                // locale, and %.6f rounds to six places, so 41.0082376 shows as
                                // 41.008238.
                                carBuilder.setMessage(String.format(Locale.US, "Araç konumu %.6f, %.6f olarak kaydedilsin mi?", Arrays.copyOf(new Object[]{Double.valueOf(mapPoint.getLatitude()), Double.valueOf(mapPoint.getLongitude())}, 2)));
                                // Save wires a new listener with action 0, so nothing is written
                                // until the user confirms; Cancel has no listener and only closes
                                // the dialog.
                                carBuilder.setPositiveButton("Kaydet", new MapActionListener(mainActivity, mapPoint, 0));
                                carBuilder.setNegativeButton("İptal", null);
                                carBuilder.show();
                            }
                        } else {
                            mainActivity.showPhotoNoteDialog(mapPoint.getLatitude(), mapPoint.getLongitude(), "Haritadan Fotoğraflı Not");
                        }
                    } else {
                        mainActivity.getClass();
                        EditText nameInput = new EditText(mainActivity);
                        nameInput.setHint("Nokta adı");
                        // The default name is one past loadPoints(...).size(); with 3, it reads
                        // "Harita Noktası 4".
                        nameInput.setText("Harita Noktası " + (AppSupport.loadPoints(mainActivity).size() + 1));
                        EditText noteInput = new EditText(mainActivity);
                        noteInput.setHint("Konum notu (isteğe bağlı)");
                        noteInput.setMinLines(2);
                        noteInput.setMaxLines(4);
                        noteInput.setInputType(131073);
                        MaterialAlertDialogBuilder saveBuilder = new MaterialAlertDialogBuilder(mainActivity);
                        saveBuilder.setTitle("Haritadaki Konumu Kaydet");
                        // The message shows the coordinates in the same six-decimal US format as
                        // the car prompt.
                        saveBuilder.setMessage(String.format(Locale.US, "%.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(mapPoint.getLatitude()), Double.valueOf(mapPoint.getLongitude())}, 2)));
                        saveBuilder.setView(mainActivity.createColumn(nameInput, noteInput));
                        // The save itself is left to SaveLocationClickListener, which receives
                        // both input views and the point.
                        saveBuilder.setPositiveButton("Kaydet", new SaveLocationClickListener(nameInput, mainActivity, mapPoint, noteInput, 0));
                        saveBuilder.setNegativeButton("İptal", null);
                        saveBuilder.show();
                    }
                } else {
                    String pointId = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(pointId, "toString(...)");
                    System.currentTimeMillis();
                    mainActivity.getClass();
                    // Item 1 saves at once with a fixed label and an empty note, without any
                    // dialog.
                    mainActivity.addMapPoint("Haritadan Seçilen Konum: Haritadan Seçilen Konum", "", mapPoint.getLatitude(), mapPoint.getLongitude());
                }
                break;
        }
    }
}
