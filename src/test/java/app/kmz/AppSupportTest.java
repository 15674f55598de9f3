/*
 * Robolectric tests for AppSupport. They cover KMZ and KML parsing, writing a document and parsing
 * it back, and the stores for points, targets, notes, imported KMZ files and offline maps. They
 * also cover area and text formatting and the licence check. KMZ inputs are built in memory with
 * zip, and the round-trip test feeds writer output straight into the same parser. Each test starts
 * from a fresh application, so store state does not carry over between tests.
 */
package app.kmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.GeoRecord;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGeometry;
import api.KmzGroundOverlay;
import api.OfflineMapRecord;
import api.PhotoNote;
import api.ValidationStateException;

@RunWith(RobolectricTestRunner.class)
public class AppSupportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate entry name and content, so an odd count fails at i + 1. ISO_8859_1 maps
     * each char 0–255 to one byte, which lets binary content pass through a String unchanged. Each
     * putNextEntry closes the previous entry, and closing the stream closes the last one.
     */
    private static byte[] zip(String... nameThenBytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < nameThenBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameThenBytes[i]));
                zip.write(nameThenBytes[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return out.toByteArray();
    }

    /**
     * Coordinates within 1e-6 degrees pass; p must be a GeoPoint.
     */
    private static void near(double lat, double lon, Object p) {
        assertEquals(lat, ((GeoPoint) p).getLatitude(), 1e-6);
        assertEquals(lon, ((GeoPoint) p).getLongitude(), 1e-6);
    }

    @Test
    public void parseKmzReadsGeometriesAndOverlayCorners() throws Exception {
        // The document has one name, three placemarks (point, line and polygon) and three
        // overlays. The overlays are a rotated LatLonBox with a colour, a gx:LatLonQuad, and one
        // whose href names no entry in the archive.
        String kml = "<kml xmlns='http://www.opengis.net/kml/2.2' xmlns:gx='http://www.google.com/kml/ext/2.2'><Document><name>Saha</name>"
                + "<Placemark><name>P</name><Point><coordinates>32.5,39.5,0</coordinates></Point></Placemark>"
                + "<Placemark><name>L</name><LineString><coordinates>32,39 33,40</coordinates></LineString></Placemark>"
                + "<Placemark><name>A</name><Polygon><outerBoundaryIs><LinearRing><coordinates>1,1 2,1 2,2 1,1</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
                + "<GroundOverlay><name>Kutu</name><color>80ffffff</color><Icon><href>files/a.png</href></Icon>"
                + "<LatLonBox><north>0.01</north><south>-0.01</south><east>0.01</east><west>-0.01</west><rotation>90</rotation></LatLonBox></GroundOverlay>"
                + "<GroundOverlay><name>Dortgen</name><Icon><href>files/a.png</href></Icon>"
                + "<gx:LatLonQuad><coordinates>10,20 11,20 11,21 10,21</coordinates></gx:LatLonQuad></GroundOverlay>"
                + "<GroundOverlay><name>Resimsiz</name><Icon><href>yok.png</href></Icon><LatLonBox><north>1</north><south>0</south><east>1</east><west>0</west></LatLonBox></GroundOverlay>"
                + "</Document></kml>";
        String png = "\u0089PNG\r\n";
        // "dosya" is only the fallback name; the KML's own name element wins here.
        KmzDocument doc = AppSupport.parseKmz(new ByteArrayInputStream(zip("doc.kml", kml, "files/a.png", png)), "dosya");
        assertEquals("Saha", doc.name);
        assertEquals(3, doc.geometries.size());
        KmzGeometry point = (KmzGeometry) doc.geometries.get(0);
        assertEquals("Point", point.type);
        // KML writes lon,lat[,alt], so 32.5,39.5 becomes latitude 39.5 and longitude 32.5.
        near(39.5, 32.5, point.points.get(0));
        KmzGeometry line = (KmzGeometry) doc.geometries.get(1);
        assertEquals(Arrays.asList(new GeoPoint(39.0, 32.0), new GeoPoint(40.0, 33.0)), line.points);
        KmzGeometry polygon = (KmzGeometry) doc.geometries.get(2);
        assertEquals("Polygon", polygon.type);
        // Four ring coordinates give three points: the closing one that repeats the first is not
        // kept.
        assertEquals(3, polygon.points.size());
        // Overlay without its image is left out.
        assertEquals(2, doc.groundOverlays.size());
        KmzGroundOverlay box = (KmzGroundOverlay) doc.groundOverlays.get(0);
        assertEquals(png, new String(box.imageBytes, StandardCharsets.ISO_8859_1));
        // KML colours are aabbggrr, so alpha 0x80 = 128 gives transparency 1 - 128/255 ≈ 0.498.
        assertEquals(1f - 128f / 255f, box.transparency, 1e-4);
        // Turned 90° counter-clockwise: the top-left corner lands south-west, and so on.
        near(-0.01, -0.01, box.corners.get(0));
        near(0.01, -0.01, box.corners.get(1));
        near(0.01, 0.01, box.corners.get(2));
        near(-0.01, 0.01, box.corners.get(3));
        KmzGroundOverlay quad = (KmzGroundOverlay) doc.groundOverlays.get(1);
        // With no color element the overlay is fully opaque, so transparency is 0.
        assertEquals(0f, quad.transparency, 0f);
        // Corners come out in reverse of the quad's listing. The last coordinate, 10,21, comes
        // first, giving top-left, top-right, bottom-right, bottom-left here.
        assertEquals(Arrays.asList(new GeoPoint(21.0, 10.0), new GeoPoint(21.0, 11.0), new GeoPoint(20.0, 11.0), new GeoPoint(20.0, 10.0)), quad.corners);

        // Plain KML works too; bad input throws.
        assertEquals("dosya", AppSupport.parseKmz(new ByteArrayInputStream("<kml><Placemark/></kml>".getBytes()), "dosya").name);
        assertThrows(Exception.class, () -> AppSupport.parseKmz(new ByteArrayInputStream("bozuk".getBytes()), "x"));
        // A valid zip with no KML entry is rejected with IllegalArgumentException, unlike the
        // generic failure for garbage above.
        assertThrows(IllegalArgumentException.class, () -> AppSupport.parseKmz(new ByteArrayInputStream(zip("a.txt", "x")), "x"));
    }

    @Test
    public void writtenKmzParsesBack() throws Exception {
        // The rows parse back to GeoPoint(39.1, 32.1) and (39.2, 32.2), so the second and third
        // fields are latitude and longitude.
        List<String> csvTrack = Arrays.asList("1,39.1,32.1,0,5", "2,39.2,32.2,0,5");
        // The name's '<' and the text's '&' must survive XML writing, and the name is checked
        // unchanged after parsing.
        List<GeoRecord> points = Collections.singletonList(new GeoRecord("p1", "Kuyu <1>", 39.3, 32.3, null, "not & not", 0));
        List<GeoPoint> area = Arrays.asList(new GeoPoint(39.0, 32.0), new GeoPoint(39.0, 32.001), new GeoPoint(39.001, 32.001));
        List<GeoPoint> scan = Collections.singletonList(new GeoPoint(39.0005, 32.0008));
        List<PhotoNote> notes = Collections.singletonList(new PhotoNote(39.4, 32.4, 1L, "n1", "Foto", "/x.jpg", ""));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppSupport.writeKmlDocument(out, csvTrack, points, area, scan, notes);
        List<?> g = AppSupport.parseKmz(new ByteArrayInputStream(out.toByteArray()), "x").geometries;
        // One track, one point, the area, the scan and one note give five geometries, read back in
        // that order.
        assertEquals(5, g.size());
        assertEquals(Arrays.asList(new GeoPoint(39.1, 32.1), new GeoPoint(39.2, 32.2)), ((KmzGeometry) g.get(0)).points);
        assertEquals("Kuyu <1>", ((KmzGeometry) g.get(1)).name);
        assertEquals(new GeoPoint(39.3, 32.3), ((KmzGeometry) g.get(1)).points.get(0));
        // This is plain equals on GeoPoint lists, so coordinates must come back from the written
        // text without rounding.
        assertEquals(area, ((KmzGeometry) g.get(2)).points);
        assertEquals(scan, ((KmzGeometry) g.get(3)).points);
        assertEquals("Foto", ((KmzGeometry) g.get(4)).name);

        out.reset();
        AppSupport.writeAreaKmz(out, area, scan);
        KmzDocument doc = AppSupport.parseKmz(new ByteArrayInputStream(out.toByteArray()), "x");
        assertEquals(area, ((KmzGeometry) doc.geometries.get(0)).points);
        assertEquals(scan, ((KmzGeometry) doc.geometries.get(1)).points);
    }

    @Test
    public void storesRoundTrip() {
        assertTrue(AppSupport.areSavedLocationsVisible(ctx));
        GeoRecord a = new GeoRecord(1.5, 2.5, 7L, "a", "A", "point", "n");
        AppSupport.addPoint(ctx, a);
        AppSupport.addPoint(ctx, new GeoRecord(3, 4, 8L, "b", "B", null, ""));
        assertEquals(a, AppSupport.loadPoints(ctx).get(0));
        // A null type stays null after the round trip.
        assertNull(AppSupport.loadPoints(ctx).get(1).type);
        assertTrue(AppSupport.removePoint(ctx, "b"));
        assertFalse(AppSupport.removePoint(ctx, "b"));
        assertEquals(Collections.singletonList(a), AppSupport.loadPoints(ctx));

        AppSupport.saveTarget(ctx, a);
        AppSupport.savePointByKey(ctx, "car", a);
        // saveTarget writes the same entry that loadPointByKey reads under "target". Clearing it
        // with null leaves the "car" entry untouched.
        assertEquals(a, AppSupport.loadPointByKey(ctx, "target"));
        AppSupport.saveTarget(ctx, null);
        assertNull(AppSupport.loadPointByKey(ctx, "target"));
        assertEquals(a, AppSupport.loadPointByKey(ctx, "car"));

        PhotoNote n1 = new PhotoNote(1, 2, 3L, "n1", "T", "/p.jpg", "d");
        PhotoNote n2 = new PhotoNote(1, 2, 3L, "n2", "T2", null, "");
        AppSupport.saveNotes(ctx, Arrays.asList(n1, n2));
        // deleteNote returns the removed note, or null when the id is absent.
        assertEquals(n2, AppSupport.deleteNote(ctx, "n2"));
        assertNull(AppSupport.deleteNote(ctx, "n2"));
        assertEquals(Collections.singletonList(n1), AppSupport.loadNotes(ctx));
        AppSupport.setNoteVisible(ctx, "n1", false);
        assertFalse(AppSupport.isNoteVisible(ctx, "n1"));
        // After resetHiddenNotes with true the hidden note reads visible again; with false it
        // reads hidden.
        AppSupport.resetHiddenNotes(ctx, true);
        assertTrue(AppSupport.isNoteVisible(ctx, "n1"));
        AppSupport.resetHiddenNotes(ctx, false);
        assertFalse(AppSupport.isNoteVisible(ctx, "n1"));

        ImportedKmzRecord k = new ImportedKmzRecord("k", "K", "/k.kmz", true, 9L);
        AppSupport.saveImportedKmz(ctx, Collections.singletonList(k));
        AppSupport.setKmzVisible(ctx, "k", false);
        // Only the visible flag changes; id, name, path and the 9L value are kept.
        assertEquals(new ImportedKmzRecord("k", "K", "/k.kmz", false, 9L), AppSupport.loadImportedKmz(ctx).get(0));

        OfflineMapRecord m = new OfflineMapRecord("m", "Harita", "/m.map", "MAPSFORGE", "REGION", null, 10L, 11L);
        AppSupport.saveOfflineMaps(ctx, Collections.singletonList(m));
        assertEquals(Collections.singletonList(m), AppSupport.loadOfflineMaps(ctx));
        AppSupport.setActiveMapId(ctx, "m");
        assertEquals("m", AppSupport.getActiveMapId(ctx));
        AppSupport.clearActiveMap(ctx);
        assertNull(AppSupport.getActiveMapId(ctx));

        List<GeoPoint> area = Arrays.asList(new GeoPoint(39.0, 32.0), new GeoPoint(39.5, 32.5));
        // An unknown key yields an empty list, not null.
        assertTrue(AppSupport.loadPointList(ctx, "saved_area").isEmpty());
        // Writes toJson output straight into the store file under the same key, so loadPointList
        // must read that file and decode toJson's format.
        ctx.getSharedPreferences("welmetia_store", 0).edit().putString("saved_area", AppSupport.toJson(area)).apply();
        assertEquals(area, AppSupport.loadPointList(ctx, "saved_area"));
    }

    @Test
    public void areaAndFormats() {
        GeoPoint sw = new GeoPoint(39.0, 32.0);
        // Three 100 m moves (east at 90°, north at 0°) outline a roughly 100 m square, so the area
        // is about 10000 m², within 100.
        GeoPoint se = sw.destinationPoint(100, 90);
        GeoPoint ne = se.destinationPoint(100, 0);
        GeoPoint nw = sw.destinationPoint(100, 0);
        assertEquals(10000.0, AppSupport.computeArea(Arrays.asList(sw, se, ne, nw)), 100.0);
        // Two points enclose nothing, so the area is exactly 0.
        assertEquals(0.0, AppSupport.computeArea(Arrays.asList(sw, se)), 0.0);

        // Under 1000 m the value prints as whole metres. From 1000 on it prints as km with two
        // decimals, for example 12345 → "12.35 km".
        assertEquals("999 m", AppSupport.formatDistance(999f));
        assertEquals("1.00 km", AppSupport.formatDistance(1000f));
        assertEquals("12.35 km", AppSupport.formatDistance(12345f));
        // Eight 45° sectors with edges at 22.5° + 45°·k. So 22.4 is still K and 22.5 starts KD,
        // 337.4 is KB and 337.5 wraps to K, and -45 reads like 315.
        String[] expected = {"K", "K", "KD", "D", "GD", "G", "GB", "B", "KB", "K", "KB"};
        float[] degrees = {0f, 22.4f, 22.5f, 90f, 135f, 180f, 225f, 270f, 337.4f, 337.5f, -45f};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals("at " + degrees[i], expected[i], AppSupport.bearingToCompass(degrees[i]));
        }
    }

    @Test
    public void licenceStaysInForce() {
        // The check reports false under the Robolectric application.
        assertFalse(AppSupport.isSignatureValid(ctx));
        // No stored licence: callers treat this as a device reset and ask for the code again.
        assertThrows(ValidationStateException.class, () -> AppSupport.getLicenseToken(ctx, null));
    }
}
