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
 * action 0 is the confirmed car-point save. Any other value is the map-point menu, where i is the
 * tapped item index.
 */
public final class MapActionListener implements DialogInterface.OnClickListener {

    public final int action;

    public final MainActivity activity;

    public final GeoPoint target;

    public MapActionListener(MainActivity mainActivity, GeoPoint geoPoint, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.target = geoPoint;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        GeoPoint geoPoint = this.target;
        switch (this.action) {
            case 0:
                int i2 = MainActivity.DEFAULT_FLAGS;
                // The fixed key "car" is both the record id and the save key. g is passed before f
                // here and in every other call in this listener, and that order must stay
                // consistent.
                GeoRecord geoRecord = new GeoRecord("car", "Araç", geoPoint.getLatitude(), geoPoint.getLongitude(), "car", null, 96);
                mainActivity.carPoint = geoRecord;
                AppSupport.savePointByKey(mainActivity, "car", geoRecord);
                mainActivity.refreshOverlays();
                mainActivity.showToast("Araç noktası haritadan kaydedildi");
                break;
            default:
                int i3 = MainActivity.DEFAULT_FLAGS;
                if (i == 0) {
                    // A fresh random id makes each target picked from the map a distinct record.
                    String uuid = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
                    mainActivity.setTarget(new GeoRecord(uuid, "Haritadan Seçilen Hedef", geoPoint.getLatitude(), geoPoint.getLongitude(), "target", null, 96));
                    mainActivity.zoomToTarget(geoPoint);
                } else if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    mainActivity.openSurferCenter(geoPoint.getLatitude(), geoPoint.getLongitude(), "Haritadan Seçilen Tarama Merkezi");
                                }
                            } else {
                                mainActivity.getClass();
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                                MaterialAlertDialogBuilder params = builder;
                                params.setTitle("Araç Noktası Olarak Kaydet");
                                // Locale.US keeps a dot as the decimal separator on every device
                                // locale; 41.5 prints as "41.500000". Copying to length 2 keeps
                                // the same two arguments.
                                params.setMessage(String.format(Locale.US, "Araç konumu %.6f, %.6f olarak kaydedilsin mi?", Arrays.copyOf(new Object[]{Double.valueOf(geoPoint.getLatitude()), Double.valueOf(geoPoint.getLongitude())}, 2)));
                                // Confirming re-enters this class with action 0. Cancelling has no
                                // listener and only closes the dialog.
                                builder.setPositiveButton("Kaydet", new MapActionListener(mainActivity, geoPoint, 0));
                                builder.setNegativeButton("İptal", null);
                                builder.show();
                            }
                        } else {
                            mainActivity.showPhotoNoteDialog(geoPoint.getLatitude(), geoPoint.getLongitude(), "Haritadan Fotoğraflı Not");
                        }
                    } else {
                        mainActivity.getClass();
                        EditText text = new EditText(mainActivity);
                        text.setHint("Nokta adı");
                        // The default name is one past loadPoints(...).a(); with 3, it reads
                        // "Harita Noktası 4".
                        text.setText("Harita Noktası " + (AppSupport.loadPoints(mainActivity).size() + 1));
                        EditText text2 = new EditText(mainActivity);
                        text2.setHint("Konum notu (isteğe bağlı)");
                        text2.setMinLines(2);
                        text2.setMaxLines(4);
                        // 131073 is InputType TEXT (1) plus MULTI_LINE (131072), so the note
                        // accepts line breaks.
                        text2.setInputType(131073);
                        MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(mainActivity);
                        MaterialAlertDialogBuilder params2 = builder2;
                        params2.setTitle("Haritadaki Konumu Kaydet");
                        params2.setMessage(String.format(Locale.US, "%.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(geoPoint.getLatitude()), Double.valueOf(geoPoint.getLongitude())}, 2)));
                        params2.setView(mainActivity.createColumn(text, text2));
                        // Both fields are handed over so their text can be read when Kaydet is
                        // pressed.
                        builder2.setPositiveButton("Kaydet", new SaveLocationClickListener(text, mainActivity, geoPoint, text2, 0));
                        builder2.setNegativeButton("İptal", null);
                        builder2.show();
                    }
                } else {
                    String uuid2 = UUID.randomUUID().toString();
                    Intrinsics.checkNotNullExpressionValue(uuid2, "toString(...)");
                    System.currentTimeMillis();
                    mainActivity.getClass();
                    mainActivity.addMapPoint("Haritadan Seçilen Konum: Haritadan Seçilen Konum", "", geoPoint.getLatitude(), geoPoint.getLongitude());
                }
                break;
        }
    }
}
