/*
 * Drives SurferDatActivity on FakeMap against a SurferServer that is started and stopped for each
 * test. Server answers are fetched with SurferApiClient and TOKEN, then passed straight into the
 * activity's task objects, which run synchronously on the test thread so their UI effects can be
 * checked at once. open builds the activity and delivers FakeMap through MapReadyCallback; only
 * after that do map taps and drawing work. openAtC adds a tap at C so that a centre is set.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import api.*;
import app.kmz.AppSupport;
import app.ui.UiTask;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import kotlin.Result;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.DeviceKeyStore;
import standin.FakeMap;
import standin.SurferServer;

/**
 * Surfer screen: centre, door direction, server scan, DAT and analysis. The licence and the
 * integrity check stay in force, so the server jobs are driven from behind them: the test hands
 * the client a token of its own and passes the answer to the task that runs after the check, as
 * the app's own worker would.
 */
@RunWith(RobolectricTestRunner.class)
public class SurferDatActivityTest {
    /**
     * This token goes straight into each client call; it is never read from the app's licence
     * storage.
     */
    static final String TOKEN = "test-token";
    static final LatLng C = new LatLng(39.92, 32.85);
    SurferServer server;
    SurferApiClient client = new SurferApiClient();
    FakeMap fake = new FakeMap();
    SurferDatActivity a;

    /**
     * The server, the device key store and the FileProvider roots are all prepared before any
     * activity is built.
     */
    @Before public void setUp() throws Exception { server = SurferServer.start(); DeviceKeyStore.install(); resetFileProviderRoots(); }
    @After public void tearDown() { server.stop(); }

    SurferDatActivity open(Intent intent) {
        a = Robolectric.buildActivity(SurferDatActivity.class, intent).setup().get();
        // This hands fake.map to the activity the way the map's ready callback would, so markers,
        // camera moves and map taps all go through FakeMap.
        new MapReadyCallback(a, 1).onMapReady(fake.map);
        return a;
    }

    SurferDatActivity openAtC() {
        open(new Intent(RuntimeEnvironment.getApplication(), SurferDatActivity.class));
        fake.clickMap(C);
        return a;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 400 rounds of idling the main looper and sleeping 25 ms (about 10 s), then
        // fails if the condition still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(TextView v) { return v.getText().toString(); }
    static float metres(LatLng p, double lat, double lon) {
        float[] d = new float[1];
        // distanceBetween writes the distance in metres into d[0].
        Location.distanceBetween(p.latitude, p.longitude, lat, lon, d);
        return d[0];
    }

    /** The licence dialog's text and code input (the two views of its body). */
    static View[] body(AlertDialog d) {
        // The body is found through the parent of the dialog's first EditText, whose first two
        // children are expected to be the message and the input.
        ViewGroup column = (ViewGroup) views(d.getWindow().getDecorView(), EditText.class).get(0).getParent();
        return new View[] {column.getChildAt(0), column.getChildAt(1)};
    }

    @Test public void opensFromAPointCentredThereOrWideWithoutOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openSurferCenter(C.latitude, C.longitude, "Kuyu");
        // The intent started by MainActivity is reused here, so the centre and label arrive the
        // same way as in the app.
        open(shadowOf(main).getNextStartedActivity());
        assertEquals(C, a.center);
        assertNull(a.startCenter);
        assertEquals("Merkez", fake.markers().get(0).get("Title"));
        assertEquals(C, fake.camera().target);
        assertEquals(18f, fake.camera().zoom, 0);
        // The status line starts with the label passed in, followed by the latitude with six
        // decimals.
        assertTrue(text(a.binding.statusText).startsWith("Kuyu: 39.920000"));

        // A new FakeMap keeps the first activity's camera and markers out of the second check.
        fake = new FakeMap();
        open(new Intent(main, SurferDatActivity.class));   // main menu: no centre yet
        assertNull(a.center);
        assertEquals(6f, fake.camera().zoom, 0);
    }

