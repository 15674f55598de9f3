/*
 * Exercises the KMZ features of MainActivity and ArKmzActivity using real zip archives built on
 * the fly. It covers importing a file into app storage and drawing it on a FakeMap, and the
 * per-record menu for hide, reopen, share, AR and delete. It also covers the AR screen's choice of
 * overlay and its image decoding, and exporting saved points and a track. Each test gets a fresh
 * activity from start(), wired to its own fake map through MapReadyCallback, so map counts reflect
 * only what that activity drew. kmz() and image() build the archives, and importOne() runs the
 * import path that the list and menu tests build on.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import api.GeoRecord;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGeometry;
import api.MapReadyCallback;
import app.kmz.AppSupport;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.FakeMap;

/** KMZ import, drawing, list and menu, AR view and export. */
@RunWith(RobolectricTestRunner.class)
public class KmzTest {
    /**
     * Builds a box 0.001 degrees tall below the given north edge and 0.0012 degrees wide around
     * longitude 36.36, so box(36.4905) is centred on 36.49, 36.36.
     */
    static String box(double north) {
        return "<LatLonBox><north>" + north + "</north><south>" + (north - 0.001) + "</south><east>36.3606</east><west>36.3594</west></LatLonBox>";
    }
    ActivityController<MainActivity> controller;
    MainActivity activity;
    final FakeMap fake = new FakeMap();

    @Before
    public void start() throws Exception {
        resetFileProviderRoots();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Hands the fake's map to the activity's map-ready path, so imports and exports below draw
        // onto this test's fake.
        new MapReadyCallback(activity, 0).onMapReady(fake.map);
    }

