/*
 * Drives MainActivity under Robolectric against a FakeMap to check field work. It covers recording
 * GPS fixes into a CSV file and onto the map as a track, drawing a four-corner area by map taps,
 * and filling that area with a scan grid. It also covers the area menu's save, share and delete.
 * start() replaces the fake field on every launch, so map assertions read what the newest activity
 * drew. drawSquare() and scan() are shared steps that later tests chain: draw first, then scan,
 * then open the menu.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import api.KmzDocument;
import api.KmzGeometry;
import app.kmz.AppSupport;
import standin.FakeMap;

/** Track recording, area drawing, scan grid and area menu. */
@RunWith(RobolectricTestRunner.class)
public class FieldWorkTest {
    /**
     * Map of the most recently started activity; reassigned by every call to start().
     */
    FakeMap fake;

    MainActivity start() {
        return launch(fake = new FakeMap());
    }

    void fix(double lat, double lon, long time) {
        idleFor(5);   // the track listener asks for one fix a second
        Ui.fix(lat, lon, 3f, time);
    }

    @Before public void resetRoots() throws Exception { resetFileProviderRoots(); }

    @Test
    public void tracking_appendsCsvRows_broadcastBuildsTrackOfStepsOverHalfMetre_stopClearsFlag() throws Exception {
        grantLocation();
        MainActivity a = start();
        // The first click starts recording: the flag in "track_store" turns on and
        // current_track_file names a CSV whose parent is filesDir/tracks.
        a.binding.trackButton.performClick();
        SharedPreferences prefs = a.getSharedPreferences("track_store", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("tracking_active", false));
        File csv = new File(prefs.getString("current_track_file", ""));
        assertEquals(new File(a.getFilesDir(), "tracks"), csv.getParentFile());
        long t = System.currentTimeMillis();
        fix(41.0, 29.0, t);
        fix(41.000003, 29.0, t + 5000);   // 0.3 m: a row, but no track step
        fix(41.0001, 29.0, t + 10000);    // 11 m
        // Three fixes give three rows under the header, so 4 lines. The track keeps only steps
        // over half a metre: 0.000003 degrees of latitude is about 0.33 m and is dropped, while
        // 0.0001 degrees is about 11 m and is kept, so trackPoints holds the first and third fix.
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals("timestamp,latitude,longitude,altitude,accuracy", rows.get(0));
        assertEquals(4, rows.size());
        // Latitude and longitude are written with seven decimals, followed by altitude 0.0 and the
        // accuracy of 3.0 that fix() passes.
        assertEquals((t + 10000) + ",41.0001000,29.0000000,0.0,3.0", rows.get(3));
        assertEquals(2, a.trackPoints.size());
        assertEquals(41.0001, a.trackPoints.get(1).getLatitude(), 1e-9);
        // At least one polyline on the fake map must hold exactly the two kept track points.
        boolean drawn = false;
        for (FakeMap.Rec line : fake.polylines()) {
            drawn |= ((PolylineOptions) line.opt()).getPoints().size() == 2;
        }
        assertTrue(drawn);

        // The second click stops recording; a later fix must add no row, so the file stays at 4
        // lines.
        a.binding.trackButton.performClick();
        assertFalse(prefs.getBoolean("tracking_active", true));
        fix(41.001, 29.0, t + 15000);
        assertEquals(4, Files.readAllLines(csv.toPath()).size());
    }

    // A square of about 50 x 50 m drawn with four taps on the map.
    MainActivity drawSquare() {
        MainActivity a = start();
        // The button toggles drawing mode; while it is on, its label changes and map clicks add
        // corners.
        a.binding.drawAreaButton.performClick();
        assertTrue(a.areaDrawing);
        assertEquals("Alan Çizimini Bitir", a.binding.drawAreaButton.getText().toString());
        // 0.0006 degrees of longitude at latitude 41 is about 0.0006 × 84,000 ≈ 50 m, and 0.00045
        // degrees of latitude is about 0.00045 × 111,000 ≈ 50 m.
        for (double[] p : new double[][]{{41.0, 29.0}, {41.0, 29.0006}, {41.00045, 29.0006}, {41.00045, 29.0}}) {
            fake.clickMap(new LatLng(p[0], p[1]));
        }
        // Clicking again ends drawing and keeps the four tapped corners in order.
        a.binding.drawAreaButton.performClick();
        assertFalse(a.areaDrawing);
        assertEquals(4, a.areaPoints.size());
        return a;
    }

