package api;

import android.content.DialogInterface;
import android.widget.EditText;

import app.kmz.AppSupport;
import app.parse.NumericStringsKt;

import com.google.android.gms.maps.model.LatLng;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.osmdroid.util.GeoPoint;

/**
 * Dispatches on action. 0 deletes an offline map, with first a MainActivity and second an
 * OfflineMapRecord. 1 builds a scan grid from a spacing field, with first a MainActivity and
 * second an EditText. Any other value centers a SurferDatActivity on an item picked from a
 * PointList held in first.
 */
public final class MapActionListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;

    public MapActionListener2(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    /**
     * Always sets action 1, so this constructor serves only the scan-grid branch.
     */
    public MapActionListener2(EditText editText, MainActivity mainActivity) {
        this.action = 1;
        this.second = editText;
        this.first = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                String recordId = ((OfflineMapRecord) this.second).recordId;
                // Taken before the list is saved and clearActiveMap runs, since the later check
                // would then be false; it decides whether resetActiveMap is called after the file
                // is deleted.
                boolean wasActive = Intrinsics.areEqual(AppSupport.getActiveMapId(mainActivity), recordId);
                List offlineMaps = AppSupport.loadOfflineMaps(mainActivity);
                Object match = null;
                Iterator iter = offlineMaps.iterator();
                while (iter.hasNext()) {
                    Object next = iter.next();
                    if (((OfflineMapRecord) next).recordId.equals(recordId)) {
                        match = next;
                        break;
                    }
                }
                OfflineMapRecord found = (OfflineMapRecord) match;
                // When no record has this id, nothing is saved, deleted or announced.
                if (found != null) {
                    ArrayList remaining = new ArrayList();
                    for (Object next2 : offlineMaps) {
                        if (!((OfflineMapRecord) next2).recordId.equals(recordId)) {
                            remaining.add(next2);
                        }
                    }
                    AppSupport.saveOfflineMaps(mainActivity, (List) remaining);
                    if (Intrinsics.areEqual(AppSupport.getActiveMapId(mainActivity), recordId)) {
                        AppSupport.clearActiveMap(mainActivity);
                    }
                }
                if (found != null) {
                    try {
                        // Deletion failures are ignored; by now the saved list no longer holds the
                        // record, so a leftover file is simply orphaned.
                        new File(found.filePath).delete();
                    } catch (Throwable unused) {
                    }
                    if (wasActive) {
                        mainActivity.resetActiveMap();
                    }
                    mainActivity.showToast("Çevrimdışı harita silindi");
                }
                return;
            case 1:
                // Commas become dots so "0,5" parses as 0.5; text that is not a number yields
                // null.
                Double spacing = NumericStringsKt.toDoubleOrNull(StringsKt.replace(((EditText) this.second).getText().toString(), ',', '.', false));
                MainActivity mainActivity2 = (MainActivity) this.first;
                // Rejects empty or non-numeric input and any spacing below 0.2 m; nothing else
                // changes in that case.
                if (spacing == null || ((Double) spacing).doubleValue() < 0.2d) {
                    mainActivity2.showToast("Aralık en az 0,2 metre olmalı");
                    return;
                }
                ArrayList<GeoPoint> points = mainActivity2.areaPoints;
                double spacingMeters = ((Double) spacing).doubleValue();
                Intrinsics.checkNotNullParameter(points, "points");
                Object generated = EmptyList.INSTANCE;
                // With fewer than three vertices there is no polygon, so areaState becomes the
                // empty list and the save and refresh below still run.
                if (points.size() >= 3 && !(spacingMeters <= 0.0)) {
                    // Roughly 111320 m per degree of latitude; a 1 m spacing gives about
                    // 0.00000898 degrees.
                    double latStep = spacingMeters / 111320.0;
                    Iterator<GeoPoint> it = points.iterator();
                    if (!it.hasNext()) throw new NoSuchElementException();
                    double minLat = it.next().getLatitude();
                    while (it.hasNext()) {
                        minLat = Math.min(minLat, it.next().getLatitude());
                    }
                    Iterator<GeoPoint> it2 = points.iterator();
                    if (!it2.hasNext()) throw new NoSuchElementException();
                    double maxLat = it2.next().getLatitude();
                    while (it2.hasNext()) {
                        maxLat = Math.max(maxLat, it2.next().getLatitude());
                    }
                    Iterator<GeoPoint> it3 = points.iterator();
                    if (!it3.hasNext()) throw new NoSuchElementException();
                    double minLng = it3.next().getLongitude();
                    while (it3.hasNext()) {
                        minLng = Math.min(minLng, it3.next().getLongitude());
                    }
                    Iterator<GeoPoint> it4 = points.iterator();
                    if (!it4.hasNext()) throw new NoSuchElementException();
                    double maxLng = it4.next().getLongitude();
                    while (it4.hasNext()) {
                        maxLng = Math.max(maxLng, it4.next().getLongitude());
                    }
                    int rowIndex2 = 0;
                    ArrayList insidePoints = new ArrayList();
                    // minLat doubles as the row cursor and grows by latStep each row. Both loops
                    // stop at 20000 points, so a tiny spacing over a large area yields a truncated
                    // grid.
                    while (minLat <= maxLat && insidePoints.size() < 20000) {
                        int rowIndex = rowIndex2;
                        // A degree of longitude shrinks with cos(latitude), so the step widens to
                        // keep spacing in metres. At 60° cos is 0.5, and 1 m gives about
                        // 0.00001797°. The 0.15 floor caps the widening near the poles.
                        double lngStep = spacingMeters / (Math.max(0.15, Math.cos((minLat * 3.141592653589793) / 180)) * 111320.0);
                        // Every other row is shifted by half a step
                        double lng = (minLng + (rowIndex % 2 == 0 ? 0.0 : lngStep / 2.0));
                        while (lng <= maxLng && insidePoints.size() < 20000) {
                            GeoPoint geoPoint = new GeoPoint(minLat, lng);
                            // Ray casting point-in-polygon test
                            boolean inside = false;
                            // j starts at the last vertex so the first edge tested closes the ring
                            // from last to first.
                            int j = mainActivity2.areaPoints.size() - 1;
                            int size = mainActivity2.areaPoints.size();
                            for (int i = 0; i < size; i++) {
                                double xi = mainActivity2.areaPoints.get(i).getLongitude();
                                double yi = mainActivity2.areaPoints.get(i).getLatitude();
                                double xj = mainActivity2.areaPoints.get(j).getLongitude();
                                double yj = mainActivity2.areaPoints.get(j).getLatitude();
                                // Only edges straddling the point's latitude count; one endpoint
                                // compares strictly and the other not, so a vertex at that
                                // latitude is counted once.
                                if ((yi > geoPoint.getLatitude()) != (yj > geoPoint.getLatitude())) {
                                    double pointLng = geoPoint.getLongitude();
                                    double pointLat = geoPoint.getLatitude();
                                    double dx = xj - xi;
                                    double dy = pointLat - yi;
                                    double edgeDy = yj - yi;
                                    if (edgeDy == 0.0) {
                                        edgeDy = 1e-12;
                                    }
                                    // Toggles when the edge crosses the point's latitude east of
                                    // the point; an odd number of crossings means inside.
                                    if (pointLng < (dx * dy) / edgeDy + xi) {
                                        inside = !inside;
                                    }
                                }
                                j = i;
                            }
                            if (inside) {
                                insidePoints.add(geoPoint);
                            }
                            lng += lngStep;
                        }
                        rowIndex2 = rowIndex + 1;
                        minLat += latStep;
                    }
                    generated = insidePoints;
                }
                mainActivity2.scanPoints = (List) generated;
                // The grid is written to preferences only when a saved area already exists;
                // otherwise it lives only in memory.
                if (!AppSupport.loadPointList(mainActivity2, "saved_area").isEmpty()) {
                    ArrayList<GeoPoint> area = mainActivity2.areaPoints;
                    Object scanPoints = mainActivity2.scanPoints;
                    Intrinsics.checkNotNullParameter(area, "area");
                    Intrinsics.checkNotNullParameter(scanPoints, "scanPoints");
                    mainActivity2.getSharedPreferences("welmetia_store", 0).edit()
                        .putString("saved_area", AppSupport.toJson(area))
                        .putString("saved_scan_points", AppSupport.toJson((List) scanPoints)).apply();
                }
                mainActivity2.refreshOverlays();
                mainActivity2.showToast(((List) mainActivity2.scanPoints).size() + " tarama noktası oluşturuldu");
                return;
            default:
                // which is the tapped item index and must match the order of this PointList.
                GeoRecord point = (GeoRecord) ((List) this.first).get(which);
                LatLng latLng = new LatLng(point.latitude, point.longitude);
                ((SurferDatActivity) this.second).setCenter(latLng, "Kayıtlı konum: " + point.name, true);
                return;
        }
    }
}
