/*
 * Runs MainActivity under Robolectric against a FakeMap to check the map screen's everyday
 * features. These include map modes and the compass, location fixes and a refused permission, the
 * main, long-press and marker menus, saved points, typed coordinates, voice alerts and the car
 * point. Tests drive the activity through its buttons and public methods. They read the latest
 * dialog through texts() and items(), map objects through marker(), and stored records through
 * AppSupport. Each test instance has one fake, so an activity started again with launch(fake)
 * draws onto the same map.
 */
package com.welmetia.arazinavigasyon;

import static com.welmetia.arazinavigasyon.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import api.GeoRecord;
import api.MapMode;
import app.kmz.AppSupport;
import standin.FakeMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Context app = RuntimeEnvironment.getApplication();
    final FakeMap fake = new FakeMap();

    /**
     * Without the grant the activity asks for location permission at start, which
     * refusedPermission_offersSettings then answers.
     */
    MainActivity start(boolean granted) {
        if (granted) grantLocation();
        return launch(fake);
    }

    void fix(double lat, double lon) {
        idleFor(3);   // past the 2 s update interval
        Ui.fix(lat, lon, 4f, System.currentTimeMillis());
    }

    /** The latest dialog's texts, each followed by "|". */
    static String texts() {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(TextView.class)) sb.append(t.getText()).append('|');
        return sb.toString();
    }

    /**
     * Reads the latest dialog's list entries through its adapter, as strings, in display order.
     */
    static List<String> items() {
        List<String> out = new ArrayList<>();
        ListAdapter ad = dialog().getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) out.add(String.valueOf(ad.getItem(i)));
        return out;
    }

    /**
     * Returns the first map record tagged with type, or null when none is drawn.
     */
    FakeMap.Rec marker(String type) {
        List<FakeMap.Rec> found = tagged(fake, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Fills the coordinate dialog's first two text fields with latitude and longitude, then
     * confirms.
     */
    void typeCoordinates(MainActivity a, String lat, String lon) {
        a.showGoToCoordinateDialog();
        List<EditText> inputs = views(EditText.class);
        inputs.get(0).setText(lat);
        inputs.get(1).setText(lon);
        ok();
    }

    // Compass button and display menu switch panels and maps; the compass follows the sensor and the target.
    @Test
    public void mapModes_switchPanelsAndFollowSensorAndTarget() {
        // The rotation sensor is registered before launch so the activity finds one; the event
        // below targets a.rotationSensor.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MainActivity a = start(true);
        fix(41.0, 29.0);
        a.binding.compassButton.performClick();
        assertEquals(MapMode.COMPASS, a.mapType);
        // Compass mode hides the main and side panels and shows only the compass panel.
        assertEquals(View.GONE, a.binding.mainPanel.getVisibility());
        assertEquals(View.GONE, a.binding.sidePanel.getVisibility());
        assertEquals(View.VISIBLE, a.binding.compassPanel.getVisibility());
        // rotation vector of a 90 degree turn about the vertical axis
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(a.rotationSensor).setValues(new float[]{0f, 0f, (float) -Math.sin(Math.PI / 4), (float) Math.cos(Math.PI / 4)}).build());
        // The quaternion's half-angle is 45 degrees, so it encodes a 90 degree turn; with the z
        // part negative the heading comes out at 90, east, within 1 degree.
        assertEquals(90f, a.binding.compassView.deviceHeading, 1f);
        // The target lies 0.01 degrees east of the fix. That gives bearing 90 and about 0.01 ×
        // 84,000 ≈ 840 m at latitude 41, hence the three-digit metre pattern. Setting the target
        // keeps compass mode.
        typeCoordinates(a, "41.0", "29.01");
        assertEquals(MapMode.COMPASS, a.mapType);
        assertEquals(90f, a.binding.compassView.targetBearing, 1f);
        assertTrue(a.binding.compassView.targetDistanceText.matches("8\\d\\d m"));

        // Choice 1 of the compass display button switches to the offline map, showing mapView and
        // hiding both the Google map and the compass panel.
        a.binding.compassDisplayButton.performClick();
        pick(1);
        assertEquals(MapMode.OFFLINE, a.mapType);
        assertEquals(View.VISIBLE, a.binding.mapView.getVisibility());
        assertEquals(View.GONE, a.binding.googleMap.getVisibility());
        assertEquals(View.GONE, a.binding.compassPanel.getVisibility());
        assertFalse(a.binding.mapView.getOverlays().isEmpty());   // markers as osmdroid overlays
        // Choice 0 of the display button returns to satellite on the Google map.
        a.binding.displayButton.performClick();
        pick(0);
        assertEquals(MapMode.SATELLITE, a.mapType);
        assertEquals(View.VISIBLE, a.binding.googleMap.getVisibility());
        assertEquals(View.GONE, a.binding.mapView.getVisibility());
    }

    // A fix draws the current marker and fills the info panel; "Konumumu Haritada Göster" moves the camera.
    @Test
    public void locationFix_drawsCurrentMarkerAndInfoPanel() {
        MainActivity a = start(true);
        // No current marker exists before the first fix.
        assertNull(marker("current"));
        fix(41.008240, 28.978359);
        assertNotNull(a.currentLocation);
        FakeMap.Rec current = marker("current");
        assertEquals(41.00824, ((MarkerOptions) current.opt()).getPosition().latitude, 1e-9);
        // The info panel shows the fix to six decimals.
        assertTrue(a.binding.locationText.getText().toString().contains("41.008240, 28.978359"));
        // Centring on the fix uses zoom 18.
        a.showMyLocation();
        assertEquals(18f, fake.camera().zoom, 0f);
        assertEquals(28.978359, fake.camera().target.longitude, 1e-9);
    }

    // A refused permission shows "Konum izni gerekli"; "Ayarları Aç" opens the app's settings.
    @Test
    public void refusedPermission_offersSettings() {
        MainActivity a = start(false);
        // Reuses the code of the permission request made at start, and answers it with both
        // location permissions denied.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        a.onRequestPermissionsResult(code, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(texts().contains("Konum izni gerekli"));
        // Confirming the dialog starts the app-details settings screen for this package.
        ok();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:" + a.getPackageName(), started.getDataString());
    }

    // The main menu lists its six items; item 5 opens SurferDatActivity. Buttons open their dialogs.
    @Test
    public void mainMenu_listsItemsAndOpensSurfer() {
        MainActivity a = start(true);
        a.binding.menuButton.performClick();
        assertEquals(6, items().size());
        assertEquals("Navigasyon ve Hedef", items().get(0));
        pick(5);
        // Entry 5 starts SurferDatActivity.
        assertEquals(SurferDatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.binding.menuButton.performClick();
        // Entry 0 opens a submenu that lists "Koordinata Git"; the map tools button shows five
        // entries, and reset view answers with a toast.
        pick(0);
        assertTrue(items().contains("Koordinata Git"));
        a.binding.mapToolsButton.performClick();
        assertEquals(5, items().size());
        a.binding.resetViewButton.performClick();
        assertEquals("Görünüm sıfırlandı", ShadowToast.getTextOfLatestToast());
    }

    // A long-press offers six items; the first sets the target there; the last opens Surfer centred there.
    @Test
    public void longPress_menuSetsTargetAndOpensSurferCentre() {
        MainActivity a = start(true);
        // Simulates a long press at 40.5, 30.25 through the listener set with
        // setOnMapLongClickListener.
        fake.root.fire("setOnMapLongClickListener", new LatLng(40.5, 30.25));
        assertEquals(6, items().size());
        pick(0);
        // Entry 0 makes the pressed point the target, draws a target marker and centres the camera
        // there.
        assertEquals("Haritadan Seçilen Hedef", a.target.name);
        assertEquals(40.5, a.target.latitude, 0);
        assertNotNull(marker("target"));
        assertEquals(30.25, fake.camera().target.longitude, 1e-9);
        // A second long press followed by entry 5 starts an activity with the pressed point in
        // center_lat and center_lon; getDoubleExtra defaults to 0, so a missing extra fails the
        // check.
        fake.root.fire("setOnMapLongClickListener", new LatLng(40.5, 30.25));
        pick(5);
        Intent surfer = shadowOf(a).getNextStartedActivity();
        assertEquals(40.5, surfer.getDoubleExtra("center_lat", 0), 0);
        assertEquals(30.25, surfer.getDoubleExtra("center_lon", 0), 0);
    }

    // A "saved" marker opens its details; an untagged marker (the car) is left to the map.
    @Test
    public void markerTaps_savedOpensDetails_untaggedReturnsFalse() {
        MainActivity a = start(true);
        AppSupport.addPoint(a, new GeoRecord("p1", "Kuyu", 39.5, 32.5, null, "derin", 48));
        // The car point is set directly, so refreshOverlays() is needed to draw it along with the
        // saved point.
        a.carPoint = new GeoRecord("car", "Araç", 39.6, 32.6, "car", null, 96);
        a.refreshOverlays();
        // Tapping the saved marker is consumed (true) and opens a details dialog showing the name,
        // the six-decimal coordinates and the description.
        assertTrue(fake.clickMarker(marker("saved")));
        String shown = texts();
        assertTrue(shown.contains("Kuyu") && shown.contains("39.500000, 32.500000") && shown.contains("derin"));
        FakeMap.Rec car = null;
        // The car marker is the one drawn without a tag; clicking it returns false, which leaves
        // the map's default handling in place.
        for (FakeMap.Rec r : fake.markers()) if (r.tag() == null) car = r;
        assertFalse(fake.clickMarker(car));
    }

    // Two points saved at two fixes are listed with their coordinates; one is deleted through the check-box dialog.
    @Test
    public void savedPoints_saveListAndDeleteSelected() {
        MainActivity a = start(true);
        a.binding.savedLocationsButton.performClick();
        // Saving before any fix is refused with a toast.
        pick(0);
        assertEquals("Konumu kaydetmek için GPS konumu gerekli", ShadowToast.getTextOfLatestToast());
        double[][] fixes = {{41.1, 29.1}, {41.2, 29.2}};
        // Each round takes a fix at a new spot, then saves it under Nokta0 or Nokta1 through entry
        // 0 and the name field.
        for (int i = 0; i < 2; i++) {
            fix(fixes[i][0], fixes[i][1]);
            a.binding.savedLocationsButton.performClick();
            pick(0);
            views(EditText.class).get(0).setText("Nokta" + i);
            ok();
        }
        a.binding.savedLocationsButton.performClick();
        // Entry 1 shows the stored count; its list keeps save order, and each row has six-decimal
        // coordinates.
        assertEquals("Kayıtlı konumları görüntüle (2)", items().get(1));
        pick(1);
        List<String> list = items();
        assertTrue(list.toString(), list.get(0).contains("Nokta0") && list.get(0).contains("41.100000, 29.100000"));
        assertTrue(list.toString(), list.get(1).contains("Nokta1") && list.get(1).contains("41.200000, 29.200000"));

        a.binding.deleteLocationsButton.performClick();
        AlertDialog del = dialog();
        List<CheckBox> boxes = views(CheckBox.class);
        assertEquals(3, boxes.size());                       // select-all + two rows
        ok();                                                // nothing selected: stays open
        assertTrue(del.isShowing());
        // Box 1 is the first row, Nokta0, because box 0 is select-all; deleting it leaves only
        // Nokta1 and a toast with the count.
        boxes.get(1).setChecked(true);
        ok();
        List<GeoRecord> left = AppSupport.loadPoints(a);
        assertEquals(1, left.size());
        assertEquals("Nokta1", left.get(0).name);
        assertEquals("1 kayıtlı konum silindi", ShadowToast.getTextOfLatestToast());
    }

    // Bad coordinates set nothing; good ones (comma decimals) set the target and the info panel shows its distance.
    @Test
    public void goToCoordinate_validatesAndSetsTarget() {
        MainActivity a = start(true);
        fix(41.0, 29.0);
        // Latitude 91 is outside -90 to 90 and is refused with a toast.
        typeCoordinates(a, "91", "29");
        assertEquals("Geçerli ondalık koordinat girin", ShadowToast.getTextOfLatestToast());
        // Plain text also sets no target, neither in memory nor under the stored "target" key.
        typeCoordinates(a, "kuzey", "29");
        assertNull(a.target);
        assertNull(AppSupport.loadPointByKey(a, "target"));
        // The comma decimal is read as 41.01. Going 0.01 degrees north is about 1.11 km, which the
        // target panel shows, and the camera moves to the target.
        typeCoordinates(a, "41,01", "29.0");
        assertEquals("Koordinat Hedefi", a.target.name);
        assertEquals(41.01, a.target.latitude, 1e-9);
        assertNotNull(AppSupport.loadPointByKey(a, "target"));
        String info = a.binding.targetText.getText().toString();
        assertTrue(info, info.contains("Koordinat Hedefi") && info.contains("1.11 km"));
        assertEquals(41.01, fake.camera().target.latitude, 1e-9);
        // the target survives a restart
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new activity is built without launch(), yet still loads the target from storage.
        assertEquals("Koordinat Hedefi", again.target.name);
    }

    // The voice alert speaks distance and direction, waits for the interval, and stops when the target is cleared.
    @Test
    public void voiceAlert_speaksAtIntervalsAndStopsOnClear() {
        MainActivity a = start(true);
        fix(41.0, 29.0);
        typeCoordinates(a, "41.0", "29.01");
        // Turning the alert on speaks at once: the target is about 840 m due east, so the phrase
        // starts "Hedefe 8" and names the direction.
        a.binding.voiceAlertButton.performClick();
        assertEquals("Sesli Uyarı: Açık", a.binding.voiceAlertButton.getText().toString());
        String spoken = shadowOf(a.speech).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith("Hedefe 8") && spoken.contains("doğu"));
        shadowOf(a.speech).clearLastSpokenText();
        // This fix comes about 3 s after the first phrase, still inside the alert interval, so
        // nothing is spoken even though the location updates.
        fix(41.0, 29.001);
        assertEquals(29.001, a.currentLocation.getLongitude(), 1e-9);
        assertNull(shadowOf(a.speech).getLastSpokenText());  // interval not yet over
        // After 16 more seconds plus the 3 idled in fix(), the interval has passed and the next
        // fix speaks again.
        idleFor(16);
        fix(41.0, 29.002);
        assertNotNull(shadowOf(a.speech).getLastSpokenText());
        shadowOf(a.speech).clearLastSpokenText();
        // Clearing the target after confirmation stops speech; a later fix past the interval then
        // says nothing because no target is left.
        a.confirmClearTarget();
        ok();
        assertNull(a.target);
        assertTrue(shadowOf(a.speech).isStopped());
        idleFor(16);
        fix(41.0, 29.003);
        assertNull(shadowOf(a.speech).getLastSpokenText());
    }

    // Car point save (needs a fix), restore at start, navigate ("Araç Hedefi"), delete.
    @Test
    public void carPoint_saveNavigateDelete() {
        MainActivity a = start(true);
        // Entry 0 of the car menu needs a fix: without one it shows a toast and stores nothing.
        a.binding.carButton.performClick();
        pick(0);
        assertEquals("GPS konumu yok", ShadowToast.getTextOfLatestToast());
        assertNull(a.carPoint);
        fix(38.5, 27.25);
        a.binding.carButton.performClick();
        pick(0);
        assertEquals(38.5, a.carPoint.latitude, 0);
        // A second activity on the same fake loads the stored car point.
        MainActivity b = launch(fake);
        assertEquals(27.25, b.carPoint.longitude, 0);
        // Car menu entry 1 makes the car point the target; entry 2 deletes it from memory and from
        // the stored "car" key.
        b.showCarPointMenu();
        pick(1);
        assertEquals("Araç Hedefi", b.target.name);
        assertEquals(38.5, b.target.latitude, 0);
        b.showCarPointMenu();
        pick(2);
        assertNull(b.carPoint);
        assertNull(AppSupport.loadPointByKey(b, "car"));
    }
}