    /**
     * Writes doc.kml first, wrapping body in a KML Document. The varargs then come in pairs: an
     * entry name followed by an image format for image(). An odd count fails on the missing
     * format.
     */
    static File kmz(File file, String body, String... entryThenImage) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + body + "</Document></kml>").getBytes("UTF-8"));
            for (int i = 0; i < entryThenImage.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entryThenImage[i]));
                zip.write(image(entryThenImage[i + 1]));
            }
        }
        return file;
    }

    // A 64x64 PNG, or a 40x20 TIFF written by the JDK.
    static byte[] image(String format) throws Exception {
        // The sizes differ so that waitFor can tell the decoded images apart by width: 64 for the
        // PNG and 40 for the TIFF.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (format.equals("png")) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFE65100);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            // ImageIO.write returns false when no writer for the format exists, so the assertion
            // fails here instead of leaving an empty entry.
            assertTrue(ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "tiff", out));
        }
        return out.toByteArray();
    }

    /**
     * Imports one KMZ through the open button and returns the first stored record. The KMZ holds a
     * ground overlay centred on 36.49, 36.36 and a two-point LineString across the same spot.
     */
    ImportedKmzRecord importOne() throws Exception {
        File file = kmz(new File(activity.getCacheDir(), "alan.kmz"),
                "<GroundOverlay><name>Katman</name><Icon><href>files/a.png</href></Icon>" + box(36.4905) + "</GroundOverlay>"
                        + "<Placemark><name>Yol</name><LineString><coordinates>36.359,36.489 36.361,36.491</coordinates></LineString></Placemark>",
                "files/a.png", "png");
        activity.binding.openKmzButton.performClick();
        answer(activity, file);
        return AppSupport.loadImportedKmz(activity).get(0);
    }

    @Test
    public void importStoresDrawsAndFitsTheKmzAndRefusesOtherFiles() throws Exception {
        ImportedKmzRecord record = importOne();
        assertEquals("alan.kmz", record.name);
        // The stored record points to a file under filesDir/kmz, not to the cache file that was
        // picked.
        assertEquals(new File(activity.getFilesDir(), "kmz"), new File(record.filePath).getParentFile());
        assertEquals(1, fake.groundOverlays().size());
        assertEquals(1, fake.polylines().size());
        assertFalse(tagged(fake, "kmz").isEmpty());
        // The camera fits the imported content: the overlay and the line are both centred near
        // latitude 36.49, checked to 1e-3.
        assertEquals(36.49, fake.camera().target.latitude, 1e-3);

        // A text file with a .kmz name is not a zip, so the import must fail with a toast and
        // leave the one record and the one stored file as they were.
        File text = new File(activity.getCacheDir(), "not.kmz");
        Files.writeString(text.toPath(), "bu bir KMZ değil");
        activity.binding.openKmzButton.performClick();
        answer(activity, text);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("KMZ dosyası açılamadı"));
        assertEquals(1, AppSupport.loadImportedKmz(activity).size());
        assertEquals(1, new File(activity.getFilesDir(), "kmz").list().length);
    }

    @Test
    public void menuHidesOpensSharesStartsArAndDeletes() throws Exception {
        ImportedKmzRecord record = importOne();
        activity.showKmzMenu(record);
        // Entry 2 hides the KMZ, so its ground overlay and polyline leave the map.
        pick(2);
        assertEquals("KMZ haritada gizlendi", ShadowToast.getTextOfLatestToast());
        assertEquals(0, fake.groundOverlays().size() + fake.polylines().size());

        // the Surfer analysis hands a record id back to the running screen
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("open_imported_kmz_id", record.id));
        // Receiving the id through onNewIntent makes the hidden record visible again and redraws
        // its overlay.
        assertTrue(AppSupport.loadImportedKmz(activity).get(0).visible);
        assertEquals(1, fake.groundOverlays().size());

        // From the saved list, entry 0 picks the record and entry 3 of its menu shares it with a
        // URI under the package's fileprovider authority.
        activity.showSavedKmzs();
        pick(0);
        pick(3);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getPackageName() + ".fileprovider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        activity.showKmzMenu(record);
        pick(1);
        // Entry 1 starts ArKmzActivity with the record id in kmz_id.
        Intent ar = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArKmzActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals(record.id, ar.getStringExtra("kmz_id"));

        activity.showKmzMenu(record);
        // Entry 4 deletes after confirmation: the record, the stored file, both caches and every
        // kmz-tagged map object must be gone.
        pick(4);
        ok();
        assertTrue(AppSupport.loadImportedKmz(activity).isEmpty());
        assertFalse(new File(record.filePath).exists());
        assertTrue(activity.bitmapCache.isEmpty() && activity.parsedKmzCache.isEmpty());
        assertEquals(0, fake.groundOverlays().size() + tagged(fake, "kmz").size());
    }

    @Test
    public void arViewPicksTheNearestOverlayShowsCentreAndDecodesTiff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, since the AR screen uses location and the camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // the TIFF overlay comes first but lies ~1 km north; the PNG one is near the fix
        File file = kmz(new File(app.getFilesDir(), "ar.kmz"),
                "<GroundOverlay><name>Uzak</name><Icon><href>b.tif</href></Icon>" + box(36.4995) + "</GroundOverlay>"
                        + "<GroundOverlay><name>Yakın</name><Icon><href>a.png</href></Icon>" + box(36.4905) + "</GroundOverlay>",
                "b.tif", "tiff", "a.png", "png");
        // The record is saved directly instead of imported, with id "ar", which the launch intent
        // names in kmz_id.
        AppSupport.saveImportedKmz(app, List.of(new ImportedKmzRecord("ar", "AR KMZ", file.getPath(), true)));
        fix(36.4890, 36.3600, 5f, System.currentTimeMillis()); // the last known fix, read in onCreate
        ArKmzActivity ar = Robolectric.buildActivity(ArKmzActivity.class, new Intent(app, ArKmzActivity.class).putExtra("kmz_id", "ar")).setup().get();
        // A width of 64 means the PNG overlay is the one decoded.
        waitFor(ar, 64);
        // Index 1 is the second overlay. The fix at 36.4890 sits 0.001 degrees, about 111 m, south
        // of the near box's centre, while the far box's centre at 36.499 is about 1.1 km away.
        assertEquals(1, ar.currentIndex);
        String info = ar.txtInfo.getText().toString();
        // The info text carries that 111 m centre distance and the 5 m accuracy passed to fix().
        assertTrue(info, info.contains("Yakın • Görsel 2/2\nMerkez: 111 m • ") && info.contains("° K • GPS ±5 m"));
        // The view is given the corners of the chosen overlay.
        assertEquals(ar.kmzDocument.groundOverlays.get(1).corners, ar.overlayView.corners);
        // facing east, the overlay to the north is partly out of frame: the arrow points left
        ar.overlayView.rotationMatrix = new float[]{0, 0, -1, -1, 0, 0, 0, 1, 0};
        // The view is 1000 × 1600, so an arrow centred left of x = 400 lies in the left part of
        // the frame.
        ar.overlayView.layout(0, 0, 1000, 1600);
        RectF arrow = new RectF();
        // The Canvas subclass draws nothing and only records the bounds of the path drawn with
        // arrowPaint.
        ar.overlayView.onDraw(new Canvas() {
            @Override public void drawPath(Path path, Paint paint) { if (paint == ar.overlayView.arrowPaint) path.computeBounds(arrow, true); }
        });
        assertTrue(arrow.toString(), arrow.centerX() < 400);

        // The next overlay is the TIFF; a bitmap 40 wide and 20 high shows it was decoded.
        ar.btnNextOverlay.performClick();
        waitFor(ar, 40);
        assertEquals(20, ar.overlayView.overlayBitmap.getHeight());
    }

    /**
     * Polls up to 200 times, sleeping 20 ms and running idle() each round, about 4 s in all, until
     * the overlay bitmap has the expected width; the final assertion fails if it never arrives.
     */
    static void waitFor(ArKmzActivity ar, int width) throws Exception {
        for (int i = 0; i < 200 && (ar.overlayView.overlayBitmap == null || ar.overlayView.overlayBitmap.getWidth() != width); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(width, ar.overlayView.overlayBitmap.getWidth());
    }

    @Test
    public void exportWritesAKmzThatParsesBackWithTheSavedPoints() throws Exception {
        // A saved point, a car point and a two-point track should give three named geometries in
        // the export.
        AppSupport.addPoint(activity, new GeoRecord("p1", "Kuyu", 36.49, 36.36, null, "derin", 0));
        activity.carPoint = new GeoRecord("car", "Araç", 36.48, 36.35, "car", null, 0);
        activity.trackPoints.add(new org.osmdroid.util.GeoPoint(36.40, 36.30));
        activity.trackPoints.add(new org.osmdroid.util.GeoPoint(36.41, 36.31));
        File out = new File(activity.getCacheDir(), "export.kmz");
        activity.exportKmz();
        answer(activity, out);
        assertEquals("KMZ dosyası başarıyla dışa aktarıldı", ShadowToast.getTextOfLatestToast());
        KmzDocument document;
        // The written file is read back with AppSupport.parseKmz, the same parser the import tests
        // rely on.
        try (FileInputStream in = new FileInputStream(out)) {
            document = AppSupport.parseKmz(in, "export");
        }
        List<String> names = new java.util.ArrayList<>();
        // Names are collected from every geometry; the point, the car and the track named "İz
        // Kaydı" must all be present, and the list is printed on failure.
        for (Object geometry : document.geometries) names.add(((KmzGeometry) geometry).name);
        assertTrue(names.toString(), names.containsAll(List.of("Kuyu", "Araç", "İz Kaydı")));
    }
}
