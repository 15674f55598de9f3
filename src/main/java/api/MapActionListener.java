package api;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welmetia.arazinavigasyon.MainActivity;
import app.kmz.AppSupport;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * action 0 is the confirmed car-point save. Any other value is the map-point menu, where i is the
 * tapped item index.
 */
public final class MapActionListener implements DialogInterface.OnClickListener {

    public final int action;

    public final MainActivity activity;

    public final A1.f target;

    public MapActionListener(MainActivity mainActivity, A1.f geoPoint, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.target = geoPoint;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        A1.f geoPoint = this.target;
        switch (this.action) {
            case 0:
                int i2 = MainActivity.DEFAULT_FLAGS;
                // The fixed key "car" is both the record id and the save key. g is passed before f
                // here and in every other call in this listener, and that order must stay
                // consistent.
                GeoRecord geoRecord = new GeoRecord("car", "Araç", geoPoint.g, geoPoint.f, "car", null, 96);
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
                    U0.f.d(uuid, "toString(...)");
                    mainActivity.setTargetRecord(new GeoRecord(uuid, "Haritadan Seçilen Hedef", geoPoint.g, geoPoint.f, "target", null, 96));
                    mainActivity.zoomToTarget(geoPoint);
                } else if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            if (i != 4) {
                                if (i == 5) {
                                    mainActivity.openSurferCenter(geoPoint.g, geoPoint.f, "Haritadan Seçilen Tarama Merkezi");
                                }
                            } else {
                                mainActivity.getClass();
                                t0.b_2 builder = new t0.b_2(mainActivity);
                                e.b_2 params = (e.b_2) builder.b;
                                params.d = "Araç Noktası Olarak Kaydet";
                                // Locale.US keeps a dot as the decimal separator on every device
                                // locale; 41.5 prints as "41.500000". Copying to length 2 keeps
                                // the same two arguments.
                                params.f = String.format(Locale.US, "Araç konumu %.6f, %.6f olarak kaydedilsin mi?", Arrays.copyOf(new Object[]{Double.valueOf(geoPoint.g), Double.valueOf(geoPoint.f)}, 2));
                                // Confirming re-enters this class with action 0. Cancelling has no
                                // listener and only closes the dialog.
                                builder.f("Kaydet", new MapActionListener(mainActivity, geoPoint, 0));
                                builder.d("İptal", null);
                                builder.b();
                            }
                        } else {
                            mainActivity.showPhotoNoteDialog(geoPoint.g, geoPoint.f, "Haritadan Fotoğraflı Not");
                        }
                    } else {
                        mainActivity.getClass();
                        EditText text = new EditText(mainActivity);
                        text.setHint("Nokta adı");
                        // The default name is one past loadPoints(...).a(); with 3, it reads
                        // "Harita Noktası 4".
                        text.setText("Harita Noktası " + (AppSupport.loadPoints(mainActivity).a() + 1));
                        EditText text2 = new EditText(mainActivity);
                        text2.setHint("Konum notu (isteğe bağlı)");
                        text2.setMinLines(2);
                        text2.setMaxLines(4);
                        // 131073 is InputType TEXT (1) plus MULTI_LINE (131072), so the note
                        // accepts line breaks.
                        text2.setInputType(131073);
                        t0.b_2 builder2 = new t0.b_2(mainActivity);
                        e.b_2 params2 = (e.b_2) builder2.b;
                        params2.d = "Haritadaki Konumu Kaydet";
                        params2.f = String.format(Locale.US, "%.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(geoPoint.g), Double.valueOf(geoPoint.f)}, 2));
                        params2.r = mainActivity.createColumn(text, text2);
                        // Both fields are handed over so their text can be read when Kaydet is
                        // pressed.
                        builder2.f("Kaydet", new SaveLocationClickListener(text, mainActivity, geoPoint, text2, 0));
                        builder2.d("İptal", null);
                        builder2.b();
                    }
                } else {
                    String uuid2 = UUID.randomUUID().toString();
                    U0.f.d(uuid2, "toString(...)");
                    System.currentTimeMillis();
                    mainActivity.getClass();
                    mainActivity.addMapPoint("Haritadan Seçilen Konum: Haritadan Seçilen Konum", "", geoPoint.g, geoPoint.f);
                }
                break;
        }
    }
}