    @Test public void centreFromTapTypedCoordinatesListAndSavedLocation() {
        openAtC();
        assertEquals(C, a.center);
        // The comma is accepted as a decimal separator, so "41,5" becomes 41.5.
        a.binding.latInput.setText("41,5");
        a.binding.lonInput.setText("29.25");
        a.binding.saveCenterButton.performClick();
        a.binding.useCenterButton.performClick();
        assertEquals(new LatLng(41.5, 29.25), a.center);
        // Saving adds one stored centre, and it gets its own marker next to the centre marker.
        assertEquals(1, a.centers.size());
        assertEquals(2, fake.markers().size());             // centre + saved row
        // The first saved row is child 1; once the only centre is deleted the list has no children
        // at all.
        ViewGroup row = (ViewGroup) a.binding.centerList.getChildAt(1);
        row.getChildAt(2).performClick();                    // SİL
        assertTrue(a.centers.isEmpty());
        assertEquals(0, a.binding.centerList.getChildCount());
        assertEquals(1, fake.markers().size());

        a.binding.latInput.setText("91");                    // not a latitude: nothing changes
        a.binding.useCenterButton.performClick();
        assertEquals("Geçerli enlem ve boylam girin", ShadowToast.getTextOfLatestToast());
        assertEquals(new LatLng(41.5, 29.25), a.center);

        // A stored point shows up in the saved-locations list, and choosing it moves the centre
        // there.
        AppSupport.addPoint(a, new GeoRecord("p1", "Çeşme", 38.3, 26.3, "point", "", 0x10));
        a.binding.savedCenterButton.performClick();
        pick(0);
        assertEquals(new LatLng(38.3, 26.3), a.center);
        assertTrue(text(a.binding.statusText).startsWith("Kayıtlı konum: Çeşme"));
    }

    @Test public void doorDirectionPreviewDrawsTheServerLineAndTheAppsOwnRequestStaysBehindTheLicence() throws Exception {
        openAtC();
        a.binding.doorModeButton.performClick();
        // Turning door mode on sets both flags, so the next map tap is taken as a direction
        // target.
        assertTrue(a.autoPreview && a.previewPending);
        assertEquals("KAPI-YÖNÜ MODU AÇIK", text(a.binding.doorModeButton));
        a.binding.headingInput.setText("45,5");
        // The heading field is parsed as it changes, with the comma read as a decimal point.
        assertEquals(45.5, a.defaultHeading, 0);

        fake.clickMap(new LatLng(C.latitude, C.longitude + 0.001));   // tap = direction target, refused without a licence
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Yön hesaplanamadı"));
        assertTrue(fake.polylines().isEmpty());

        LatLng east = new LatLng(C.latitude, C.longitude + 0.001);
        // Here the preview comes from the server through the client, with TOKEN.
        DirectionPreview p = client.previewGeometry(C.latitude, C.longitude, TOKEN, null, east.latitude, east.longitude);
        new BearingUpdateTask(a.requestCounter, a, a.center, p, east, true).run();
        PolylineOptions line = fake.polylines().get(0).opt();
        assertEquals(0xFFFF0000, line.getColor());
        // The drawn line ends 50 m from C, within 0.2 m.
        assertEquals(50.0, metres(C, p.endLat, p.endLon), 0.2);
        // The target lies due east of C, so the heading field is set to 90.00.
        assertEquals("90.00", text(a.binding.headingInput));
        assertFalse(a.previewPending);
        assertTrue(text(a.binding.statusText).startsWith("Kapı-yönü seçildi"));
    }

