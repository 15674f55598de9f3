/*
 * Runs the main map screen as one activity that owns all state, and the api.* listeners drive it
 * through its public members. onCreate registers the result launchers, binds the buttons, and sets
 * up sensors, speech and the track receiver. It then restores the stored target, car point, area,
 * active offline map and any running track, and asks for location. Each fix or data change calls
 * refreshOverlays, which clears the active map (Google in SATELLITE, osmdroid in OFFLINE, nothing
 * in COMPASS) and redraws everything from storage. It also calls updateInfoPanel, which recomputes
 * target distance and bearing and may speak them. osmdroid overlays must go through addOverlay so
 * the next redraw can remove them.
 */
package com.welmetia.arazinavigasyon;

import android.Manifest;
import android.content.Intent;
import android.content.ClipData;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.mapsforge.MapsForgeTileProvider;
import org.osmdroid.mapsforge.MapsForgeTileSource;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import api.ActionRunnable;
import api.AppBroadcastReceiver;
import api.CallbackAdapter;
import api.CoordinateDialogListener;
import api.DialogActionClickListener;
import api.DeleteLocationClickListener;
import api.DialogButtonBinder;
import api.GeoRecord;
import api.GoogleMarkerAction;
import api.ImportSourceType;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGeometry;
import api.KmzGroundOverlay;
import api.KmzMenuClickListener;
import api.LocationMenuClickListener;
import api.MainMapListener;
import api.MainMenuClickListener;
import api.MapActionListener;
import api.MapActionListener2;
import api.MapMode;
import api.MapReadyCallback;
import api.MenuClickListener;
import api.NoteDialogListener;
import api.OfflineMapRecord;
import api.OfflineImportPayload;
import api.PhotoNote;
import api.PhotoActionListener;
import api.PointOverlay;
import api.SaveLocationClickListener;
import api.SavedLocationMenuListener;
import api.ScaledImageDecoder;
import api.SelectAllCheckListener;
import api.SelectAllCheckListener2;
import api.SurferApiClient;
import api.SortComparator;
import api.ViewActionListener;
import app.kmz.AppSupport;
import app.ui.UiTask;
import callback.ActionCallback;
import databinding.MainBinding;
import kotlin.Pair;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Ref;

