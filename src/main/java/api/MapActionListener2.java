/*
 * Handles three dialog confirmations, chosen by action: deleting an offline map (0), generating a
 * scan grid inside the drawn area from a typed spacing (1), and centering the survey map on a
 * saved location picked from a list (any other value). For action 1, the grid is built from the
 * activity's areaPoints and stored in scanPoints. It is then persisted only when a saved area
 * exists, and drawn.
 */
package api;

import android.content.Context;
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
     * Constructor for the spacing dialog: it fixes action 1, with second as the EditText and first
     * as the activity, matching the casts in case 1.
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
                // Whether this map was active is captured before the list is rewritten, because
                // clearActiveMap below changes what getActiveMapId reports.
                boolean wasActive = Intrinsics.areEqual(AppSupport.getActiveMapId(mainActivity), recordId);
                List offlineMaps = AppSupport.loadOfflineMaps(mainActivity);
                Object match = null;
                Iterator iter = offlineMaps.iterator();
                while (iter.hasNext()) {
                    Object candidate = iter.next();
                    if (((OfflineMapRecord) candidate).recordId.equals(recordId)) {
                        match = candidate;
                        break;
                    }
                }
                OfflineMapRecord found = (OfflineMapRecord) match;
                if (found != null) {
                    // Every record with the id is dropped, so duplicates of one id go together. An
                    // id that is absent leaves storage and the file untouched and shows no toast.
                    ArrayList remaining = new ArrayList();
                    for (Object record : offlineMaps) {
                        if (!((OfflineMapRecord) record).recordId.equals(recordId)) {
                            remaining.add(record);
                        }
                    }
                    AppSupport.saveOfflineMaps(mainActivity, remaining);
                    if (Intrinsics.areEqual(AppSupport.getActiveMapId(mainActivity), recordId)) {
                        AppSupport.clearActiveMap(mainActivity);
                    }
                }
                // The file and the displayed map are handled only after storage is updated.
                // resetActiveMap relies on the earlier flag, so it still runs although the stored
                // active id was already cleared.
                if (found != null) {
                    try {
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
                Double spacing = NumericStringsKt.toDoubleOrNull(StringsKt.replace(((EditText) this.second).getText().toString(), ',', '.', false));
                MainActivity activity = (MainActivity) this.first;
                // Unparsable text or a spacing below 0.2 m is rejected before any grid work; 0,5
                // parses as 0.5 and passes.
                if (spacing == null || spacing.doubleValue() < 0.2d) {
                    activity.showToast("Aralık en az 0,2 metre olmalı");
                    return;
                }
                ArrayList<GeoPoint> points = activity.areaPoints;
                double spacingMeters = spacing.doubleValue();
                Intrinsics.checkNotNullParameter(points, "points");
                Object generated = EmptyList.INSTANCE;
                // With fewer than three vertices the result stays the empty list, which still
                // replaces scanPoints.
                if (points.size() >= 3 && !(spacingMeters <= 0.0)) {
                    // One degree of latitude is about 111320 m, so a 1 m spacing gives a row step
                    // of about 0.00000898 degrees.
                    double latStep = spacingMeters / 111320.0;
                    // The four scans find the polygon's bounding box. The grid then walks rows
                    // upward by advancing minLat itself, which serves as the current row latitude.
                    Iterator<GeoPoint> minLatIt = points.iterator();
                    if (!minLatIt.hasNext()) throw new NoSuchElementException();
                    double minLat = minLatIt.next().getLatitude();
                    while (minLatIt.hasNext()) {
                        minLat = Math.min(minLat, minLatIt.next().getLatitude());
                    }
                    Iterator<GeoPoint> maxLatIt = points.iterator();
                    if (!maxLatIt.hasNext()) throw new NoSuchElementException();
                    double maxLat = maxLatIt.next().getLatitude();
                    while (maxLatIt.hasNext()) {
                        maxLat = Math.max(maxLat, maxLatIt.next().getLatitude());
                    }
                    Iterator<GeoPoint> minLngIt = points.iterator();
                    if (!minLngIt.hasNext()) throw new NoSuchElementException();
                    double minLng = minLngIt.next().getLongitude();
                    while (minLngIt.hasNext()) {
                        minLng = Math.min(minLng, minLngIt.next().getLongitude());
                    }
                    Iterator<GeoPoint> maxLngIt = points.iterator();
                    if (!maxLngIt.hasNext()) throw new NoSuchElementException();
                    double maxLng = maxLngIt.next().getLongitude();
                    while (maxLngIt.hasNext()) {
                        maxLng = Math.max(maxLng, maxLngIt.next().getLongitude());
                    }
                    int rowCount = 0;
                    ArrayList insidePoints = new ArrayList();
                    // Rows stop at the top of the box or once 20000 points are collected, which
                    // caps the work for tiny spacings over large areas.
                    while (minLat <= maxLat && insidePoints.size() < 20000) {
                        int rowIndex = rowCount;
                        // A degree of longitude shrinks with cos(latitude), so the step widens
                        // away from the equator. At 60 degrees cos is 0.5, and 1 m becomes about
                        // 0.0000180 degrees. Clamping cos at 0.15 limits the widening to about 6.7
                        // times near the poles.
                        double lngStep = spacingMeters / (Math.max(0.15, Math.cos((minLat * Math.PI) / 180)) * 111320.0);
                        // Every other row is shifted by half a step
                        double lng = (minLng + (rowIndex % 2 == 0 ? 0.0 : lngStep / 2.0));
                        while (lng <= maxLng && insidePoints.size() < 20000) {
                            GeoPoint gridPoint = new GeoPoint(minLat, lng);
                            // Ray casting point-in-polygon test
                            boolean inside = false;
                            // j starts at the last vertex, so the first edge tested runs from the
                            // last point back to the first and closes the polygon.
                            int j = activity.areaPoints.size() - 1;
                            int size = activity.areaPoints.size();
                            for (int i = 0; i < size; i++) {
                                double xi = activity.areaPoints.get(i).getLongitude();
                                double yi = activity.areaPoints.get(i).getLatitude();
                                double xj = activity.areaPoints.get(j).getLongitude();
                                double yj = activity.areaPoints.get(j).getLatitude();
                                // Only edges that straddle the row's latitude can cross a
                                // horizontal ray. The crossing longitude is interpolated along the
                                // edge, and the flag flips when the grid point lies west of it.
                                if ((yi > gridPoint.getLatitude()) != (yj > gridPoint.getLatitude())) {
                                    double pointLng = gridPoint.getLongitude();
                                    double pointLat = gridPoint.getLatitude();
                                    double dx = xj - xi;
                                    double dy = pointLat - yi;
                                    double edgeDy = yj - yi;
                                    if (edgeDy == 0.0) {
                                        edgeDy = 1e-12;
                                    }
                                    if (pointLng < (dx * dy) / edgeDy + xi) {
                                        inside = !inside;
                                    }
                                }
                                j = i;
                            }
                            if (inside) {
                                insidePoints.add(gridPoint);
                            }
                            lng += lngStep;
                        }
                        // rowCount matters only for its parity, which drives the half-step offset
                        // on odd rows.
                        rowCount = rowIndex + 1;
                        minLat += latStep;
                    }
                    generated = insidePoints;
                }
                // The new result always replaces any earlier grid, even when it is empty.
                activity.scanPoints = (List) generated;
                // The area and grid are written to storage only if a saved area already exists
                // there. Otherwise the new grid lives only in memory.
                if (!AppSupport.loadPointList(activity, "saved_area").isEmpty()) {
                    ArrayList<GeoPoint> area = activity.areaPoints;
                    Object scanPoints = activity.scanPoints;
                    Intrinsics.checkNotNullParameter(area, "area");
                    Intrinsics.checkNotNullParameter(scanPoints, "scanPoints");
                    activity.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE).edit()
                        .putString("saved_area", AppSupport.toJson(area))
                        .putString("saved_scan_points", AppSupport.toJson((List) scanPoints)).apply();
                }
                activity.refreshOverlays();
                activity.showToast(activity.scanPoints.size() + " tarama noktası oluşturuldu");
                return;
            default:
                // For the default action, first is the list behind the dialog items, so which
                // indexes straight into it. The center is set with a label built from the point's
                // name.
                GeoRecord point = (GeoRecord) ((List) this.first).get(which);
                LatLng latLng = new LatLng(point.latitude, point.longitude);
                ((SurferDatActivity) this.second).setCenter(latLng, "Kayıtlı konum: " + point.name, true);
                return;
        }
    }
}