    @Test public void scanNeedsCentreAndLicenceThenDrawsTheServerScan() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), SurferDatActivity.class));
        a.binding.scanButton.performClick();
        assertEquals("Merkez seç", ShadowToast.getTextOfLatestToast());
        fake.clickMap(C);
        a.binding.scanButton.performClick();                 // no client_id: the licence dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The licence prompt stops the scan before it is marked as running.
        assertFalse(a.scanRunning);

        ScanResult scan = client.createScan(C.latitude, C.longitude, 30.0, true, TOKEN);
        new UiTask(a, scan, 9).run();
        assertEquals(scan.scanId, a.scanId);
        // Each ring and each scan point is drawn as a circle, and each line as a polyline.
        assertEquals(scan.rings.size() + scan.points.size(), fake.circles().size());
        assertEquals(scan.lines.size(), fake.polylines().size());
        CircleOptions ring = fake.circles().get(3).opt();
        ScanPoint first = (ScanPoint) scan.points.get(0);
        assertEquals(20.0, ring.getRadius(), 0);
        // The first scan point lies 5 m from C, within 0.05 m.
        assertEquals(5.0, metres(C, first.lat, first.lon), 0.05);
        assertTrue(text(a.binding.statusText).startsWith(scan.pointCount + " tarama noktası"));

        // A failed result clears the scan id and puts the server's message in the status line.
        new UiTask(a, new Result.Failure(new ScanException(401, "Oturum gerekli")), 9).run();
        assertNull(a.scanId);
        assertEquals("Tarama oluşturulamadı: Oturum gerekli", text(a.binding.statusText));
    }

    @Test public void datBytesReachTheChosenFileAndTheShareSheet() throws Exception {
        openAtC();
        ScanResult scan = client.createScan(C.latitude, C.longitude, 0.0, false, TOKEN);
        byte[] dat = client.fetchScanData(scan.scanId, TOKEN);
        // The DAT text has one line per scan point.
        assertEquals(scan.pointCount, new String(dat).trim().split("\n").length);

        // Mode 0 asks for a file through the create-document picker and keeps the bytes pending
        // until a location comes back.
        new DatExportTask(dat, a, 0).run();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(pick.getStringExtra(Intent.EXTRA_TITLE).startsWith("SURFER_DAT_"));
        File out = new File(a.getCacheDir(), "secilen.dat");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        assertArrayEquals(dat, Files.readAllBytes(out.toPath()));
        assertEquals("DAT dosyası kaydedildi", ShadowToast.getTextOfLatestToast());
        // Once written, the pending bytes are cleared.
        assertNull(a.pendingDatBytes);

        // Mode 1 shares the bytes instead, through a FileProvider URI inside a chooser.
        new DatExportTask(dat, a, 1).run();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(a.getPackageName() + ".fileprovider", shared.getAuthority());
    }

    @Test public void analysisPolledToCompletionYieldsSixRecordsAndGoesBackToTheMap() throws Exception {
        server.account(true, 3);
        openAtC();
        ScanResult scan = client.createScan(C.latitude, C.longitude, 0.0, false, TOKEN);
        AnalysisJob job = client.startAnalysis(scan.scanId, TOKEN, UUID.randomUUID().toString());
        new UiTask(a, job, 7).run();
        // Starting the analysis lowers the displayed credit to 2.
        assertTrue(text(a.binding.creditText).startsWith("KREDİ: 2"));
        List<String> states = new ArrayList<>();
        JobStatus st;
        // Status is polled until it reads completed, and each reply is shown as the app's worker
        // would show it; any error fails the test.
        do {
            st = client.fetchJobStatus(job.id, TOKEN);
            states.add(st.status);
            assertNull(st.error);
            a.showStatusOnUi(st.percent, st.message);
        } while (!st.status.equals("completed"));
        assertEquals(List.of("queued", "running", "completed"), states);
        // Idling lets the progress updates posted by showStatusOnUi reach the views.
        idle();
        assertEquals(100, a.binding.analysisProgress.getProgress());
        assertEquals("%100 — Tamamlandı", text(a.binding.analysisStatusText));

        File kmz = new File(a.getCacheDir(), "surfer_server_" + job.id + ".kmz");
        client.downloadKmz(kmz, job.id, TOKEN);
        // The downloaded KMZ is split into six layers, and each is stored as an imported KMZ.
        ArrayList<ImportedKmzRecord> layers = a.buildAnalysesFromKmz(kmz);
        client.requestJson("POST", "/jobs/" + job.id + "/ack", new JSONObject(), TOKEN, 30000);
        assertEquals(6, layers.size());
        assertEquals(6, AppSupport.loadImportedKmz(a).size());
        KmzDocument layer;
        try (FileInputStream in = new FileInputStream(layers.get(5).filePath)) { layer = AppSupport.parseKmz(in, "x"); }
        assertEquals(1, layer.groundOverlays.size());
        assertTrue(layer.groundOverlays.get(0).name.endsWith("Anomali"));
        // The overlay corner lies 20 m north of C, converted at 111195 m per degree: 20 / 111195 ≈
        // 0.00018, giving about 39.92018.
        assertEquals(C.latitude + 20 / 111195.0, layer.groundOverlays.get(0).corners.get(0).getLatitude(), 1e-6);

        Account account = client.fetchAccount(TOKEN);
        assertEquals(1, account.analysesCompleted);
        // The task returns to MainActivity with the first layer's id, then finishes this activity.
        new BackgroundTask(a, account, layers, 5).run();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(layers.get(0).id, back.getStringExtra("open_imported_kmz_id"));
        assertTrue(a.isFinishing());

        new UiTask(a, new ValidationStateException("sıfırlandı"), 8).run();   // device reset: licence prompt
        assertFalse(a.analysisRunning);
        assertEquals("Sunucu analizi başarısız: sıfırlandı", text(a.binding.analysisStatusText));
        // The failure stops the analysis, shows its message and reopens the licence dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void licenceActivationIsRefusedAndTheAccountRefreshRepromptsTheDevice() throws Exception {
        openAtC();
        a.binding.licenseButton.performClick();
        AlertDialog d = dialog();                                      // idles: the dialog wires its buttons once shown
        TextView message = (TextView) body(d)[0];
        EditText code = (EditText) body(d)[1];
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty code is refused in the dialog itself, before any request is made.
        assertEquals("Lisans kodunu girin", String.valueOf(code.getError()));
        code.setText("KPT-1234");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // the integrity check stops it first
        await(() -> text(message).startsWith("✗ Etkinleştirme başarısız: Uygulama imza"));

        try {                                                          // behind the check: the server refuses
            // fail() runs only if the server accepts the code; the expected refusal arrives as a
            // ScanException.
            AppSupport.activateLicense(a, client, "KPT-1234");
            fail();
        } catch (ScanException e) {
            new LicenseActivationTask(d, new Result.Failure(e), a, message, code).run();
        }
        assertEquals("✗ Etkinleştirme başarısız: Lisans kodu geçersiz veya etkinleştirme reddedildi", text(message));
        // A refused activation leaves no client_id stored.
        assertEquals("", a.getSharedPreferences("surfer_license_v2", 0).getString("client_id", ""));

        // Once a client_id is stored, the licence button opens the account dialog instead of the
        // code prompt.
        a.getSharedPreferences("surfer_license_v2", 0).edit().putString("client_id", "c-1").commit();
        a.binding.licenseButton.performClick();
        AlertDialog info = dialog();
        TextView account = (TextView) body(info)[0];
        new AsyncResultRunnable(client.fetchAccount(TOKEN), a, new CallbackAdapter(info, account, 0), null, 1).run();
        // The account dialog shows the customer, the remaining credit and the completed analyses;
        // with zero credit, the credit line reads as inactive.
        assertEquals("Müşteri: Deneme Müşteri\nKalan kredi: 0\nTamamlanan analiz: 0", text(account));
        assertEquals("KREDİ: 0 (lisans pasif)", text(a.binding.creditText));

        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();  // token refused -> device must re-activate
        await(() -> !info.isShowing());
        assertEquals("KREDİ: Cihaz yeniden etkinleştirilmeli", text(a.binding.creditText));
        // The new dialog shows the code input again, so the device can be activated anew.
        assertEquals(View.VISIBLE, body(dialog())[1].getVisibility());
    }
}
