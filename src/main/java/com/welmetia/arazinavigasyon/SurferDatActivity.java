/*
 * Runs the Surfer screen. A scan centre comes from launch extras, a map tap, typed coordinates or
 * a saved list, and every new centre redraws the map overlays. Direction previews and account
 * refreshes run on worker threads that get this activity, and progress returns to the UI thread
 * through a runnable. The server's result KMZ is split into one small KMZ per ground overlay and
 * added to the stored list of imported layers. The helper classes read the public fields directly,
 * so onCreate must have set binding before any of them run, and the licence state lives in the
 * "surfer_license_v2" preferences that the dialog and credit label share.
 */
package com.welmetia.arazinavigasyon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.osmdroid.util.GeoPoint;

import api.Account;
import api.BackgroundTask;
import api.ButtonClickHandler;
import api.CallbackAdapter;
import api.CoordinateTextWatcher;
import api.DeferredComputation;
import api.DialogShowListener;
import api.DispatchRunnable;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGroundOverlay;
import api.LayerFile;
import api.MapButtonClickListener;
import api.MapReadyCallback;
import api.RemoveWaypointClickListener;
import api.ServerSettingsTask;
import api.SurferMapClickHandler;
import app.kmz.AppSupport;
import databinding.ActivityBinding;
import kotlin.text.StringsKt;

/**
 * Surfer screen: picks a scan centre (map, typed coordinates, saved locations), an optional door
 * direction, and runs the server jobs (scan, DAT, analysis) behind the licence.
 */
public class SurferDatActivity extends AppCompatActivity {
    // Read and discarded by the licence and server tasks.
    public static final int DEFAULT_FLAGS = 0;
    public static final int MAX_POLLS = 0;
    public static final int STATIC_FLAG = 0;
    public static final int TAG = 0;
    public static final int initMarker = 0;

    /**
     * Set in onCreate; every method below reads views through it, so none may run before onCreate.
     */
    public ActivityBinding binding;
    /**
     * Never assigned in this class; while it is null, setCenter skips the markers and camera and
     * only updates the status text.
     */
    public GoogleMap map;
    /**
     * Create-document launcher for an octet-stream file; the chosen Uri goes to
     * SurferMapClickHandler.
     */
    public ActivityResultLauncher<String> filePicker;

    // centre
    public LatLng center;
    /**
     * Stays null unless both extras were present in the launch intent.
     */
    public LatLng startCenter;
    public String centerName;
    /**
     * Saved manual coordinates; list position gives both the shown number and the index a remove
     * button holds.
     */
    public final ArrayList<LatLng> centers = new ArrayList<>();
    /**
     * Markers, circles and polylines owned here so clearOverlays can take them all off the map in
     * one pass.
     */
    public final ArrayList<Marker> markers = new ArrayList<>();
    public final ArrayList<Circle> circles = new ArrayList<>();
    public final ArrayList<Polyline> polylines = new ArrayList<>();

    // door direction
    public double defaultHeading;
    /**
     * When true, every setCenter also asks for a direction preview.
     */
    public boolean autoPreview;
    public boolean previewPending;
    public boolean suppressWatcher;
    /**
     * Pre-incremented per preview request, so the first request carries 1 and the second 2.
     */
    public int requestCounter;
    /**
     * Kept outside polylines, so clearOverlays leaves it alone and setCenter removes it
     * explicitly.
     */
    public Polyline routePolyline;

    // server scan, DAT, analysis
    public String scanId;
    public boolean scanRunning;
    public byte[] pendingDatBytes;
    public boolean analysisRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        // Registered in onCreate because the launcher must exist before the activity is started.
        filePicker = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/octet-stream"), new SurferMapClickHandler(this));

        Intent intent = getIntent();
        // Both extras are checked first, so the 0 defaults below are never used.
        if (intent.hasExtra("center_lat") && intent.hasExtra("center_lon")) {
            startCenter = new LatLng(intent.getDoubleExtra("center_lat", 0), intent.getDoubleExtra("center_lon", 0));
            centerName = intent.getStringExtra("center_name");
            // A centre without a name still gets a label for the status line.
            if (centerName == null) {
                centerName = "Seçilen merkez";
            }
        }