/**
 * The main screen: Google (satellite) or osmdroid (offline) map, compass mode, live location,
 * target navigation with voice alert, saved points, car point, photo notes, KMZ, offline maps,
 * track and area. The api.* listeners call the public members below directly.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, SensorEventListener {
    // Read and discarded by AsyncResultRunnable.
    public static final int DEFAULT_FLAGS = 0;

    // UI infrastructure
    public MainBinding binding;
    /**
     * Requests fine and coarse location together. onCreate launches it only when neither
     * permission is granted, and its result goes to MainMapListener with index 3.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;

    // map, location, menus
    public GoogleMap googleMap;
    /**
     * showDisplayMenu uses this value's ordinal as an index into its three-item list, so MapMode's
     * declaration order has to match that list's order.
     */
    public MapMode mapType = MapMode.SATELLITE;
    /**
     * Newest fix from either provider, and null until the first one arrives. Every reader checks
     * for null. startLocationUpdates replaces it with a last-known fix only when that fix has a
     * later time.
     */
    public Location currentLocation;
    /**
     * Becomes true only after onCreate has run all of its setup steps.
     */
    public boolean isInitialized;
    /**
     * Each sensor is null when the device lacks it. setSensorMode prefers the rotation vector and
     * uses the accelerometer and magnetometer only when both are present.
     */
    public Sensor rotationSensor;
    public Sensor accelerometerSensor;
    public Sensor magneticSensor;
    /**
     * Null if the system service is missing. setSensorMode then does nothing, and onCreate skips
     * the sensor lookups.
     */
    public SensorManager sensorManager;
    /**
     * Last readings of the accelerometer and magnetometer, cloned from each event so that later
     * events cannot change them. setSensorMode resets both to null, so a heading is computed only
     * after each sensor has reported again.
     */
    public float[] gravity;
    public float[] geomagnetic;
    /**
     * Registered in onCreate for the track-location broadcast and unregistered in onDestroy. The
     * filter is not exported, so only broadcasts from this app reach it.
     */
    public AppBroadcastReceiver trackReceiver;
    /**
     * Holds every osmdroid overlay added through addOverlay. refreshOverlays removes exactly these
     * from the map view and leaves others, such as areaTapOverlay, in place.
     */
    public final ArrayList<Overlay> mapOverlays = new ArrayList<>();

    // saved points, target, voice alert, car point
    public GeoRecord target;
    /**
     * Loaded at start from the key car. It is drawn as a violet marker with neither a tag nor a
     * tap action.
     */
    public GeoRecord carPoint;
    /**
     * Created in onCreate and shut down and set to null in onDestroy, so every user checks it for
     * null first.
     */
    public TextToSpeech speech;
    /**
     * Elapsed-realtime milliseconds of the last spoken announcement. Zero means nothing has been
     * spoken yet, which makes the next updateInfoPanel call speak at once.
     */
    public long lastSpeakTime;
    /**
     * While false, every updateInfoPanel call stops any speech in progress, and no new
     * announcement is made.
     */
    public boolean voiceAlertEnabled;

    // photo notes
    public String noteTitle = "";
    public String noteDescription = "";
    public Double noteLatitude;
    public Double noteLongitude;
    /**
     * Opens the system photo picker. The picked media goes to MainMapListener with index 0.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;

    // KMZ
    public ImportSourceType importSource = ImportSourceType.KMZ;
    /**
     * Each launcher routes its result to MainMapListener with its own index: 4 for this picker, 5
     * for the intent-based KMZ picker and 6 for the export document.
     */
    public ActivityResultLauncher<String[]> filePickerLauncher;
    public ActivityResultLauncher<Intent> kmzPickerLauncher;
    public ActivityResultLauncher<String> exportLauncher;
    /**
     * Id of an imported KMZ waiting for a usable map. openPendingKmz clears it before searching,
     * so each id is opened at most once.
     */
    public String pendingKmzId;
    /**
     * Parsed documents keyed by record id. importKmz and loadKmzDocument fill it, so a file is
     * parsed once per activity instance rather than on every redraw.
     */
    public final Map<String, KmzDocument> parsedKmzCache = new HashMap<>();
    /**
     * Decoded overlay images and their Google descriptors, keyed "<record id>:<overlay index>".
     * They are kept for the life of the activity and never removed here.
     */
    public final Map<String, Bitmap> bitmapCache = new HashMap<>();
    public final Map<String, BitmapDescriptor> descriptorCache = new HashMap<>();

    // offline maps
    public String pendingMapCategory;
    public String pendingMapName;
    public String replaceMapId;

    // track and area
    public final ArrayList<GeoPoint> trackPoints = new ArrayList<>();
    /**
     * While true, taps on either map add area vertices, and drawArea leaves the outline open.
     */
    public boolean areaDrawing;
    public final ArrayList<GeoPoint> areaPoints = new ArrayList<>();
    /**
     * This field is reassigned rather than cleared, by restoreState and toggleAreaDrawing. Any
     * other reference to the old list stops seeing changes.
     */
    public List<GeoPoint> scanPoints = new ArrayList<>();
    /**
     * Created once and reused, so that toggleTracking and onDestroy can remove the same instance
     * that requestTrackUpdates registered.
     */
    public LocationListener trackListener;
    // osmdroid taps add area vertices while drawing
    public final MapEventsOverlay areaTapOverlay = new MapEventsOverlay(new MapEventsReceiver() {
        @Override
        public boolean singleTapConfirmedHelper(GeoPoint point) {
            // Adds a vertex only while an area is being drawn; at other times the tap is ignored
            // here.
            if (areaDrawing) {
                addAreaPoint(point);
            }
            // Returning areaDrawing consumes the tap only while drawing. Otherwise osmdroid passes
            // it on to the other overlays, such as the markers.
            return areaDrawing;
        }

        @Override
        public boolean longPressHelper(GeoPoint point) {
            // Long presses are never consumed, so the overlays beneath still receive them.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid's global configuration takes the package name as its user agent. This happens
        // before the layout inflates the MapView.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        // Launchers must be registered during onCreate, before the activity starts. Each one gets
        // a MainMapListener with its own index, so the shared class can tell the results apart.
        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new MainMapListener(this, 0));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MainMapListener(this, 3));
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new MainMapListener(this, 4));
        kmzPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MainMapListener(this, 5));
        exportLauncher = registerForActivityResult(new ActivityResultContracts.CreateDocument("application/vnd.google-earth.kmz"), new MainMapListener(this, 6));

        // A button's position in this array is the index its MenuClickListener receives. Inserting
        // or reordering buttons changes which action each button runs.
        Button[] buttons = {binding.menuButton, binding.trackButton, binding.drawAreaButton, binding.resetViewButton,
                binding.photoNotesButton, binding.photoListButton, binding.openKmzButton, binding.infoButton,
                binding.offlineMapsButton, binding.contactButton, binding.helpButton, binding.compassButton,
                binding.locationHelpButton, binding.mapToolsButton, binding.displayButton,
                binding.savedLocationsButton, binding.deleteLocationsButton, binding.carButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(new MenuClickListener(this, i));
        }
        // Index 14 is displayButton's position in the array above, so this button runs the same
        // action as displayButton.
        binding.compassDisplayButton.setOnClickListener(new MenuClickListener(this, 14));
        binding.voiceAlertButton.setOnClickListener(new ViewActionListener(this, binding, 1));

        // The offline view is configured before restoreFieldWork, because openOfflineMap installs
        // its tile provider on this prepared view.
        prepareOfflineMapView();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // The init callback reads the field, hence the null check. The Turkish locale is set only
        // when the engine reports SUCCESS; otherwise the engine's default language stays.
        speech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS && speech != null) {
                speech.setLanguage(new Locale("tr", "TR"));
            }
        });
        // Order matters here. restoreFieldWork may call setMapMode, which reaches setSensorMode,
        // refreshOverlays and updateInfoPanel, so sensorManager, speech and the restored target
        // and area must already exist.
        restoreState();
        restoreFieldWork();
        trackReceiver = new AppBroadcastReceiver(0, this);
        // The receiver listens for the same action that recordTrackFix sends with setPackage, so
        // track fixes stay inside this app.
        ContextCompat.registerReceiver(this, trackReceiver, new IntentFilter("com.welmetia.arazinavigasyon.TRACK_LOCATION"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The Google map arrives asynchronously through MapReadyCallback with index 0. Until then
        // googleMap is null, and every drawing and camera method checks for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        if (mapFragment != null) {
            mapFragment.getMapAsync(new MapReadyCallback(this, 0));
        }
        // The id is only stored here. openPendingKmz opens it once a map is usable, and
        // onNewIntent does the same for later intents.
        pendingKmzId = getIntent().getStringExtra("open_imported_kmz_id");
        if (hasLocationPermission()) {
            startLocationUpdates();
        } else {
            // If the request is denied, no updates start, and the panel keeps showing the waiting
            // text.
            permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
        // Shows the waiting or no-target text before the first fix arrives.
        updateInfoPanel(false);
        isInitialized = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent, so later getIntent calls see the new extras instead of
        // the launch intent.
        setIntent(intent);
        String id = intent.getStringExtra("open_imported_kmz_id");
        if (id != null) {
            pendingKmzId = id;
            // In satellite mode the KMZ waits while googleMap is still null. In the other modes it
            // opens at once, since the osmdroid view always exists.
            if (googleMap != null || mapType != MapMode.SATELLITE) {
                openPendingKmz();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.mapView.onResume();
        if (mapType == MapMode.COMPASS) {
            // Sensors are registered again only in compass mode. onPause always unregisters them,
            // so the listeners never run in the background.
            setSensorMode(1);
        }
    }

    @Override
    protected void onPause() {
        binding.mapView.onPause();
        // Stops every sensor listener, whatever the mode. onResume restarts them only for compass
        // mode.
        setSensorMode(0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both location listeners are removed. The tracking_active preference is left as it is, so
        // restoreFieldWork resumes track recording the next time the activity is created.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            if (trackListener != null) {
                locationManager.removeUpdates(trackListener);
            }
        }
        if (trackReceiver != null) {
            unregisterReceiver(trackReceiver);
        }
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
        // Releases the osmdroid view's tile provider and overlays before the activity goes away.
        binding.mapView.onDetach();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- UI infrastructure

    public static String formatSize(long bytes) {
        // Binary thresholds with Locale.US decimals. For example, 1536 bytes gives "1.5 KB", and
        // 5,000,000 bytes is 4.77 MiB and prints as "4.8 MB".
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1048576L) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0d);
        }
        if (bytes < 1073741824L) {
            return String.format(Locale.US, "%.1f MB", bytes / 1048576.0d);
        }
        return String.format(Locale.US, "%.2f GB", bytes / 1073741824.0d);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 20 dp becomes 55 px and 8 dp becomes 22 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // A padded vertical column holding the given views, for dialog bodies.
    public View createColumn(View... views) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // The left and right padding are 20 dp and the top is 8 dp. The bottom has none, since the
        // dialog's buttons follow.
        column.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), 0);
        for (View view : views) {
            column.addView(view);
        }
        return column;
    }

    public View createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        return button;
    }

    public View createDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(Color.LTGRAY);
        // Math.max keeps the divider at least one pixel tall even when rounding a single dp would
        // give zero.
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dpToPx(1))));
        return divider;
    }

    public void shareIntent(String chooserTitle, Intent intent) {
        startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void openUrl(String url) {
        try {
            // Any failure to start the viewer, such as no app handling the link, ends in a toast
            // instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showToast("Bağlantıyı açacak uygulama bulunamadı");
        }
    }

    // The provider's display name of a picked file, or "" when it has none.
    public String readDisplayName(Uri uri) {
        // Asks the provider for its _display_name column. Any query failure or empty cursor falls
        // through to the URI's last path segment, and only when that is missing too does the
        // result become "".
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        String last = uri.getLastPathSegment();
        return last != null ? last : "";
    }

    public MaterialAlertDialogBuilder dialog(String title) {
        // Every dialog in this screen starts from this builder, so they all share the Material
        // style and differ only in title.
        return new MaterialAlertDialogBuilder(this).setTitle(title);
    }

    // ---------------------------------------------------------------- map, location, menus

    // The osmdroid map shows only stored or offline tiles: it never fetches from the network.
    public void prepareOfflineMapView() {
        MapView mapView = binding.mapView;
        mapView.setUseDataConnection(false);
        mapView.setMultiTouchControls(true);
        // Starts at zoom 15 on a fixed point. resetView returns to the same point when there is no
        // fix.
        mapView.getController().setZoom(15.0d);
        mapView.getController().setCenter(new GeoPoint(36.49d, 36.36d));
    }

    // Shows the panels of a map mode; sensors run only in compass mode.
    public void setMapMode(MapMode mode) {
        // mapType must change before refreshOverlays, which draws only on the map this field
        // names. The map being left keeps its old drawing but is hidden.
        mapType = mode;
        boolean compass = mode == MapMode.COMPASS;
        binding.mainPanel.setVisibility(compass ? View.GONE : View.VISIBLE);
        binding.sidePanel.setVisibility(compass ? View.GONE : View.VISIBLE);
        binding.compassPanel.setVisibility(compass ? View.VISIBLE : View.GONE);
        binding.googleMap.setVisibility(mode == MapMode.SATELLITE ? View.VISIBLE : View.GONE);
        binding.mapView.setVisibility(mode == MapMode.OFFLINE ? View.VISIBLE : View.GONE);
        setSensorMode(compass ? 1 : 0);
        refreshOverlays();
        updateInfoPanel(false);
    }

    // 1 listens to the rotation-vector sensor, else to accelerometer + magnetometer; 0 stops.
    public void setSensorMode(int mode) {
        if (sensorManager == null) {
            return;
        }
        // Unregistering first makes repeated calls harmless: the listener is never registered
        // twice. Clearing the readings keeps an old magnetometer value from being paired with a
        // new accelerometer value.
        sensorManager.unregisterListener(this);
        gravity = null;
        geomagnetic = null;
        if (mode != 1) {
            return;
        }
        if (rotationSensor != null) {
            // SENSOR_DELAY_UI gives rates suited to redrawing the compass, not the fastest the
            // hardware offers.
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
        } else if (accelerometerSensor != null && magneticSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both sensor routes fill the same 3x3 rotation matrix. getOrientation then turns it into
        // angles, and only the azimuth is used.
        float[] rotation = new float[9];
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
        } else {
            if (type == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }
            // The fallback path needs both readings. getRotationMatrix returns false when the
            // gravity reading is unusable, such as in free fall, and the event is then dropped.
            if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                return;
            }
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth is in radians from -π to π, so the heading passed on ranges from -180 to 180
        // degrees. For example, -π/2 becomes -90.
        binding.compassView.setDeviceHeading((float) Math.toDegrees(orientation[0]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public boolean hasLocationPermission() {
        // Either permission is enough. With only coarse location, the fixes are less precise, but
        // updates still run.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Fixes from GPS and the network provider, starting with the newest last known one.
    public void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        try {
            // Removing earlier requests first lets this method run again, for example after
            // permission is granted, without registering this listener twice.
            locationManager.removeUpdates(this);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // requestLocationUpdates throws for a provider the device does not have, so
                // missing providers are skipped.
                if (!locationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                // Asks for a fix every 2000 ms with no minimum distance, so the panel updates even
                // when standing still.
                locationManager.requestLocationUpdates(provider, 2000L, 0.0f, this);
                Location last = locationManager.getLastKnownLocation(provider);
                // GPS is checked first and network second. If GPS's last fix is ten minutes old
                // and the network's is one minute old, both are applied in turn, and the network
                // fix ends up current.
                if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                    onLocationUpdate(last);
                }
            }
        } catch (SecurityException e) {
            // Permission can be revoked between the check and the request; the SecurityException
            // then ends in a toast.
            showToast("Konum izni gerekli");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationUpdate(location);
    }

    public void onLocationUpdate(Location location) {
        currentLocation = location;
        // Without compass sensors the heading comes from the GPS course while moving.
        if (rotationSensor == null && (accelerometerSensor == null || magneticSensor == null) && location.hasBearing()) {
            binding.compassView.setDeviceHeading(location.getBearing());
        }
        // Every fix redraws the whole active map, which is how the current-position marker moves.
        refreshOverlays();
        updateInfoPanel(false);
    }

    // Position, target distance and bearing in the info panel and on the compass; with the voice
    // alert on, speaks them now (announce) or when the interval has passed.
    public void updateInfoPanel(boolean announce) {
        Location location = currentLocation;
        binding.locationText.setText(location == null ? "GPS bekleniyor…"
                : String.format(Locale.US, "Konum: %.6f, %.6f  ±%.0f m", location.getLatitude(), location.getLongitude(), location.getAccuracy()));
        // Runs on every call, so turning the alert off silences speech at the next update.
        if (!voiceAlertEnabled && speech != null) {
            speech.stop();
        }
        GeoRecord record = target;
        // With a target but no fix, the text says the position is awaited. The compass target
        // arrow and distance are cleared in both cases.
        if (record == null || location == null) {
            binding.targetText.setText(record == null ? "Hedef yok" : "Hedef: " + record.name + " — konum bekleniyor");
            binding.compassView.setTargetBearing(null);
            binding.compassView.setTargetDistanceText("");
            return;
        }
        float[] result = new float[2];
        // results[0] is the distance in metres, and results[1] is the initial bearing in degrees
        // from -180 to 180.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), record.latitude, record.longitude, result);
        // Shifts the bearing into 0 to 360. For example, -45 becomes 315, and 90 stays 90.
        float bearing = (result[1] + 360.0f) % 360.0f;
        String distance = AppSupport.formatDistance(result[0]);
        binding.targetText.setText(String.format(Locale.US, "Hedef: %s — %s, %.0f° %s", record.name, distance, bearing, AppSupport.bearingToCompass(bearing)));
        binding.compassView.setTargetBearing(bearing);
        binding.compassView.setTargetDistanceText(distance);
        long now = SystemClock.elapsedRealtime();
        // Speaks when asked to, on the first chance after setTarget or clearTarget sets
        // lastSpeakTime to zero, or once at least 15000 ms have passed. With fixes every two
        // seconds, that is about one announcement per 15 seconds.
        if (voiceAlertEnabled && speech != null && (announce || lastSpeakTime == 0L || now - lastSpeakTime >= 15000L)) {
            lastSpeakTime = now;
            // Below 1000 m the distance is whole metres. Above that it is one decimal of
            // kilometres with Turkish formatting, so 1234 m is spoken as "1,2 kilometre".
            String spoken = result[0] < 1000.0f ? Math.round(result[0]) + " metre" : String.format(new Locale("tr", "TR"), "%.1f kilometre", result[0] / 1000.0f);
            String[] directions = {"kuzey", "kuzeydoğu", "doğu", "güneydoğu", "güney", "güneybatı", "batı", "kuzeybatı"};
            // The eight directions run clockwise from north. A bearing of 350 gives 7.78, which
            // rounds to 8 and wraps to 0 (north); 100 gives 2.22, which rounds to 2 (east).
            // QUEUE_FLUSH drops any unfinished announcement.
            speech.speak("Hedefe " + spoken + ", " + directions[Math.round(bearing / 45.0f) % 8] + " yönünde", TextToSpeech.QUEUE_FLUSH, null, "target");
        }
    }

    public void showMyLocation() {
        Location location = currentLocation;
        if (location == null) {
            showToast("GPS konumu yok");
            return;
        }
        // Leaves compass mode first, because both maps are hidden there and a camera move would
        // not be seen.
        prepareMap();
        moveCamera(new GeoPoint(location.getLatitude(), location.getLongitude()), 18.0d);
    }

    // Tap on the "current" marker.
    public void showCurrentLocationOptions(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String[] items = {"Konumumu Paylaş", "Bu Konumu Kaydet", "Fotoğraflı Not Ekle", "Araç Noktası Yap"};
        // Items are handled by position: share, save, photo note, then car point.
        dialog(String.format(Locale.US, "Konumum %.6f, %.6f", latitude, longitude)).setItems(items, (d, which) -> {
            if (which == 0) {
                shareLocation("Anlık Konumum", "Welmetia Arazi Navigasyon üzerinden paylaşıldı", latitude, longitude);
            } else if (which == 1) {
                showSavePointDialog();
            } else if (which == 2) {
                showPhotoNoteDialog(latitude, longitude, "Arazi Notu");
            } else {
                // Reuses the car-point menu's listener with its first item, so this choice behaves
                // like picking that item in showCarPointMenu.
                new SavedLocationMenuListener(this, 16).onClick(d, 0);
            }
        }).setNegativeButton("Kapat", null).show();
    }

    public void shareLocation(String title, String text, double latitude, double longitude) {
        // The body is the title, the coordinates to six decimals, and then the text only when it
        // is not blank.
        StringBuilder body = new StringBuilder(title).append('\n')
                .append(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        if (text != null && !text.trim().isEmpty()) {
            body.append('\n').append(text);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.toString());
        shareIntent(title, intent);
    }

    // Redraws the active map from the stored data; compass mode draws nothing.
    public void refreshOverlays() {
        // Returns when called before onCreate has set binding, since both maps are reached through
        // it.
        if (binding == null) {
            return;
        }
        if (mapType == MapMode.SATELLITE && googleMap != null) {
            // clear() removes every marker, line, circle and ground overlay on the Google map,
            // which is why everything is redrawn below.
            googleMap.clear();
        } else if (mapType == MapMode.OFFLINE) {
            // Removes only the overlays this class added, so areaTapOverlay and anything else on
            // the view stay.
            binding.mapView.getOverlays().removeAll(mapOverlays);
            mapOverlays.clear();
        } else {
            return;
        }
        // osmdroid draws later overlays on top. Drawing KMZ, area, track and notes first and the
        // current position last puts the position marker above everything else.
        drawImportedKmz();
        drawArea();
        drawTrack();
        drawPhotoNotes();
        // Saved points are read from storage on every redraw and appear only while their
        // visibility setting is on.
        if (AppSupport.areSavedLocationsVisible(this)) {
            for (GeoRecord point : AppSupport.loadPoints(this)) {
                addMarker(point.latitude, point.longitude, point.name, BitmapDescriptorFactory.HUE_AZURE,
                        new GoogleMarkerAction("saved", point.id), new ActionRunnable(this, point, 0));
            }
        }
        if (carPoint != null) {
            addMarker(carPoint.latitude, carPoint.longitude, carPoint.name, BitmapDescriptorFactory.HUE_VIOLET, null, null);
        }
        if (target != null) {
            addMarker(target.latitude, target.longitude, target.name, BitmapDescriptorFactory.HUE_RED,
                    new GoogleMarkerAction("target", target.id), new ActionRunnable(this, target, 1));
        }
        if (currentLocation != null) {
            addMarker(currentLocation.getLatitude(), currentLocation.getLongitude(), "Konumum", BitmapDescriptorFactory.HUE_GREEN,
                    new GoogleMarkerAction("current"), new CallbackAdapter(this, currentLocation, 2));
        }
        if (mapType == MapMode.OFFLINE) {
            // The osmdroid view does not redraw by itself after its overlay list changes, unlike
            // the Google map.
            binding.mapView.invalidate();
        }
    }

    // Adds a marker to the active map: a tagged Google marker, or an osmdroid marker whose tap runs onTap.
    public void addMarker(double latitude, double longitude, String title, float hue, GoogleMarkerAction tag, ActionCallback onTap) {
        // Nothing is drawn in compass mode or before the Google map is ready. The tag may be null,
        // as for the car point.
        if (mapType == MapMode.SATELLITE && googleMap != null) {
            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(title)
                    .icon(BitmapDescriptorFactory.defaultMarker(hue)));
            if (marker != null) {
                marker.setTag(tag);
            }
        } else if (mapType == MapMode.OFFLINE) {
            org.osmdroid.views.overlay.Marker marker = new org.osmdroid.views.overlay.Marker(binding.mapView);
            marker.setPosition(new GeoPoint(latitude, longitude));
            marker.setTitle(title);
            marker.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
            if (onTap != null) {
                // Returning true marks the tap as handled, so osmdroid's default marker handling
                // does not run after onTap.
                marker.setOnMarkerClickListener((m, mapView) -> {
                    onTap.onAction();
                    return true;
                });
            }
            addOverlay(marker);
        }
    }

    // Adds a line (closed = polygon outline) to the active map.
    public void addLine(List<GeoPoint> points, int color, boolean closed) {
        // An empty list or a single vertex draws nothing, since a line needs two points.
        if (points.size() < 2) {
            return;
        }
        // The copy lets a closed line add its first point again without changing the caller's
        // list. For example, a triangle A, B, C becomes A, B, C, A.
        ArrayList<GeoPoint> path = new ArrayList<>(points);
        if (closed) {
            path.add(points.get(0));
        }
        if (mapType == MapMode.SATELLITE && googleMap != null) {
            // The width is in screen pixels, not metres.
            PolylineOptions options = new PolylineOptions().color(color).width(6.0f);
            for (GeoPoint point : path) {
                options.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            googleMap.addPolyline(options);
        } else if (mapType == MapMode.OFFLINE) {
            Polyline line = new Polyline(binding.mapView);
            line.setPoints(path);
            line.getOutlinePaint().setColor(color);
            addOverlay(line);
        }
    }

    // Adds small dots (scan points) to the active map.
    public void addDots(List<GeoPoint> points, double radiusMeters) {
        // radiusMeters applies only to the Google circles; the osmdroid branch hands PointOverlay
        // just the points.
        if (mapType == MapMode.SATELLITE && googleMap != null) {
            for (GeoPoint point : points) {
                googleMap.addCircle(new CircleOptions().center(new LatLng(point.getLatitude(), point.getLongitude()))
                        .radius(radiusMeters).strokeWidth(0.0f).fillColor(0xFFFFA726));
            }
        } else if (mapType == MapMode.OFFLINE) {
            PointOverlay overlay = new PointOverlay();
            // The overlay holds its own copy, so later changes to scanPoints do not alter what is
            // drawn until the next redraw.
            overlay.points = new ArrayList<>(points);
            addOverlay(overlay);
        }
    }

    // An osmdroid overlay that refreshOverlays removes on the next redraw.
    public void addOverlay(Overlay overlay) {
        // The same overlay goes into both lists, which is what lets refreshOverlays remove it
        // again.
        mapOverlays.add(overlay);
        binding.mapView.getOverlays().add(overlay);
    }

    // Leaves compass mode for the satellite map before the camera moves.
    public void prepareMap() {
        // The other modes are left unchanged, so a move in offline mode stays on the osmdroid map.
        if (mapType == MapMode.COMPASS) {
            setMapMode(MapMode.SATELLITE);
        }
    }

    // Moves both maps, so switching modes keeps the place.
    public void moveCamera(GeoPoint point, double zoom) {
        // The osmdroid view is always moved. The Google map is moved only once it exists.
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLatitude(), point.getLongitude()), (float) zoom));
        }
        binding.mapView.getController().setZoom(zoom);
        binding.mapView.getController().setCenter(point);
    }

    // North up, no tilt, on the current position (zoom 17) or the start view (zoom 15).
    public void resetView() {
        Location location = currentLocation;
        // Without a fix, the view returns to the fixed start point used by prepareOfflineMapView.
        GeoPoint point = location != null ? new GeoPoint(location.getLatitude(), location.getLongitude()) : new GeoPoint(36.49d, 36.36d);
        float zoom = location != null ? 17.0f : 15.0f;
        if (googleMap != null) {
            // A CameraPosition with tilt 0 and bearing 0 puts north up and removes any tilt the
            // user added.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(point.getLatitude(), point.getLongitude()), zoom, 0.0f, 0.0f)));
        }
        // Rotation is reset on the osmdroid view as well, so both maps agree after a mode switch.
        binding.mapView.setMapOrientation(0.0f);
        binding.mapView.getController().setZoom(zoom);
        binding.mapView.getController().setCenter(point);
        showToast("Görünüm sıfırlandı");
    }

    // Long-press on the satellite map: the map-point menu, or a vertex while drawing an area.
    public void onMapTap(GeoPoint point) {
        // During area drawing, a long press adds a vertex just like a plain tap, and no menu
        // opens.
        if (areaDrawing) {
            addAreaPoint(point);
            return;
        }
        String[] items = {"Hedef Olarak Seç", "Hızlı Kaydet", "Ad ve Notla Kaydet", "Fotoğraflı Not Ekle", "Araç Noktası Yap", "Tarama Merkezi Seç"};
        // MapActionListener with index 1 serves these items by position, so their order must match
        // it.
        dialog(String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude()))
                .setItems(items, new MapActionListener(this, point, 1)).setNegativeButton("Kapat", null).show();
    }

    public void openSurferCenter(double latitude, double longitude, String name) {
        // The centre is passed as the extras center_lat, center_lon and center_name.
        startActivity(new Intent(this, SurferDatActivity.class)
                .putExtra("center_lat", latitude).putExtra("center_lon", longitude).putExtra("center_name", name));
    }

    public void showMainMenu() {
        String[] items = {"Navigasyon ve Hedef", "Kayıtlı Konumlar", "Fotoğraflı Notlar", "Arazi Çalışmaları", "Dosya ve Harita", "Surfer DAT ve Analiz"};
        // SavedLocationMenuListener with index 13 serves the main-menu items by position.
        dialog("Ana Menü").setItems(items, new SavedLocationMenuListener(this, 13)).setNegativeButton("Kapat", null).show();
    }

    public void showInfo() {
        String version = "";
        try {
            // A failed package lookup leaves the version empty, and a null versionName is printed
            // as nothing.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Every count is read from storage when the dialog opens, so it reflects what is stored
        // now.
        String message = "Welmetia Arazi Navigasyon " + (version == null ? "" : version)
                + "\n\nKayıtlı konum: " + AppSupport.loadPoints(this).size()
                + "\nFotoğraflı not: " + AppSupport.loadNotes(this).size()
                + "\nKayıtlı KMZ: " + AppSupport.loadImportedKmz(this).size()
                + "\nÇevrimdışı harita: " + AppSupport.loadOfflineMaps(this).size()
                + "\nHedef: " + (target == null ? "yok" : target.name)
                + "\nAraç noktası: " + (carPoint == null ? "yok" : "kayıtlı");
        dialog("Bilgi").setMessage(message).setPositiveButton("Tamam", null)
                .setNeutralButton("Ana Menü", new SavedLocationMenuListener(this, 0)).show();
    }

    public void showHelp() {
        dialog("Yardım").setMessage("• Menü: bütün işlemler.\n"
                + "• Haritaya uzun basın: hedef, konum kaydı, fotoğraflı not, araç noktası, tarama merkezi.\n"
                + "• İşaretlere dokunun: hedef, kayıtlı konum, not, KMZ ve konumunuzun seçenekleri.\n"
                + "• Pusula: cihaz yönü, hedef yönü ve uzaklığı. Görünüm ile haritaya dönün.\n"
                + "• Sesli Uyarı: hedef uzaklığını ve yönünü aralıklarla söyler.\n"
                + "• Çevrimdışı Harita: MBTiles, SQLiteDB veya Mapsforge .map dosyası ekleyin.")
                .setPositiveButton("Tamam", null).setNeutralButton("Ana Menü", new SavedLocationMenuListener(this, 15)).show();
    }

    public void showLocationHelp() {
        // Accuracy is shown as a whole-metre radius.
        String state = currentLocation == null ? "Henüz GPS konumu alınmadı."
                : String.format(Locale.US, "Son konum: %.6f, %.6f (±%.0f m)", currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAccuracy());
        dialog("Konum Yardımı").setMessage(state + "\n\nAçık alanda GPS daha doğru çalışır. Konum izni kapalıysa uygulama ayarlarından açın.")
                .setPositiveButton("Konumumu Paylaş", new SavedLocationMenuListener(this, 1))
                .setNeutralButton("Ayarları Aç", new SavedLocationMenuListener(this, 28))
                .setNegativeButton("Kapat", null).show();
    }

    public void showMapTools() {
        String[] items = {"Konumumu Haritada Göster", "Görünümü Sıfırla", "Koordinata Git", "Araç Noktası", "Kayıtlı Konumlar"};
        // Items 0 to 3 run here directly. The last item passes its own index 4 on to
        // SavedLocationMenuListener 11, the same listener the point menu's back button uses.
        dialog("Harita Araçları").setItems(items, (d, which) -> {
            if (which == 0) {
                showMyLocation();
            } else if (which == 1) {
                resetView();
            } else if (which == 2) {
                showGoToCoordinateDialog();
            } else if (which == 3) {
                showCarPointMenu();
            } else {
                new SavedLocationMenuListener(this, 11).onClick(d, which);
            }
        }).setNeutralButton("Ana Menü", new SavedLocationMenuListener(this, 8)).setNegativeButton("Kapat", null).show();
    }

    // Satellite map, offline map (the active one, if any) or compass.
    public void showDisplayMenu() {
        String[] items = {"Uydu Harita", "Çevrimdışı Harita", "Pusula"};
        // Marks the current mode with a check mark, using the ordinal rule described at mapType.
        items[mapType.ordinal()] = "✓ " + items[mapType.ordinal()];
        dialog("Görünüm").setItems(items, (d, which) -> {
            if (which == 0) {
                setMapMode(MapMode.SATELLITE);
            } else if (which == 1) {
                // A null or unknown active id matches no record, so the view switches to an empty
                // offline map and shows a hint.
                String activeId = AppSupport.getActiveMapId(this);
                OfflineMapRecord active = null;
                for (OfflineMapRecord record : AppSupport.loadOfflineMaps(this)) {
                    if (record.recordId.equals(activeId)) {
                        active = record;
                    }
                }
                if (active != null) {
                    openOfflineMap(active, false);
                } else {
                    setMapMode(MapMode.OFFLINE);
                    showToast("Açık çevrimdışı harita yok; Çevrimdışı Harita menüsünden ekleyin");
                }
            } else {
                // Compass mode is reached through the compass button's own click handler, so it
                // runs the same path as pressing that button.
                binding.compassButton.performClick();
            }
        }).setNegativeButton("Kapat", null).show();
    }

    // ---------------------------------------------------------------- saved points, target, voice alert, car point

    // Target, car point and the drawn area as stored.
    public void restoreState() {
        // Missing stored entries leave target and carPoint null. This runs once from onCreate, so
        // addAll fills an empty list.
        target = AppSupport.loadPointByKey(this, "target");
        carPoint = AppSupport.loadPointByKey(this, "car");
        areaPoints.addAll(AppSupport.loadPointList(this, "saved_area"));
        scanPoints = AppSupport.loadPointList(this, "saved_scan_points");
    }

    public void showSavePointDialog() {
        Location location = currentLocation;
        // Saving always uses the latest fix, so nothing happens without one.
        if (location == null) {
            showToast("Konumu kaydetmek için GPS konumu gerekli");
            return;
        }
        EditText name = new EditText(this);
        name.setHint("Nokta adı");
        EditText note = new EditText(this);
        note.setHint("Konum notu (isteğe bağlı)");
        note.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dialog("Konumu Kaydet").setMessage(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()))
                .setView(createColumn(name, note))
                .setPositiveButton("Kaydet", new SaveLocationClickListener(name, this, location, note, 1))
                .setNegativeButton("İptal", null).show();
    }

    // The "Kayıtlı Konumlar (N)" list; a pick opens the point menu.
    public void showSavedLocations() {
        // Calls the listener directly, with no dialog and which set to 0, to build the list.
        new SavedLocationMenuListener(this, 10).onClick(null, 0);
    }

    // Check boxes with select-all; the positive button deletes the selection, the neutral one all.
    public void deleteSavedLocations() {
        // An empty store shows a toast instead of an empty dialog.
        List<GeoRecord> points = AppSupport.loadPoints(this);
        if (points.isEmpty()) {
            showToast("Kayıtlı konum bulunmuyor");
            return;
        }
        showCheckBoxDelete("Kayıtlı Konumları Sil", points, 1, point -> String.format(Locale.US, "%s\n%.6f, %.6f", point.name, point.latitude, point.longitude),
                dialog("Tüm Kayıtlı Konumlar").setMessage("Bütün kayıtlı konumlar silinsin mi?")
                        .setPositiveButton("Sil", new MainMenuClickListener(this, 1)));
    }

    // Check boxes with select-all (kind 1 saved points, 0 photo notes); the positive button deletes the
    // selection (DialogButtonBinder), the neutral one asks before deleting all.
    <T> void showCheckBoxDelete(String title, List<T> items, int kind, java.util.function.Function<T, String> label, MaterialAlertDialogBuilder deleteAll) {
        // selected holds the ids of the checked items; a set ignores duplicates and keeps the
        // order of checking. updating is one flag shared by the item listeners and the select-all
        // listener.
        LinkedHashSet<String> selected = new LinkedHashSet<>();
        Ref.BooleanRef updating = new Ref.BooleanRef();
        ArrayList<Pair<T, CheckBox>> boxes = new ArrayList<>();
        CheckBox selectAll = new CheckBox(this);
        selectAll.setText("Tümünü seç");
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (T item : items) {
            CheckBox box = new CheckBox(this);
            box.setText(label.apply(item));
            // Each item's listener also gets the full box list and the select-all box, so one
            // change can update both.
            box.setOnCheckedChangeListener(new SelectAllCheckListener(updating, selected, item, boxes, selectAll, kind));
            boxes.add(new Pair<>(item, box));
            rows.addView(box);
        }
        // The select-all listener gets the opposite kind: saved points (1) pass 0 and photo notes
        // (0) pass 1.
        selectAll.setOnCheckedChangeListener(new SelectAllCheckListener2(updating, boxes, selected, items, 1 - kind));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        Ref.ObjectRef<AlertDialog> dialogRef = new Ref.ObjectRef<>();
        // The positive button is created with no listener. What it does comes only from
        // DialogButtonBinder, which gets the dialog once it is shown.
        AlertDialog alert = dialog(title).setView(createColumn(selectAll, scroll))
                .setPositiveButton("Seçilenleri Sil", null)
                .setNeutralButton("Tümünü Sil", (d, which) -> deleteAll.setNegativeButton("İptal", null).show())
                .setNegativeButton("İptal", null).create();
        // The reference is filled before show, so the show listener finds the dialog.
        dialogRef.element = alert;
        alert.setOnShowListener(new DialogButtonBinder(kind, dialogRef, this, selected));
        alert.show();
    }

    // Share, set target, Surfer centre, details and delete for one saved point.
    public void showPointMenu(GeoRecord record) {
        // The buttons get the dialog through this reference, which is filled before show, so they
        // can dismiss the menu.
        Ref.ObjectRef<AlertDialog> dialogRef = new Ref.ObjectRef<>();
        String[] labels = {"Paylaş", "Hedef Yap", "Surfer Merkezi Yap", "Ayrıntılar"};
        // The array has one more slot than labels, for the delete button added after the loop.
        View[] buttons = new View[labels.length + 1];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = createButton(labels[i]);
            // Index i follows the label order, so LocationMenuClickListener sees 0 for share
            // through 3 for details.
            buttons[i].setOnClickListener(new LocationMenuClickListener(dialogRef, this, record, i));
        }
        buttons[labels.length] = createButton("Sil");
        buttons[labels.length].setOnClickListener(v -> {
            // The point menu closes before the confirmation opens. Both confirmation buttons use
            // DeleteLocationClickListener, built through different constructors.
            dialogRef.element.dismiss();
            dialog("Konumu Sil").setMessage(record.name + " silinsin mi?")
                    .setPositiveButton("Sil", new DeleteLocationClickListener(this, record, false))
                    .setNegativeButton("Vazgeç", new DeleteLocationClickListener(false, this, record)).show();
        });
        AlertDialog alert = dialog(record.name).setMessage(String.format(Locale.US, "%.6f, %.6f", record.latitude, record.longitude))
                .setView(createColumn(buttons)).setNeutralButton("Geri", new SavedLocationMenuListener(this, 11))
                .setNegativeButton("Kapat", null).create();
        dialogRef.element = alert;
        alert.show();
    }

    public void showPointDetails(GeoRecord record) {
        showPointDetails(record, record.name);
    }

    public void showPointDetails(GeoRecord record, String title) {
        StringBuilder message = new StringBuilder(record.name).append('\n')
                .append(String.format(Locale.US, "%.6f, %.6f", record.latitude, record.longitude));
        // A null or empty note adds no line.
        if (record.noteText != null && !record.noteText.isEmpty()) {
            message.append("\nNot: ").append(record.noteText);
        }
        // The timestamp is in milliseconds and is shown in the device's time zone.
        message.append("\nKayıt: ").append(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(record.timestamp)));
        if (currentLocation != null) {
            // A one-element array is enough, because only the distance is wanted, not the bearing.
            float[] result = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), record.latitude, record.longitude, result);
            message.append("\nUzaklık: ").append(AppSupport.formatDistance(result[0]));
        }
        dialog(title).setMessage(message.toString()).setPositiveButton("Seçenekler", (d, which) -> showPointMenu(record))
                .setNeutralButton("Kayıtlı Konumlar", new SavedLocationMenuListener(this, 27))
                .setNegativeButton("Kapat", null).show();
    }

    public void sharePoint(GeoRecord record) {
        shareLocation(record.name, record.noteText, record.latitude, record.longitude);
    }

    public void addMapPoint(String name, String note, double latitude, double longitude) {
        // Each point gets a random UUID as its id. The fifth argument is null here, while
        // showPhotoLocation passes "target".
        AppSupport.addPoint(this, new GeoRecord(UUID.randomUUID().toString(), name, latitude, longitude, null, note, 48));
        refreshOverlays();
        showToast("Konum kaydedildi");
    }

    // Stores the target and redraws; the voice alert speaks about it at once.
    public void setTarget(GeoRecord record) {
        // With lastSpeakTime reset to zero, the updateInfoPanel call inside refreshTarget
        // announces the new target at once when the voice alert is on.
        target = record;
        AppSupport.saveTarget(this, record);
        lastSpeakTime = 0L;
        refreshTarget();
    }

    /**
     * Unlike showMyLocation, this does not leave compass mode, so in compass mode the camera moves
     * behind the hidden maps.
     */
    public void navigateToPoint(GeoRecord record) {
        setTarget(record);
        zoomToTarget(new GeoPoint(record.latitude, record.longitude));
        showToast("Hedef: " + record.name);
    }

    public void refreshTarget() {
        refreshOverlays();
        updateInfoPanel(false);
    }

    public void zoomToTarget(GeoPoint point) {
        moveCamera(point, 17.0d);
    }

    public void clearTarget() {
        target = null;
        // Storing null records that there is no target, so restoreState finds none at the next
        // start.
        AppSupport.saveTarget(this, null);
        if (speech != null) {
            speech.stop();
        }
        lastSpeakTime = 0L;
        refreshOverlays();
        updateInfoPanel(false);
        showToast("Hedef temizlendi");
    }

    public void confirmClearTarget() {
        // Without a target there is nothing to confirm, so only a toast appears.
        if (target == null) {
            showToast("Hedef yok");
            return;
        }
        dialog("Hedefi Temizle").setMessage(target.name + " hedefi temizlensin mi?")
                .setPositiveButton("Temizle", new SavedLocationMenuListener(this, 20)).setNegativeButton("İptal", null).show();
    }

    // Tap on the target marker: zoom to it, save it as a point, or clear it.
    public void showTargetOptions(GeoRecord record) {
        String[] items = {"Hedefe Yakınlaş", "Hedefi Konum Olarak Kaydet", "Hedefi Temizle"};
        dialog(record.name).setItems(items, (d, which) -> {
            if (which == 0) {
                zoomToTarget(new GeoPoint(record.latitude, record.longitude));
                // Passing true announces the distance and direction at once, ignoring the
                // 15-second interval.
                updateInfoPanel(true);
            } else if (which == 1) {
                EditText name = new EditText(this);
                name.setHint("Nokta adı");
                name.setText(record.name);
                EditText note = new EditText(this);
                note.setHint("Konum notu (isteğe bağlı)");
                // A null note shows as an empty field, since TextView treats a null text as empty.
                note.setText(record.noteText);
                dialog("Hedefi Kaydet").setView(createColumn(name, note))
                        .setPositiveButton("Kaydet", new SaveLocationClickListener(this, name, record, note))
                        .setNegativeButton("İptal", null).show();
            } else {
                confirmClearTarget();
            }
        }).setNegativeButton("Kapat", null).show();
    }

    public void showGoToCoordinateDialog() {
        EditText latitude = new EditText(this);
        latitude.setHint("Enlem (ör. 41.008240)");
        EditText longitude = new EditText(this);
        longitude.setHint("Boylam (ör. 28.978359)");
        // Plain text input accepts any characters, such as a minus sign or a comma.
        // CoordinateDialogListener reads both fields when Git is pressed.
        for (EditText input : new EditText[]{latitude, longitude}) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        dialog("Koordinata Git").setView(createColumn(latitude, longitude))
                .setPositiveButton("Git", new CoordinateDialogListener(latitude, longitude, this))
                .setNegativeButton("İptal", null).show();
    }

    public void showCarPointMenu() {
        String title = carPoint == null ? "Araç Noktası"
                : String.format(Locale.US, "Araç Noktası (%.6f, %.6f)", carPoint.latitude, carPoint.longitude);
        String[] items = {"Bulunduğum Yeri Araç Noktası Yap", "Araca Git", "Araç Noktasını Sil"};
        // SavedLocationMenuListener with index 16 serves these three items by position;
        // showCurrentLocationOptions reuses it.
        dialog(title).setItems(items, new SavedLocationMenuListener(this, 16)).setNegativeButton("Kapat", null).show();
    }

    // ---------------------------------------------------------------- photo notes

    // Draws the visible photo notes (tag "note") with addMarker.
    public void drawPhotoNotes() {
        for (PhotoNote note : AppSupport.loadNotes(this)) {
            // Visibility is stored per note id, so hidden notes stay in storage but are not drawn.
            if (AppSupport.isNoteVisible(this, note.id)) {
                addMarker(note.latitude, note.longitude, note.title, BitmapDescriptorFactory.HUE_ORANGE,
                        new GoogleMarkerAction("note", note.id), new CallbackAdapter(this, note, 1));
            }
        }
    }

    // The image file scaled down (never up) to fit maxWidth x maxHeight; null when it cannot be decoded.
    public static Bitmap decodeScaledBitmap(int maxWidth, int maxHeight, String path) {
        try {
            // The whole file is read into memory and then decoded through ScaledImageDecoder. A
            // missing, unreadable or undecodable file ends in the catch below.
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(java.nio.ByteBuffer.wrap(kotlin.io.FilesKt.readBytes(new File(path)))),
                    new ScaledImageDecoder(maxWidth, maxHeight));
        } catch (Exception e) {
            return null;
        }
    }

    // Title and description, then the photo picker (NoteDialogListener); the note goes to latitude, longitude.
    public void showPhotoNoteDialog(double latitude, double longitude, String defaultTitle) {
        EditText title = new EditText(this);
        title.setHint("Not başlığı");
        title.setText(defaultTitle);
        EditText description = new EditText(this);
        description.setHint("Açıklama (isteğe bağlı)");
        description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dialog("Fotoğraflı Not").setMessage(String.format(Locale.US, "%.6f, %.6f", latitude, longitude))
                .setView(createColumn(title, description))
                .setPositiveButton("Fotoğraf Seç", new NoteDialogListener(this, title, description, latitude, longitude))
                .setNegativeButton("İptal", null).show();
    }

    // The notes, newest first; a row opens its note, shows it on the map, shares or deletes it.
    public void showPhotoNotesDialog() {
        // The loaded list is copied so sorting does not change it.
        List<PhotoNote> notes = new ArrayList<>(AppSupport.loadNotes(this));
        if (notes.isEmpty()) {
            showToast("Fotoğraflı not bulunmuyor");
            return;
        }
        notes.sort(new SortComparator(0));
        Ref.ObjectRef<AlertDialog> dialogRef = new Ref.ObjectRef<>();
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        // The buttons take indices 2 to 5 in this label order. The title row takes 0 and the info
        // row 1, so DialogActionClickListener sees six distinct actions.
        String[] labels = {"Aç", "Haritada", "Paylaş", "Sil"};
        for (PhotoNote note : notes) {
            TextView title = new TextView(this);
            title.setText(note.title + (AppSupport.isNoteVisible(this, note.id) ? "" : " (gizli)"));
            title.setTextSize(16.0f);
            TextView info = new TextView(this);
            // noteText is expected to be non-null here, since isEmpty is called on it directly.
            info.setText(String.format(Locale.US, "%.6f, %.6f", note.latitude, note.longitude) + (note.noteText.isEmpty() ? "" : "\n" + note.noteText));
            LinearLayout buttons = new LinearLayout(this);
            for (int i = 0; i < labels.length; i++) {
                View button = createButton(labels[i]);
                button.setOnClickListener(new DialogActionClickListener(dialogRef, this, note, i + 2));
                // Zero width with weight 1 gives the four buttons equal shares of the row.
                buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }
            title.setOnClickListener(new DialogActionClickListener(dialogRef, this, note, 0));
            info.setOnClickListener(new DialogActionClickListener(dialogRef, this, note, 1));
            rows.addView(title);
            rows.addView(info);
            rows.addView(buttons);
            rows.addView(createDivider());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        // The title shows the number of notes, and the dialog reference is filled before show for
        // the row listeners.
        AlertDialog alert = dialog("Fotoğraflı Notlar (" + notes.size() + ")").setView(createColumn(scroll))
                .setNeutralButton("Notları Sil", (d, which) -> confirmDeletePhotoNotes())
                .setNegativeButton("Kapat", null).create();
        dialogRef.element = alert;
        alert.show();
    }

    // The per-note menu; the order follows PhotoActionListener's items.
    public void showPointActions(PhotoNote note) {
        boolean visible = AppSupport.isNoteVisible(this, note.id);
        // The toggle label follows the current visibility, and PhotoActionListener gets the same
        // flag.
        String[] items = {"Başlığı ve Notu Düzenle", "Konuma Git", "Hedef Yap", "Sil", visible ? "Haritada Gizle" : "Haritada Göster", "Ayrıntılar"};
        dialog(note.title).setItems(items, new PhotoActionListener(this, note, visible, 2))
                .setNeutralButton("Fotoğraflı Notlar", new SavedLocationMenuListener(this, 12))
                .setNegativeButton("Kapat", null).show();
    }

    // The photo with its title, text and coordinates.
    public void openPhotoNote(PhotoNote note) {
        TextView text = new TextView(this);
        text.setText((note.noteText.isEmpty() ? "" : note.noteText + "\n") + String.format(Locale.US, "%.6f, %.6f", note.latitude, note.longitude));
        // The photo is capped at 1600 by 1600 pixels. A null bitmap leaves the image empty and
        // adds a notice to the text instead.
        Bitmap bitmap = decodeScaledBitmap(1600, 1600, note.imagePath);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        if (bitmap == null) {
            text.append("\nFotoğraf açılamadı");
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(createColumn(image, text));
        dialog(note.title).setView(scroll)
                .setPositiveButton("Seçenekler", (d, which) -> showPointActions(note))
                .setNeutralButton("Geri", new PhotoActionListener(true, this, note))
                .setNegativeButton("Kapat", null).show();
    }

    // Switches to the map at the note.
    public void showPhotoNoteOnMap(PhotoNote note, boolean announce) {
        // Leaves compass mode, then moves both maps to zoom 18 on the note.
        prepareMap();
        moveCamera(new GeoPoint(note.latitude, note.longitude), 18.0d);
        if (announce) {
            // The toast says when the note is hidden, since no marker will be seen there.
            showToast(AppSupport.isNoteVisible(this, note.id) ? note.title : note.title + " haritada gizli");
        }
    }

    // The note's place on the map (false) or the note as the navigation target (true).
    public void showPhotoLocation(PhotoNote note, boolean asTarget) {
        if (asTarget) {
            // The note's id becomes the target record's id, and "target" is its type, so the
            // target keeps pointing at this note.
            navigateToPoint(new GeoRecord(note.id, note.title, note.latitude, note.longitude, "target", note.noteText, 0));
        } else {
            showPhotoNoteOnMap(note, false);
        }
    }

    // The image through the FileProvider, with the note's text and coordinates.
    public void sharePhotoNote(PhotoNote note) {
        // The text is the title, the note text when present, and the coordinates on their own
        // line.
        String text = note.title + (note.noteText.isEmpty() ? "" : "\n" + note.noteText)
                + String.format(Locale.US, "\n%.6f, %.6f", note.latitude, note.longitude);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, note.title).putExtra(Intent.EXTRA_TEXT, text);
        try {
            File file = new File(note.imagePath);
            if (file.exists()) {
                // The authority is the package name plus .fileprovider. getUriForFile throws for a
                // file outside the provider's configured paths, which the catch turns into a
                // toast.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Putting the URI in ClipData lets the read grant reach the app picked in the
                // chooser, not only the chooser itself.
                intent.setClipData(ClipData.newUri(getContentResolver(), file.getName(), uri));
            }
            shareIntent("Fotoğraflı notu paylaş", intent);
        } catch (Exception e) {
            showToast("Fotoğraflı not paylaşılamadı: " + e.getMessage());
        }
    }

    // Asks first; the list reopens after the delete while notes remain.
    public void deletePhotoNote(PhotoNote note) {
        dialog("Fotoğraflı Notu Sil").setMessage(note.title + " ve fotoğrafı silinsin mi?")
                .setPositiveButton("Sil", new PhotoActionListener(this, note, true, 0))
                .setNegativeButton("İptal", null).show();
    }

    public void editPhotoNote(PhotoNote note) {
        EditText title = new EditText(this);
        title.setHint("Not başlığı");
        title.setText(note.title);
        EditText description = new EditText(this);
        description.setHint("Açıklama (isteğe bağlı)");
        description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        description.setText(note.noteText);
        dialog("Fotoğraflı Notu Düzenle").setView(createColumn(title, description))
                .setPositiveButton("Kaydet", (d, which) -> {
                    // A blank title falls back to "Arazi Notu". The id, coordinates, timestamp and
                    // image path are kept.
                    String newTitle = title.getText().toString().trim();
                    List<PhotoNote> notes = new ArrayList<>(AppSupport.loadNotes(this));
                    // Every note with a matching id is replaced. If none matches, the list is
                    // saved unchanged.
                    for (int i = 0; i < notes.size(); i++) {
                        if (notes.get(i).id.equals(note.id)) {
                            notes.set(i, new PhotoNote(note.latitude, note.longitude, note.timestamp, note.id,
                                    newTitle.isEmpty() ? "Arazi Notu" : newTitle, note.imagePath, description.getText().toString().trim()));
                        }
                    }
                    AppSupport.saveNotes(this, notes);
                    refreshOverlays();
                    showToast("Fotoğraflı not güncellendi");
                })
                .setNeutralButton("Geri", new PhotoActionListener(false, this, note))
                .setNegativeButton("İptal", null).show();
    }

    public void showPhotoDetails(PhotoNote note, boolean fromList) {
        File file = new File(note.imagePath);
        StringBuilder message = new StringBuilder(note.title);
        if (!note.noteText.isEmpty()) {
            message.append("\nNot: ").append(note.noteText);
        }
        message.append(String.format(Locale.US, "\nKonum: %.6f, %.6f", note.latitude, note.longitude))
                .append("\nKayıt: ").append(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(note.timestamp)))
                .append("\nFotoğraf: ").append(file.getName()).append(file.exists() ? " (" + formatSize(file.length()) + ")" : " (bulunamadı)")
                .append("\nHaritada: ").append(AppSupport.isNoteVisible(this, note.id) ? "gösteriliyor" : "gizli");
        if (currentLocation != null) {
            float[] result = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), note.latitude, note.longitude, result);
            message.append("\nUzaklık: ").append(AppSupport.formatDistance(result[0]));
        }
        dialog("Fotoğraflı Not Ayrıntıları").setMessage(message.toString())
                .setPositiveButton("Fotoğrafı Aç", (d, which) -> openPhotoNote(note))
                .setNeutralButton("Geri", new PhotoActionListener(fromList, this, note))
                .setNegativeButton("Kapat", null).show();
    }

    // Check boxes with select-all; the positive button deletes the selection, the neutral one all.
    public void confirmDeletePhotoNotes() {
        List<PhotoNote> notes = new ArrayList<>(AppSupport.loadNotes(this));
        if (notes.isEmpty()) {
            showToast("Fotoğraflı not bulunmuyor");
            return;
        }
        // Sorted by SortComparator 4, which may order the notes differently from the list dialog's
        // comparator.
        notes.sort(new SortComparator(4));
        // Kind 0 marks photo notes for the check-box listeners and DialogButtonBinder.
        showCheckBoxDelete("Fotoğraflı Notları Sil", notes, 0, note -> String.format(Locale.US, "%s\n%.6f, %.6f", note.title, note.latitude, note.longitude),
                dialog("Tüm Fotoğraflı Notlar").setMessage("Bütün fotoğraflı notlar ve fotoğrafları silinsin mi?")
                        .setPositiveButton("Sil", new SavedLocationMenuListener(this, 6)));
    }

    // ---------------------------------------------------------------- KMZ

    // Draws the visible imported KMZ records (tag "kmz") on the active map: ground overlay images,
    // lines, polygons, points, and a marker at each record's centre that opens its menu.
    public void drawImportedKmz() {
        for (ImportedKmzRecord record : AppSupport.loadImportedKmz(this)) {
            // Hidden records are skipped without parsing. A record whose file does not parse is
            // skipped too.
            KmzDocument document = record.visible ? loadKmzDocument(record) : null;
            if (document == null) {
                continue;
            }
            for (int i = 0; i < document.groundOverlays.size(); i++) {
                // The key "<id>:<index>" names each overlay, and the image caches use the same
                // key.
                drawGroundOverlay(record.id + ":" + i, document.groundOverlays.get(i));
            }
            for (Object item : document.geometries) {
                KmzGeometry geometry = (KmzGeometry) item;
                List<GeoPoint> points = geometry.points;
                if ("Point".equals(geometry.type) && !points.isEmpty()) {
                    // A point with an empty name takes the record's name. Every point gets a
                    // marker that opens the record's menu.
                    addMarker(points.get(0).getLatitude(), points.get(0).getLongitude(), geometry.name.isEmpty() ? record.name : geometry.name,
                            BitmapDescriptorFactory.HUE_YELLOW, new GoogleMarkerAction("kmz", record.id), new CallbackAdapter(this, record, 0));
                } else {
                    boolean polygon = "Polygon".equals(geometry.type);
                    // Polygons are drawn closed in one colour, and every other non-point type is
                    // drawn as an open line in another.
                    addLine(points, polygon ? 0xFF00B0FF : 0xFFFF6D00, polygon);
                }
            }
            List<GeoPoint> all = document.allPoints();
            if (!all.isEmpty()) {
                // The extra marker sits at the centre of the bounding box of all points. Points
                // spanning latitudes 36.0 to 37.0 put it at 36.5.
                BoundingBox box = BoundingBox.fromGeoPoints(all);
                addMarker(box.getCenterLatitude(), box.getCenterLongitude(), record.name, BitmapDescriptorFactory.HUE_YELLOW,
                        new GoogleMarkerAction("kmz", record.id), new CallbackAdapter(this, record, 0));
            }
        }
    }

    // The parsed record from parsedKmzCache, parsing its file on first use; null when it does not parse.
    public KmzDocument loadKmzDocument(ImportedKmzRecord record) {
        // Parse failures are not cached, so a broken file is tried again on every redraw.
        KmzDocument document = parsedKmzCache.get(record.id);
        if (document == null) {
            // try-with-resources closes the stream whether parsing succeeds or fails.
            try (InputStream in = new FileInputStream(record.filePath)) {
                document = AppSupport.parseKmz(in, record.name);
                parsedKmzCache.put(record.id, document);
            } catch (Exception e) {
                return null;
            }
        }
        return document;
    }

    // One ground overlay image (bitmapCache / descriptorCache key "<id>:<index>") over its four corners.
    public void drawGroundOverlay(String key, KmzGroundOverlay overlay) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only measures the image. On undecodable bytes, outWidth and outHeight
            // stay -1, the loop below does not run, and the second decode returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(overlay.imageBytes, 0, overlay.imageBytes.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit in 2048 pixels. A 5000 by 3000 image
            // needs 4, which gives 1250 by 750.
            while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeByteArray(overlay.imageBytes, 0, overlay.imageBytes.length, options);
            if (bitmap == null) {
                return;
            }
            // Only successful decodes are cached, so a failing image is decoded again on each
            // redraw.
            bitmapCache.put(key, bitmap);
        }
        List<GeoPoint> corners = overlay.corners;
        if (mapType == MapMode.SATELLITE && googleMap != null) {
            BitmapDescriptor descriptor = descriptorCache.get(key);
            if (descriptor == null) {
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                descriptorCache.put(key, descriptor);
            }
            // Width and bearing from the top edge, height from the left edge; corners run TL, TR, BR, BL.
            float[] top = new float[2];
            float[] left = new float[2];
            // The corners list must hold at least four points in this order; fewer makes get
            // throw. top[0] is the width in metres and top[1] is the bearing from the top-left to
            // the top-right corner.
            Location.distanceBetween(corners.get(0).getLatitude(), corners.get(0).getLongitude(), corners.get(1).getLatitude(), corners.get(1).getLongitude(), top);
            Location.distanceBetween(corners.get(0).getLatitude(), corners.get(0).getLongitude(), corners.get(3).getLatitude(), corners.get(3).getLongitude(), left);
            double latitude = 0.0d;
            double longitude = 0.0d;
            // The centre is the mean of the corners, matching the centred anchor used by
            // position(LatLng, width, height).
            for (GeoPoint corner : corners) {
                latitude += corner.getLatitude() / corners.size();
                longitude += corner.getLongitude() / corners.size();
            }
            googleMap.addGroundOverlay(new GroundOverlayOptions().image(descriptor).position(new LatLng(latitude, longitude), top[0], left[0])
                    .bearing(top[1] - 90.0f).transparency(overlay.transparency));
        } else if (mapType == MapMode.OFFLINE) {
            org.osmdroid.views.overlay.GroundOverlay ground = new org.osmdroid.views.overlay.GroundOverlay();
            ground.setImage(bitmap);
            // osmdroid takes the four corners directly, so no width or bearing needs to be
            // computed.
            ground.setPosition(corners.get(0), corners.get(1), corners.get(2), corners.get(3));
            ground.setTransparency(overlay.transparency);
            addOverlay(ground);
        }
    }

    // Opens the imported KMZ named by the open_imported_kmz_id extra (pendingKmzId), once.
    public void openPendingKmz() {
        String id = pendingKmzId;
        if (id == null) {
            return;
        }
        // Cleared before the search, so a missing record shows the toast once and is not retried.
        pendingKmzId = null;
        for (ImportedKmzRecord record : AppSupport.loadImportedKmz(this)) {
            if (record.id.equals(id)) {
                showKmz(record);
                return;
            }
        }
        showToast("Açılacak KMZ kaydı bulunamadı");
    }

    // Copies the picked file into files/kmz, parses it (a file that does not parse is refused),
    // records it under the provider's display name, draws it and fits the map to it.
    public void importKmz(Uri uri) {
        String name = readDisplayName(uri).trim();
        if (name.isEmpty()) {
            name = "KMZ";
        }
        String id = UUID.randomUUID().toString();
        File dir = new File(getFilesDir(), "kmz");
        dir.mkdirs();
        // The stored file is named by the record id. It gets .kml only when the display name ends
        // in .kml; anything else is stored as .kmz.
        File file = new File(dir, id + (name.toLowerCase(Locale.ROOT).endsWith(".kml") ? ".kml" : ".kmz"));
        try {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // openInputStream can return null; the IllegalArgumentException thrown then ends
                // in the toast below.
                if (in == null) {
                    throw new IllegalArgumentException("dosya açılamadı");
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ByteStreamsKt.copyTo(in, out, 8192);
                }
            }
            KmzDocument document;
            try (InputStream in = new FileInputStream(file)) {
                document = AppSupport.parseKmz(in, name);
            }
            // A document with no located item is refused, its message shows in the toast, and the
            // copy is deleted.
            if (document.allPoints().isEmpty()) {
                throw new IllegalArgumentException("konumlu öğe bulunamadı");
            }
            // Caching before showKmz spares it a second parse of the same file.
            parsedKmzCache.put(id, document);
            ImportedKmzRecord record = new ImportedKmzRecord(id, name, file.getAbsolutePath(), true);
            // The loaded list is copied before the new record is appended, and the whole list is
            // saved back.
            List<ImportedKmzRecord> records = new ArrayList<>(AppSupport.loadImportedKmz(this));
            records.add(record);
            AppSupport.saveImportedKmz(this, records);
            showKmz(record);
            showToast("KMZ içe aktarıldı: " + name);
        } catch (Exception e) {
            // Deleting removes a partial or refused copy, so no stray file is left in files/kmz.
            file.delete();
            showToast("KMZ dosyası açılamadı: " + e.getMessage());
        }
    }

    // Item order follows KmzMenuClickListener: show, AR view, show/hide, share, delete.
    public void showKmzMenu(ImportedKmzRecord record) {
        // The toggle label follows the record's stored visibility.
        String[] items = {"KMZ'ye Git", "AR Görünümü", record.visible ? "Haritada Gizle" : "Haritada Göster", "Paylaş", "Sil"};
        dialog(record.name).setItems(items, new KmzMenuClickListener(this, record, 0))
                .setNeutralButton("KMZ Listesi", new SavedLocationMenuListener(this, 22))
                .setNegativeButton("Kapat", null).show();
    }

    // Shows the record (making it visible) and fits the map to its bounds.
    public void showKmz(ImportedKmzRecord record) {
        KmzDocument document = loadKmzDocument(record);
        if (document == null || document.allPoints().isEmpty()) {
            showToast("KMZ dosyası okunamadı");
            return;
        }
        if (!record.visible) {
            // The visible flag changes only in storage. refreshOverlays reloads the records, so
            // the drawing picks it up even though this record object is unchanged.
            AppSupport.setKmzVisible(this, record.id, true);
        }
        // Leaves compass mode before drawing, so the record lands on a visible map.
        prepareMap();
        refreshOverlays();
        BoundingBox box = BoundingBox.fromGeoPoints(document.allPoints());
        if (googleMap != null) {
            // Passing the screen size lets newLatLngBounds work before the map has been laid out.
            // The 48 dp padding keeps edge points off the border.
            LatLngBounds bounds = new LatLngBounds(new LatLng(box.getLatSouth(), box.getLonWest()), new LatLng(box.getLatNorth(), box.getLonEast()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels, dpToPx(48)));
        }
        // osmdroid cannot fit a box before its view has a size.
        if (binding.mapView.getWidth() > 0) {
            // The fit is posted so it runs after the current layout pass. This is the same UiTask
            // 4 that fitOfflineMap uses for a box.
            binding.mapView.post(new UiTask(this, box, 4));
        } else {
            binding.mapView.getController().setCenter(new GeoPoint(box.getCenterLatitude(), box.getCenterLongitude()));
        }
    }

    public void openArView(ImportedKmzRecord record) {
        // The AR screen receives only the record id, as the kmz_id extra.
        startActivity(new Intent(this, ArKmzActivity.class).putExtra("kmz_id", record.id));
    }

    // The stored file through the FileProvider (files/kmz).
    public void shareKmz(ImportedKmzRecord record) {
        File file = new File(record.filePath);
        if (!file.exists()) {
            showToast("KMZ dosyası bulunamadı");
            return;
        }
        try {
            // Sharing uses the same provider authority as sharePhotoNote, and the stream goes with
            // a read grant.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("application/vnd.google-earth.kmz")
                    .putExtra(Intent.EXTRA_SUBJECT, record.name).putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newUri(getContentResolver(), record.name, uri));
            shareIntent("KMZ dosyasını paylaş", intent);
        } catch (Exception e) {
            showToast("KMZ paylaşılamadı: " + e.getMessage());
        }
    }

    public void confirmDeleteKmz(ImportedKmzRecord record) {
        dialog("KMZ Sil").setMessage(record.name + " ve dosyası silinsin mi?")
                .setPositiveButton("Sil", new KmzMenuClickListener(this, record, 1))
                .setNegativeButton("İptal", null).show();
    }

    // The imported records, newest first; a pick opens the record's menu.
    public void showSavedKmzs() {
        // The loaded list is copied so sorting does not change it.
        List<ImportedKmzRecord> records = new ArrayList<>(AppSupport.loadImportedKmz(this));
        if (records.isEmpty()) {
            showToast("Kayıtlı KMZ dosyası bulunmuyor");
            return;
        }
        records.sort(new SortComparator(1));
        String[] items = new String[records.size()];
        for (int i = 0; i < items.length; i++) {
            ImportedKmzRecord record = records.get(i);
            // Each row is the name, a hidden marker when the record is not drawn, and the import
            // time.
            items[i] = record.name + (record.visible ? "" : " (gizli)") + "\n"
                    + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(record.timestamp));
        }
        dialog("Kayıtlı KMZ Dosyaları (" + items.length + ")").setItems(items, (d, which) -> showKmzMenu(records.get(which)))
                .setNeutralButton("KMZ Ekle", (d, which) -> binding.openKmzButton.performClick())
                .setNegativeButton("Kapat", null).show();
    }

    // CreateDocument; MainMapListener's default branch writes the KMZ.
    public void exportKmz() {
        // The suggested file name carries a yyyyMMdd_HHmmss stamp, so exports do not repeat names.
        exportLauncher.launch("Welmetia_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".kmz");
    }

    // ---------------------------------------------------------------- offline maps

    // The offline-map menu; SavedLocationMenuListener 14 serves the items in this order.
    public void showOfflineMapsMenu() {
        // The count in the seventh item is read from storage each time the menu opens.
        String[] items = {"Dünya Genel Haritası", "Türkiye Detaylı Arazi Haritası", "Ülke / Bölge Haritası", "İl Haritası",
                "Çevrimdışı Uydu Haritası", "Başka Harita Dosyası Seç (.map / MBTiles / ZIP)",
                "İndirilen Haritalar (" + AppSupport.loadOfflineMaps(this).size() + ")", "Harita Kaynağı Seç",
                "Harita Kaynakları ve Dosya Biçimleri"};
        dialog("Çevrimdışı Harita").setItems(items, new SavedLocationMenuListener(this, 14))
                .setNeutralButton("Ana Menü", new SavedLocationMenuListener(this, 0)).setNegativeButton("Kapat", null).show();
    }

    // The satellite map or one of the stored offline maps.
    public void showMapSourcesMenu() {
        List<OfflineMapRecord> records = AppSupport.loadOfflineMaps(this);
        // The check mark goes on an offline map only while offline mode is active; in the other
        // modes activeId stays null and matches no record.
        String activeId = mapType == MapMode.OFFLINE ? AppSupport.getActiveMapId(this) : null;
        String[] items = new String[records.size() + 1];
        items[0] = (mapType == MapMode.SATELLITE ? "✓ " : "") + "Uydu Harita (internet)";
        for (int i = 0; i < records.size(); i++) {
            // Item i+1 shows record i, which is why a pick uses which - 1.
            items[i + 1] = (records.get(i).recordId.equals(activeId) ? "✓ " : "") + records.get(i).recordName;
        }
        dialog("Harita Kaynağı").setItems(items, (d, which) -> {
            if (which == 0) {
                setMapMode(MapMode.SATELLITE);
            } else {
                openOfflineMap(records.get(which - 1), true);
            }
        }).setNegativeButton("Kapat", null).show();
    }

    // Remembers what is imported (replaceId: the record whose file is replaced) and opens the picker.
    public void startOfflineMapImport(String category, String displayName, String replaceId) {
        pendingMapCategory = category;
        pendingMapName = displayName;
        replaceMapId = replaceId;
        importSource = ImportSourceType.OFFLINE_MAP;
        // The picker accepts any type; importOfflineMap checks the extension afterwards.
        filePickerLauncher.launch(new String[]{"*/*"});
    }

    // Off the UI thread: copies the file, or the first map inside a ZIP, into offline_maps.
    public OfflineMapRecord importOfflineMap(Uri uri, String displayName, String category, String sourceLabel) throws IOException {
        // The app-specific external directory is preferred. When it is unavailable, the path falls
        // back to internal storage.
        File dir = getExternalFilesDir("offline_maps");
        if (dir == null) {
            dir = new File(getFilesDir(), "offline_maps");
        }
        dir.mkdirs();
        OfflineImportPayload payload = null;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Dosya açılamadı");
            }
            if (displayName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
                ZipInputStream zip = new ZipInputStream(input);
                // Stops at the first non-directory entry whose file name has a supported
                // extension. A ZIP holding readme.txt and tiles/area.mbtiles imports area.mbtiles.
                for (ZipEntry entry; payload == null && (entry = zip.getNextEntry()) != null; ) {
                    // Keeps only the last path part, so "a/b/c.map" is judged by "c.map"; the
                    // stored copy gets a random name anyway.
                    String name = new File(entry.getName()).getName();
                    if (!entry.isDirectory() && offlineMapFormat(name) != null) {
                        payload = copyOfflineMap(zip, dir, name);
                    }
                }
            } else if (offlineMapFormat(displayName) != null) {
                payload = copyOfflineMap(input, dir, displayName);
            }
        }
        if (payload == null) {
            throw new IllegalArgumentException("Desteklenmeyen dosya. .map, .mbtiles, .sqlite, .sqlitedb veya bunları içeren ZIP seçin");
        }
        // The record is only returned, never stored here; whoever calls this saves it. The size is
        // the copied file's length.
        return new OfflineMapRecord(UUID.randomUUID().toString(), payload.displayName, payload.file.getAbsolutePath(), payload.format,
                category, sourceLabel, payload.file.length(), System.currentTimeMillis());
    }

    // MAPSFORGE for .map, else the raster archive's extension in capitals; null for any other file.
    public static String offlineMapFormat(String name) {
        // Matching ignores case. "Area.MBTiles" gives "MBTILES", "x.sqlitedb" gives "SQLITEDB",
        // "x.map" gives "MAPSFORGE", and ".zip" gives null.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : new String[]{".map", ".mbtiles", ".sqlitedb", ".sqlite"}) {
            if (lower.endsWith(ext)) {
                return ext.equals(".map") ? "MAPSFORGE" : ext.substring(1).toUpperCase(Locale.ROOT);
            }
        }
        return null;
    }

    // The copy keeps the extension, by which osmdroid picks the archive reader.
    public OfflineImportPayload copyOfflineMap(InputStream input, File dir, String name) throws IOException {
        // The name always contains a dot here, since offlineMapFormat accepted it. "area.mbtiles"
        // becomes "<uuid>.mbtiles".
        File file = new File(dir, UUID.randomUUID() + name.substring(name.lastIndexOf('.')));
        try (FileOutputStream output = new FileOutputStream(file)) {
            ByteStreamsKt.copyTo(input, output, 65536);
        } catch (IOException e) {
            // A failed copy is deleted before the exception is rethrown, so no partial map is left
            // behind.
            file.delete();
            throw e;
        }
        return new OfflineImportPayload(file, offlineMapFormat(name), name);
    }

    // OFFLINE mode on the file: Mapsforge .map through MapsForgeTileSource, MBTiles / SQLite through
    // osmdroid's archives; zoom fits the view to the file's bounds (UiTask 3 / 4).
    public void openOfflineMap(OfflineMapRecord record, boolean zoom) {
        File file = new File(record.filePath);
        if (!file.exists()) {
            showToast("Harita dosyası bulunamadı: " + record.recordName);
            return;
        }
        MapView mapView = binding.mapView;
        try {
            if ("MAPSFORGE".equals(record.format)) {
                // MapsForgeTileSource needs createInstance with the Application before any source
                // is built from files.
                MapsForgeTileSource.createInstance(getApplication());
                MapsForgeTileSource source = MapsForgeTileSource.createFromFiles(new File[]{file});
                // The new provider replaces whatever provider the view had before.
                mapView.setTileProvider(new MapsForgeTileProvider(new SimpleRegisterReceiver(this), source, null));
                if (zoom) {
                    fitOfflineMap(new UiTask(this, source, 3));
                }
            } else {
                mapView.setTileProvider(new OfflineTileProvider(new SimpleRegisterReceiver(this), new File[]{file}));
                // Null bounds, for example when the metadata is missing, just skip the fit.
                BoundingBox bounds = readTileBounds(file);
                if (zoom && bounds != null) {
                    fitOfflineMap(new UiTask(this, bounds, 4));
                }
            }
        } catch (Throwable e) {
            showToast("Çevrimdışı harita açılamadı: " + e.getMessage());
            return;
        }
        // The id is stored only after the provider has opened, so restoreFieldWork reopens only a
        // map that worked.
        AppSupport.setActiveMapId(this, record.recordId);
        setMapMode(MapMode.OFFLINE);
        showToast(record.recordName + " açıldı");
    }

    // UiTask 3 / 4 fit the view to the map's bounds, which needs the laid-out size of the map view.
    public void fitOfflineMap(UiTask task) {
        // An already laid-out view runs the task on its next message. Otherwise the task runs once
        // the first layout gives the view a size.
        if (binding.mapView.isLayoutOccurred()) {
            binding.mapView.post(task);
        } else {
            binding.mapView.addOnFirstLayoutListener((view, left, top, right, bottom) -> task.run());
        }
    }

    // The MBTiles "bounds" metadata (west,south,east,north), or null.
    public static BoundingBox readTileBounds(File file) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[]{"bounds"})) {
            if (cursor.moveToFirst()) {
                String[] bounds = cursor.getString(0).split(",");
                // The stored order is west, south, east, north, and BoundingBox takes north, east,
                // south, west. "26.0,36.0,45.0,42.0" gives north 42, east 45, south 36 and west
                // 26.
                return new BoundingBox(Double.parseDouble(bounds[3].trim()), Double.parseDouble(bounds[2].trim()),
                        Double.parseDouble(bounds[1].trim()), Double.parseDouble(bounds[0].trim()));
            }
        } catch (Exception ignored) {
            // no metadata table: the view stays where it is
        }
        return null;
    }

    // "Gizle": the active map is closed.
    public void handleOfflineMapAction() {
        AppSupport.clearActiveMap(this);
        resetActiveMap();
        showToast("Çevrimdışı harita gizlendi");
    }

    // Drops the active map's tiles; OFFLINE mode falls back to the satellite map.
    public void resetActiveMap() {
        // A basic provider with the data connection turned off shows no new downloaded tiles, so
        // the view is left empty of the closed map.
        binding.mapView.setTileProvider(new MapTileProviderBasic(this));
        binding.mapView.setUseDataConnection(false);
        if (mapType == MapMode.OFFLINE) {
            setMapMode(MapMode.SATELLITE);
        }
    }

    // ---------------------------------------------------------------- track and area

    // Draws the recorded track line.
    public void drawTrack() {
        addLine(trackPoints, 0xFF1E88E5, false);
    }

    public void toggleTracking() {
        // Only the track_store flag says whether a track is running. This branch clears it and
        // removes the GPS listener.
        if (getSharedPreferences("track_store", MODE_PRIVATE).getBoolean("tracking_active", false)) {
            getSharedPreferences("track_store", MODE_PRIVATE).edit().putBoolean("tracking_active", false).apply();
            if (trackListener != null) {
                ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(trackListener);
            }
            showToast("İz kaydı durduruldu (" + trackPoints.size() + " nokta)");
        } else {
            startTracking();
        }
    }

    // A new CSV in files/tracks (SurferApiClient writes its header); GPS fixes are added until stopped.
    public void startTracking() {
        if (!hasLocationPermission()) {
            showToast("Konum izni gerekli");
            return;
        }
        SurferApiClient.Companion.getShared().startTracking(this);
        // Clearing trackPoints makes the drawn line start over with the new track.
        trackPoints.clear();
        requestTrackUpdates();
        refreshOverlays();
        showToast("İz kaydı başladı");
    }

    public void requestTrackUpdates() {
        if (trackListener == null) {
            // The method reference becomes a LocationListener. Storing it lets the same instance
            // be removed later.
            trackListener = this::recordTrackFix;
        }
        try {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, trackListener);
        } catch (SecurityException | IllegalArgumentException e) {
            showToast("İz kaydı için GPS kullanılamıyor");
        }
    }

    // Appends the fix to the current track file and hands it to AppBroadcastReceiver (this package only).
    public void recordTrackFix(Location location) {
        File file = SurferApiClient.Companion.loadTrackFile(this);
        if (file != null) {
            try (FileWriter writer = new FileWriter(file, true)) {
                // One CSV line per fix: time in ms, latitude and longitude to seven decimals, then
                // altitude and accuracy to one. Latitude 41.5 prints as 41.5000000.
                writer.write(String.format(Locale.US, "%d,%.7f,%.7f,%.1f,%.1f\n", location.getTime(), location.getLatitude(),
                        location.getLongitude(), location.getAltitude(), location.getAccuracy()));
            } catch (IOException e) {
                showToast("İz kaydı yazılamadı: " + e.getMessage());
            }
        }
        // The broadcast is sent even when no track file is found. setPackage limits it to this
        // app's receiver.
        sendBroadcast(new Intent("com.welmetia.arazinavigasyon.TRACK_LOCATION").setPackage(getPackageName())
                .putExtra("lat", location.getLatitude()).putExtra("lon", location.getLongitude())
                .putExtra("alt", location.getAltitude()).putExtra("accuracy", location.getAccuracy()));
    }

    // At start: the active offline map is shown again and a running track goes on recording.
    public void restoreFieldWork() {
        String activeId = AppSupport.getActiveMapId(this);
        // The active map is reopened with zoom, so the view fits its bounds again.
        for (OfflineMapRecord record : AppSupport.loadOfflineMaps(this)) {
            if (record.recordId.equals(activeId)) {
                openOfflineMap(record, true);
            }
        }
        // A running track gets GPS updates again, but no new file is started, so fixes keep going
        // to the existing one.
        if (getSharedPreferences("track_store", MODE_PRIVATE).getBoolean("tracking_active", false)) {
            requestTrackUpdates();
        }
    }

    // Draws the area outline (closed once finished) and the scan-point dots.
    public void drawArea() {
        // The outline stays open while drawing and closes once finished. Each scan point is a 0.25
        // m dot.
        addLine(areaPoints, 0xFFFFEB3B, !areaDrawing);
        addDots(scanPoints, 0.25d);
    }

    // A map tap while areaDrawing adds a vertex.
    public void addAreaPoint(GeoPoint point) {
        // The vertex is drawn at once but not stored here; restoreState reads a saved list under
        // saved_area.
        areaPoints.add(point);
        refreshOverlays();
    }

    // Starts a new area, whose vertices map taps add, or finishes it.
    public void toggleAreaDrawing() {
        areaDrawing = !areaDrawing;
        binding.drawAreaButton.setText(areaDrawing ? "Alan Çizimini Bitir" : "Alan Çiz");
        if (areaDrawing) {
            // Starting a new area discards the old vertices and scan points.
            areaPoints.clear();
            scanPoints = new ArrayList<>();
            showToast("Alanın köşeleri için haritaya dokunun");
        } else if (areaPoints.size() >= 3) {
            // Three vertices are the least that give an area; fewer only shows a warning, and the
            // points are kept.
            showToast(String.format(Locale.US, "Alan: %d köşe, %.2f m²", areaPoints.size(), AppSupport.computeArea(areaPoints)));
        } else {
            showToast("Alan için en az 3 köşe gerekli");
        }
        if (googleMap != null) {
            // Plain taps on the Google map add vertices only while drawing. Setting the listener
            // again replaces the earlier one.
            googleMap.setOnMapClickListener(latLng -> {
                if (areaDrawing) {
                    addAreaPoint(new GeoPoint(latLng.latitude, latLng.longitude));
                }
            });
        }
        // Added once, at index 0, below the other overlays, so markers above it get taps before it
        // does.
        if (!binding.mapView.getOverlays().contains(areaTapOverlay)) {
            binding.mapView.getOverlays().add(0, areaTapOverlay);
        }
        refreshOverlays();
    }

    public void startAreaScan() {
        EditText spacing = new EditText(this);
        spacing.setHint("Aralık (metre), ör. 1 veya 0,5");
        // The message states the spacing and point-count limits; MapActionListener2 reads the
        // spacing field when Oluştur is pressed.
        dialog("Tarama Noktaları Oluştur")
                .setMessage(String.format(Locale.US, "Çizili alan: %d köşe. Noktalar arası aralık en az 0,2 metre; en çok 20000 nokta.", areaPoints.size()))
                .setView(createColumn(spacing)).setPositiveButton("Oluştur", new MapActionListener2(spacing, this))
                .setNegativeButton("İptal", null).show();
    }

    // Save, share as KMZ, delete: served by SavedLocationMenuListener 17.
    public void showAreaMenu() {
        // The title shows computeArea's result for the current vertices and the number of scan
        // points.
        String title = String.format(Locale.US, "Çizili Alan: %.2f m², %d tarama noktası", AppSupport.computeArea(areaPoints), scanPoints.size());
        dialog(title).setItems(new String[]{"Alanı ve Tarama Noktalarını Kaydet", "KMZ Olarak Paylaş", "Alanı Sil"}, new SavedLocationMenuListener(this, 17))
                .setNegativeButton("Kapat", null).show();
    }
}
