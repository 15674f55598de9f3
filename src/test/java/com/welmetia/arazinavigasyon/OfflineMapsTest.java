/*
 * Drives MainActivity through offline-map import and management under Robolectric, always in the
 * same order: a click or startOfflineMapImport opens the document picker, answerPicker hands it a
 * file built in the cache directory and waits for the background import, then the newest stored
 * OfflineMapRecord and the map view are checked. The helpers build the inputs: an MBTiles
 * database, a zip that wraps one, and a hand-written Mapsforge file. Within one test, records and
 * the active map persist through AppSupport, so a second launch can restore offline mode.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import api.MapMode;
import api.OfflineMapRecord;
import app.kmz.AppSupport;
import standin.FakeMap;

/** Offline-map import and opening, the downloaded-maps list (update, hide, delete). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
    /**
     * Robolectric creates a fresh application for each test, so generated files in its cache
     * directory never carry over between tests.
     */
    final Context app = RuntimeEnvironment.getApplication();

    // Clicks the button with the text in the latest dialog.
    static void tap(String text) {
        // get() throws when no button in the latest dialog has exactly this text, so a renamed
        // label fails here instead of silently clicking nothing.
        views(Button.class).stream().filter(b -> b.getText().toString().equals(text)).findFirst().get().performClick();
    }

    // An MBTiles file with one tile and its bounds metadata (west,south,east,north).
    File mbtiles(String name) {
        // Callers pass a different name on each call, because reopening an existing database would
        // make the CREATE TABLE statements fail.
        File f = new File(app.getCacheDir(), name);
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null)) {
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
            // These bounds put latitude between 40.9 and 41.1, which is the band later passed to
            // assertShownOn for the map centre.
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", new Object[]{"bounds", "28.9,40.9,29.1,41.1"});
            // The single tile row only gives the tiles table some content; its three bytes are not
            // a decodable image.
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", new Object[]{10, 594, 650, new byte[]{1, 2, 3}});
        }
        // The try block has already closed the database, so the file is complete before it is
        // copied or zipped.
        return f;
    }

    // Answers the OpenDocument picker with the file and waits until the import thread has reported.
    static void answerPicker(MainActivity a, File file) throws Exception {
        // Takes the newest startActivityForResult request; the action check proves the click
        // opened the document picker and not some other screen.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // The result goes through the activity result registry under the request's own code, so
        // the registered launcher callback receives the file URI.
        a.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // The latest dialog is taken to be the import progress dialog; the loop polls it up to 500
        // times, 10 ms apart (about 5 s), idling each time so the import thread's posted
        // completion can run and dismiss it.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(progress.isShowing());
    }

    /**
     * Returns the final element of the stored list, since a new import is expected to be appended;
     * an empty list makes get throw IndexOutOfBoundsException.
     */
    static OfflineMapRecord last(Context c) {
        List<OfflineMapRecord> maps = AppSupport.loadOfflineMaps(c);
        return maps.get(maps.size() - 1);
    }

    /**
     * The centre check is strict on both sides, so a map centred exactly on an edge fails; the
     * MBTiles bounds of 40.9 and 41.1 put the expected centre near 41.0.
     */
    static void assertShownOn(MainActivity a, OfflineMapRecord rec, double south, double north) {
        assertEquals(MapMode.OFFLINE, a.mapType);
        assertEquals(View.VISIBLE, a.binding.mapView.getVisibility());
        assertEquals(rec.recordId, AppSupport.getActiveMapId(a));
        IGeoPoint center = a.binding.mapView.getMapCenter();
        assertTrue(center.getLatitude() > south && center.getLatitude() < north);
    }

    @Test
    public void importMbtilesDirectAndZipped_opensOfflineMode_refusesOtherFiles_restoresAtStart() throws Exception {
        MainActivity a = launch(new FakeMap());
        a.binding.offlineMapsButton.performClick();
        pick(5);   // another map file
        answerPicker(a, mbtiles("dunya.mbtiles"));
        OfflineMapRecord rec = last(a);
        assertEquals("dunya.mbtiles", rec.recordName);
        // The format comes from the file's contents, while the category comes from the menu entry
        // that started the import.
        assertEquals("MBTILES", rec.format);
        assertEquals("OTHER", rec.category);
        File copy = new File(rec.filePath);
        // The import keeps its own copy in an offline_maps folder, and the stored size is the
        // copy's length, not the source file's.
        assertTrue(copy.exists() && copy.getParentFile().getName().equals("offline_maps"));
        assertEquals(copy.length(), rec.sizeBytes);
        assertShownOn(a, rec, 40.9, 41.1);
        // The tile source is named after the copied file without its extension, which shows that
        // the map reads from the copy.
        assertEquals(copy.getName().replace(".mbtiles", ""), a.binding.mapView.getTileProvider().getTileSource().name());

        // The text entry comes first and the map sits in a subfolder, so the import has to skip
        // entries that are not maps; the record takes the entry's file name, not the zip's name.
        File zip = new File(app.getCacheDir(), "turkiye.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("beni_oku.txt"));
            out.write("bilgi".getBytes());
            out.putNextEntry(new ZipEntry("harita/turkiye.mbtiles"));
            out.write(Files.readAllBytes(mbtiles("t.mbtiles").toPath()));
        }
        a.binding.offlineMapsButton.performClick();
        // This path passes through two list dialogs, one after the other, before the picker opens.
        pick(1);
        pick(1);   // Turkey: pick my downloaded file
        answerPicker(a, zip);
        OfflineMapRecord zipped = last(a);
        // The zipped map is added next to the first record instead of replacing it.
        assertEquals(2, AppSupport.loadOfflineMaps(a).size());
        assertEquals("turkiye.mbtiles", zipped.recordName);
        assertEquals("TURKEY", zipped.category);
        // Equal lengths show that the entry was extracted in full.
        assertEquals(new File(app.getCacheDir(), "t.mbtiles").length(), new File(zipped.filePath).length());
        assertShownOn(a, zipped, 40.9, 41.1);

        File text = new File(app.getCacheDir(), "notlar.txt");
        Files.write(text.toPath(), "yok".getBytes());
        // The picker is started directly here, without the menu.
        a.startOfflineMapImport("OTHER", "Çevrimdışı Harita", null);
        answerPicker(a, text);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Çevrimdışı harita eklenemedi: Desteklenmeyen dosya"));
        // A refused file leaves the store unchanged at two records.
        assertEquals(2, AppSupport.loadOfflineMaps(a).size());

        // A second launch reads the stored active map, which is the zipped one opened last, and
        // comes back in offline mode.
        MainActivity again = launch(new FakeMap());
        assertEquals(MapMode.OFFLINE, again.mapType);
        assertEquals(new File(zipped.filePath).getName().replace(".mbtiles", ""), again.binding.mapView.getTileProvider().getTileSource().name());
    }

    @Test
    public void listUpdateKeepsIdAndName_hideAndDeleteResetTheMap() throws Exception {
        MainActivity a = launch(new FakeMap());
        // The import starts directly with the WORLD category so that exactly one record exists
        // before the list is opened.
        a.startOfflineMapImport("WORLD", "Dünya Genel Haritası", null);
        answerPicker(a, mbtiles("eski.mbtiles"));
        OfflineMapRecord old = last(a);

        a.binding.offlineMapsButton.performClick();
        pick(6);
        tap("Güncelle");
        answerPicker(a, mbtiles("yeni.mbtiles"));
        OfflineMapRecord updated = last(a);
        assertEquals(1, AppSupport.loadOfflineMaps(a).size());
        // An update keeps the record's id and name but writes a new file and deletes the old one.
        assertEquals(old.recordId, updated.recordId);
        assertEquals(old.recordName, updated.recordName);
        assertNotEquals(old.filePath, updated.filePath);
        assertFalse(new File(old.filePath).exists());
        assertTrue(new File(updated.filePath).exists());

        a.binding.offlineMapsButton.performClick();
        pick(6);
        tap("Gizle");
        idle();
        // Hiding the active map clears the active id and switches the map back to satellite mode.
        assertNull(AppSupport.getActiveMapId(a));
        assertEquals(MapMode.SATELLITE, a.mapType);

        // The map is reopened first so that deletion is tested while it is the active map.
        a.openOfflineMap(updated, true);
        a.binding.offlineMapsButton.performClick();
        pick(6);
        tap("Sil");
        idle();
        // Deletion asks for confirmation; idle lets that dialog appear before ok() accepts it.
        ok();
        assertTrue(AppSupport.loadOfflineMaps(a).isEmpty());
        // Deleting removes both the stored record and the copied file.
        assertFalse(new File(updated.filePath).exists());
        assertNull(AppSupport.getActiveMapId(a));
        assertEquals(MapMode.SATELLITE, a.mapType);
    }

    // A minimal Mapsforge .map (format 5) written here: its header and one sub-file of empty tiles.
    static void writeMapsforge(File f) throws Exception {
        // The header is built in memory first because its byte count has to be written before it.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        int headerSize = 24 + 72;
        // The sub-file after the header is 20 bytes, exactly the tile index written at the end (4
        // entries of 5 bytes), so the file ends where the index ends.
        long fileSize = headerSize + 20;
        d.writeInt(5);
        d.writeLong(fileSize);
        d.writeLong(System.currentTimeMillis());
        // Bounds are written as integer microdegrees, for example 38.95 becomes 38950000, with
        // latitudes 38.95 to 39.05 and longitudes 28.95 to 29.05; the test later checks the centre
        // against that latitude band.
        for (double deg : new double[]{38.95, 28.95, 39.05, 29.05}) d.writeInt((int) Math.round(deg * 1e6));
        d.writeShort(256);
        // The projection name is written as a length byte of 8 followed by the 8 ASCII bytes of
        // "Mercator".
        d.writeByte(8);
        d.writeBytes("Mercator");
        d.writeByte(0);    // no optional fields
        d.writeShort(0);   // POI tags
        d.writeShort(0);   // way tags
        d.writeByte(1);    // one sub-file: base zoom 5, zooms 0-21
        d.write(new byte[]{5, 0, 21});
        // The sub-file starts right after the header at offset headerSize and runs for 20 bytes.
        d.writeLong(headerSize);
        d.writeLong(20);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            // The file begins with the magic string, then the header length, then the header
            // itself.
            out.writeBytes("mapsforge binary OSM");
            out.writeInt(header.size());
            header.writeTo(out);
            // tile index: 5-byte offsets that all point at the sub-file's end, so every tile is empty
            for (int i = 0; i < 4; i++) out.write(new byte[]{0, 0, 0, 0, 20});
        }
    }

    @Test
    public void mapsforgeFile_opensThroughMapsForgeTileSourceAtItsBounds() throws Exception {
        MainActivity a = launch(new FakeMap());
        File map = new File(app.getCacheDir(), "bolge.map");
        writeMapsforge(map);
        a.startOfflineMapImport("REGION", "Ülke veya Bölge Haritası", null);
        answerPicker(a, map);
        OfflineMapRecord rec = last(a);
        // The format is detected from the .map contents, and the view then uses
        // MapsForgeTileSource instead of the MBTiles source.
        assertEquals("MAPSFORGE", rec.format);
        assertTrue(a.binding.mapView.getTileProvider().getTileSource() instanceof MapsForgeTileSource);
        assertShownOn(a, rec, 38.95, 39.05);
    }
}