        // Array order matters: index i tells ButtonClickHandler which action to run, so reordering
        // these swaps the actions.
        Button[] buttons = {binding.saveCenterButton, binding.useCenterButton, binding.showCenterButton, binding.savedCenterButton,
                binding.doorModeButton, binding.scanButton, binding.datSaveButton, binding.datShareButton, binding.analyzeButton,
                binding.licenseButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(new ButtonClickHandler(this, i));
        }
        binding.headingInput.addTextChangedListener(new CoordinateTextWatcher(this));
        // Filled from stored preferences at once, before any network refresh.
        updateCreditLabel();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.surferMap);
        // Without the fragment no map callback is registered and map stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new MapReadyCallback(this, 1));
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest pixel; at density 2.75, 20 dp gives 55 px and 8 dp gives 22 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- centre

    // New centre: marker, status text and camera; an earlier scan no longer applies. zoom is true
    // for typed, saved and start centres (close view) and false for map taps (view kept).
    public void setCenter(LatLng newCenter, String label, boolean zoom) {
        center = newCenter;
        scanId = null;
        // Done before clearOverlays because that method does not touch the direction line.
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
        // Saved-centre markers are removed along with the rest and redrawn below, so the marker
        // list always matches what is on the map.
        clearOverlays();
        if (map != null) {
            Marker marker = map.addMarker(new MarkerOptions().position(newCenter).title("Merkez").snippet(label));
            // addMarker can return null; only markers that were really added are tracked for
            // removal.
            if (marker != null) {
                markers.add(marker);
            }
            for (LatLng saved : centers) {
                Marker savedMarker = map.addMarker(new MarkerOptions().position(saved));
                if (savedMarker != null) {
                    markers.add(savedMarker);
                }
            }
            // Zoom 18 gives the close view; otherwise only the position changes and the current
            // zoom stays.
            map.animateCamera(zoom ? CameraUpdateFactory.newLatLngZoom(newCenter, 18.0f) : CameraUpdateFactory.newLatLng(newCenter));
        }
        // Locale.US keeps the dot separator, giving e.g. "Merkez: 41.008240, 28.978359".
        binding.statusText.setText(String.format(Locale.US, "%s: %.6f, %.6f", label, newCenter.latitude, newCenter.longitude));
        if (autoPreview) {
            // A null target means the line follows defaultHeading, and errors stay silent because
            // showErrors is false.
            requestDirectionPreview(null, false);
        }
    }

    public void clearOverlays() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Circle circle : circles) {
            circle.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        // Lists are emptied after removal, so a second call finds nothing to remove.
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    // The typed coordinate, or null (with a toast) when either field is not a valid degree value.
    public LatLng readCenterInput() {
        // The comma is swapped for a dot, so "41,5" parses as 41.5; empty or non-numeric text
        // yields null.
        Double lat = StringsKt.toDoubleOrNull(binding.latInput.getText().toString().trim().replace(',', '.'));
        Double lon = StringsKt.toDoubleOrNull(binding.lonInput.getText().toString().trim().replace(',', '.'));
        // Negated comparisons also reject NaN, since every comparison with NaN is false; latitude
        // 95 or longitude -181 fails here.
        if (lat == null || lon == null || !(Math.abs(lat) <= 90.0d) || !(Math.abs(lon) <= 180.0d)) {
            showToast("Geçerli enlem ve boylam girin");
            return null;
        }
        return new LatLng(lat, lon);
    }

    // One row per saved manual coordinate: its text, then zoom / set-centre / remove buttons.
    public void renderCenterList() {
        LinearLayout list = binding.centerList;
        // The list is rebuilt, not appended to, so repeated calls never duplicate rows.
        list.removeAllViews();
        for (int i = 0; i < centers.size(); i++) {
            LatLng point = centers.get(i);
            TextView label = new TextView(this);
            label.setTextColor(Color.WHITE);
            // Numbering is 1-based, so centers.get(0) shows as "1.".
            label.setText(String.format(Locale.US, "%d. %.6f, %.6f", i + 1, point.latitude, point.longitude));
            LinearLayout row = new LinearLayout(this);
            row.addView(rowButton("GİT", new MapButtonClickListener(this, point, 0)));
            row.addView(rowButton("MERKEZ", new MapButtonClickListener(this, point, 1)));
            // The index is fixed when the row is built, so the list must be re-rendered after any
            // change to centers or the buttons point at the wrong entries.
            row.addView(rowButton("SİL", new RemoveWaypointClickListener(this, i)));
            list.addView(label);
            list.addView(row);
        }
    }

    private Button rowButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(11.0f);
        button.setOnClickListener(listener);
        // Zero width with weight 1 makes the three buttons share the row equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        return button;
    }

    // ---------------------------------------------------------------- door direction

    // Asks the server for the direction line from the centre: toward target when given, else along
    // defaultHeading. Only the newest request's answer is drawn (BearingUpdateTask).
    public void requestDirectionPreview(LatLng target, boolean showErrors) {
        // Without a centre nothing is sent and requestCounter is not advanced.
        if (center == null) {
            return;
        }
        // The counter is incremented here, on the calling thread, before the worker gets its
        // number.
        Thread thread = new Thread(new ServerSettingsTask(this, center, target, defaultHeading, ++requestCounter, showErrors));
        thread.setName("surfer-direction-preview");
        thread.start();
    }

    // ---------------------------------------------------------------- analysis

    // Thread-safe progress: percent into the bar, "%N — text" into the status line.
    public void showStatusOnUi(int percent, String text) {
        // Mode 0 of DispatchRunnable; the UI work runs later on the main thread, so callers on
        // worker threads never touch views.
        runOnUiThread(new DispatchRunnable(this, percent, text, 0));
    }

    // Splits the server's result KMZ into one KMZ per ground overlay (files/kmz) and stores each as
    // an imported KMZ record, so the main screen can show and manage the layers one by one.
    public ArrayList<ImportedKmzRecord> buildAnalysesFromKmz(File kmz) throws Exception {
        KmzDocument document;
        // The input is closed as soon as parsing ends, before any layer file is written.
        try (FileInputStream input = new FileInputStream(kmz)) {
            document = AppSupport.parseKmz(input, "Surfer analizi");
        }
        File directory = new File(getFilesDir(), "kmz");
        // The return value is ignored; if the folder already exists, writing simply continues.
        directory.mkdirs();
        ArrayList<ImportedKmzRecord> records = new ArrayList<>();
        // One timestamp for the whole batch; files become surfer_<now>_0.kmz, surfer_<now>_1.kmz
        // and so on, with records.size() as the index.
        long now = System.currentTimeMillis();
        for (KmzGroundOverlay overlay : document.groundOverlays) {
            // With an empty document name only the overlay name is used.
            String name = document.name.isEmpty() ? overlay.name : document.name + " — " + overlay.name;
            LayerFile layer = new LayerFile(name, new File(directory, "surfer_" + now + "_" + records.size() + ".kmz"));
            writeLayerKmz(layer, overlay);
            records.add(new ImportedKmzRecord(UUID.randomUUID().toString(), layer.name, layer.file.getAbsolutePath(), true));
        }
        // Existing records are copied first and new ones appended, so earlier imports are kept;
        // with no overlays the stored list is rewritten unchanged.
        List<ImportedKmzRecord> all = new ArrayList<>(AppSupport.loadImportedKmz(this));
        all.addAll(records);
        AppSupport.saveImportedKmz(this, all);
        return records;
    }

    private static void writeLayerKmz(LayerFile layer, KmzGroundOverlay overlay) throws Exception {
        byte[] image = overlay.imageBytes;
        // Chosen from the first byte: 0x89 starts a PNG signature and 0xFF a JPEG one; anything
        // else, including an empty image, is named layer.tif.
        String imageName = image.length > 0 && image[0] == (byte) 0x89 ? "layer.png" : image.length > 0 && image[0] == (byte) 0xFF ? "layer.jpg" : "layer.tif";
        // gx:LatLonQuad runs counter-clockwise from the lower left; corners are TL, TR, BR, BL.
        StringBuilder quad = new StringBuilder();
        // Visiting 3, 2, 1, 0 turns TL, TR, BR, BL into BL, BR, TR, TL.
        for (int i : new int[]{3, 2, 1, 0}) {
            GeoPoint corner = overlay.corners.get(i);
            // KML coordinates are longitude first, then latitude, then altitude.
            quad.append(String.format(Locale.US, "%.8f,%.8f,0 ", corner.getLongitude(), corner.getLatitude()));
        }
        // The ampersand is escaped first so the "&" in "&lt;" is not escaped a second time.
        String title = layer.name.replace("&", "&amp;").replace("<", "&lt;");
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><name>"
                + title + "</name><GroundOverlay><name>" + title + "</name><color>"
                + String.format(Locale.US, "%02xffffff", Math.round((1.0f - overlay.transparency) * 255.0f)) + "</color><Icon><href>" + imageName
                + "</href></Icon><gx:LatLonQuad><coordinates>" + quad.toString().trim() + "</coordinates></gx:LatLonQuad></GroundOverlay></Document></kml>\n";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(layer.file))) {
            // doc.kml comes first, and the image entry uses the same name the href points to.
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(kml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(imageName));
            zip.write(image);
            zip.closeEntry();
        }
    }

    // ---------------------------------------------------------------- licence and credits

    // Licence / credit dialog. With a stored licence and no message it shows the cached account
    // and offers a refresh; otherwise it asks for the KPT licence code (message says why).
    public void showLicenseDialog(String message) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences("surfer_license_v2", 0);
        String clientId = prefs.getString("client_id", "");
        // A non-null message forces the code-entry form even when a licence is stored.
        boolean licensed = message == null && clientId != null && !clientId.trim().isEmpty();
        TextView text = new TextView(this);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("KPT lisans kodu");
        if (licensed) {
            text.setText("Müşteri: " + prefs.getString("customer_name", "-") + "\nKalan kredi: " + prefs.getInt("credits", 0));
            input.setVisibility(View.GONE);
        } else {
            text.setText(message != null ? message : "Sunucu taraması, DAT ve analiz için KPT lisans kodunuzu girin.");
        }
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), 0);
        column.addView(text);
        column.addView(input);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Lisans / Kredi");
        builder.setView(column);
        if (licensed) {
            // Buttons get null listeners here; their actions are attached on show by
            // DialogShowListener, which is told which layout was built.
            builder.setPositiveButton("Kapat", null);
            builder.setNeutralButton("Hesabı Yenile", null);
        } else {
            builder.setPositiveButton("Etkinleştir", null);
            builder.setNegativeButton("İptal", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(licensed, dialog, text, this, input));
        dialog.show();
    }

    public void applyLicenseInfo(Account account) {
        // apply() writes in the background; client_id is left unchanged, so the licence itself
        // stays stored.
        getSharedPreferences("surfer_license_v2", 0).edit().putString("customer_name", account.customerName).putInt("credits", account.credits).apply();
        binding.creditText.setText("KREDİ: " + account.credits + (account.active ? "" : " (lisans pasif)"));
    }

    // Credit label from the cached account of the stored licence.
    public void updateCreditLabel() {
        SharedPreferences prefs = getSharedPreferences("surfer_license_v2", 0);
        String clientId = prefs.getString("client_id", "");
        // A blank or whitespace-only client_id counts as no licence, the same test
        // showLicenseDialog uses.
        binding.creditText.setText(clientId == null || clientId.trim().isEmpty() ? "KREDİ: Lisans yok" : "KREDİ: " + prefs.getInt("credits", 0));
    }

    // Reloads the account on a worker thread; the adapter gets it, deferred runs on a device reset.
    public void refreshStatus(CallbackAdapter adapter, DeferredComputation deferred) {
        // Mode 4 of BackgroundTask; the thread name identifies it in thread dumps.
        Thread thread = new Thread(new BackgroundTask(this, adapter, deferred, 4));
        thread.setName("surfer-account-refresh");
        thread.start();
    }
}