    /**
     * Opens the scan dialog, types the spacing into its first text field and confirms; a refused
     * spacing leaves scanPoints empty.
     */
    void scan(MainActivity a, String spacing) {
        a.startAreaScan();
        views(EditText.class).get(0).setText(spacing);
        ok();
    }

    @Test
    public void square_gridPointsInsideOnly_spacingUnderFifthOfMetreOrTextRefused() {
        MainActivity a = drawSquare();
        boolean closed = false;
        for (FakeMap.Rec line : fake.polylines()) {
            List<LatLng> points = ((PolylineOptions) line.opt()).getPoints();
            // The outline is drawn closed: four corners plus the first corner repeated, five
            // points in all.
            closed |= points.size() == 5 && points.get(0).equals(points.get(4));
        }
        assertTrue(closed);
        // A comma decimal of 0.1, which is below the 0.2 m minimum, and plain text both give the
        // same toast and no grid.
        for (String bad : new String[]{"0,1", "on metre"}) {
            scan(a, bad);
            assertEquals("Aralık en az 0,2 metre olmalı", ShadowToast.getTextOfLatestToast());
            assertTrue(a.scanPoints.isEmpty());
        }
        scan(a, "10");
        // Sides of about 50 m at 10 m spacing give 5 or 6 points per side, so 25 to 36 inside the
        // square; the bound of 42 leaves slack. Every point must also lie within the corners'
        // latitude and longitude range.
        assertTrue(a.scanPoints.size() >= 25 && a.scanPoints.size() <= 42);
        for (GeoPoint p : a.scanPoints) {
            assertTrue(p.getLatitude() >= 41.0 && p.getLatitude() <= 41.00045);
            assertTrue(p.getLongitude() >= 29.0 && p.getLongitude() <= 29.0006);
        }
        // Each grid point is drawn as one circle.
        assertEquals(a.scanPoints.size(), fake.circles().size());
    }

    @Test
    public void areaMenu_saveRestoresAtStart_shareKmzHoldsPolygon_deleteClearsFieldAndPrefs() throws Exception {
        MainActivity a = drawSquare();
        scan(a, "10");
        // Menu entry 0 saves the area and grid; a freshly started activity must load the same
        // corners and the same grid size.
        a.showAreaMenu();
        pick(0);
        MainActivity again = start();
        assertEquals(a.areaPoints, again.areaPoints);
        assertEquals(a.scanPoints.size(), again.scanPoints.size());

        // Entry 1 shares through a chooser whose inner intent carries two things: a text giving
        // the area in square metres to two decimals, and a KMZ stream whose first geometry is a
        // Polygon with the same corners.
        a.showAreaMenu();
        pick(1);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(".*Çizili alan: \\d+\\.\\d\\d m²"));
        KmzDocument doc = AppSupport.parseKmz(a.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)), "alan.kmz");
        KmzGeometry polygon = (KmzGeometry) doc.geometries.get(0);
        assertEquals("Polygon", polygon.type);
        assertEquals(a.areaPoints, polygon.points);

        // Entry 2 deletes after confirmation, clearing both lists in memory and both keys in
        // "welmetia_store".
        a.showAreaMenu();
        pick(2);
        ok();
        assertTrue(a.areaPoints.isEmpty() && a.scanPoints.isEmpty());
        SharedPreferences store = a.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE);
        assertFalse(store.contains("saved_area") || store.contains("saved_scan_points"));
    }
}
