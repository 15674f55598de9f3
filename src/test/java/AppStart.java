/*
 * Runs each screen under Robolectric with native graphics, gives it the state it needs, then
 * records what it shows. Every test builds its activity through setup and visible, then injects
 * data: a map from FakeMap, a simulated GPS fix from fix, or an imported KMZ record. Each test
 * ends in show, which drains the main looper, prints every visible non-empty text on one line, and
 * draws the decor view into target/screens/<name>.png.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import api.ImportedKmzRecord;
import api.MapReadyCallback;
import app.kmz.AppSupport;
import com.welmetia.arazinavigasyon.ArKmzActivity;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.FakeMap;

/** The start (README "Run"): opens the three screens under Robolectric, prints their texts, writes PNGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * One GPS-provider fix with 4 m accuracy, stamped with both current clocks so its age reads
     * near zero whichever clock is checked.
     */
    static Location fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(36.4900);
        l.setLongitude(36.3600);
        l.setAccuracy(4f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static void show(String name, Activity a) throws Exception {
        // Runs queued main-thread work first, so layout and pending posts are done before texts
        // are read and the view is drawn.
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // createBitmap rejects zero sizes, so a root that has not been measured still yields a 1×1
        // image instead of throwing.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        System.out.println("   -> " + out);
    }

    static void collect(View v, List<String> texts) {
        // INVISIBLE and GONE both stop the walk, so no text below a hidden parent is printed.
        if (v.getVisibility() != View.VISIBLE) return;
        // Line breaks become " / " so each screen stays on one printed line; "a", a newline, then
        // "b" prints as "a / b".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString().replace("\n", " / "));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    @Test
    public void mainScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        FakeMap fake = new FakeMap();
        // Hands the activity the map from FakeMap by calling MapReadyCallback directly;
        // surferScreen does the same with 1 in place of 0.
        new MapReadyCallback(a, 0).onMapReady(fake.map);
        // Advances the looper's clock by 3 s, running delayed tasks due in that span, before the
        // fix arrives.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Shadows.shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix());
        show("main", a);
        System.out.println("   map markers: " + fake.markers().size());
    }

    @Test
    public void surferScreen() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SurferDatActivity.class)
                .putExtra("center_lat", 36.49).putExtra("center_lon", 36.36).putExtra("center_name", "Başlangıç");
        SurferDatActivity a = Robolectric.buildActivity(SurferDatActivity.class, i).setup().visible().get();
        new MapReadyCallback(a, 1).onMapReady(new FakeMap().map);
        show("surfer", a);
    }

    @Test
    public void arScreen() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        File kmz = new File(ctx.getFilesDir(), "ornek.kmz");
        Bitmap img = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        img.eraseColor(0xFFE65100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The overlay box spans 0.001° of latitude and 0.0012° of longitude centred on the
        // position from fix, so the image surrounds the simulated location.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<GroundOverlay><name>Örnek katman</name><Icon><href>files/a.png</href></Icon>"
                + "<LatLonBox><north>36.4905</north><south>36.4895</south><east>36.3606</east><west>36.3594</west></LatLonBox>"
                + "</GroundOverlay></Document></kml>";
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(kmz))) {
            z.putNextEntry(new ZipEntry("doc.kml")); z.write(kml.getBytes("UTF-8")); z.closeEntry();
            z.putNextEntry(new ZipEntry("files/a.png")); z.write(png.toByteArray()); z.closeEntry();
        }
        // Existing records are copied and kept, the new visible "ornek" entry is appended, and the
        // whole list is saved back. The kmz_id extra below must match that id.
        List<ImportedKmzRecord> records = new ArrayList<>(AppSupport.loadImportedKmz(ctx));
        records.add(new ImportedKmzRecord("ornek", "Örnek KMZ", kmz.getAbsolutePath(), true));
        AppSupport.saveImportedKmz(ctx, records);
        Intent i = new Intent(ctx, ArKmzActivity.class).putExtra("kmz_id", "ornek");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
        // Set before the activity is built, so it is already available at startup.
        Shadows.shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(fix()); // last known fix
        ArKmzActivity a = Robolectric.buildActivity(ArKmzActivity.class, i).setup().visible().get();
        // About 2 s of real sleep, split into 40 rounds, gives background work time to finish, and
        // each idle runs whatever it posted back.
        for (int k = 0; k < 40; k++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        show("ar", a);
    }
}
