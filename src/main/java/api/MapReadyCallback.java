/*
 * Configures a newly ready Google map for one of two hosts, chosen by action: 0 for the main
 * screen and any other value for the survey screen. Each branch stores the map on its activity and
 * applies the same satellite look and UI toggles. It then wires its own listeners and positions
 * the camera.
 */
package api;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MapReadyCallback implements OnMapReadyCallback {
    public final int action;
    public final AppCompatActivity host;

    public MapReadyCallback(AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public final void onMapReady(GoogleMap googleMap) {
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(googleMap, "map");
                MainActivity mainActivity = (MainActivity) this.host;

                // The map reference is kept on the activity for use after this callback returns.
                mainActivity.googleMap = googleMap;
                // Both branches use the same base setup.
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setBuildingsEnabled(false);

                // Two listener instances of one class are told apart by action: 1 for long clicks
                // and 2 for marker clicks.
                googleMap.setOnMapLongClickListener(new MainMapListener((MainActivity) this.host, 1));
                googleMap.setOnMarkerClickListener(new MainMapListener((MainActivity) this.host, 2));

                // The camera starts at the last known location at zoom 17, or at a fixed fallback
                // position at zoom 15 when there is no fix yet.
                if (((MainActivity) this.host).currentLocation != null) {
                    Location location = ((MainActivity) this.host).currentLocation;
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f));
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.49d, 36.36d), 15.0f));
                }
                // Overlays are redrawn here only in satellite mode.
                if (((MainActivity) this.host).mapType == MapMode.SATELLITE) {
                    ((MainActivity) this.host).refreshOverlays();
                }


                // A pending KMZ is opened only once the activity reports it is initialized;
                // otherwise the setup ends here.
                if (((MainActivity) this.host).isInitialized) {
                    ((MainActivity) this.host).openPendingKmz();
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(googleMap, "map");
                SurferDatActivity surferDatActivity = (SurferDatActivity) this.host;

                surferDatActivity.map = googleMap;
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setBuildingsEnabled(false);

                // A left padding of 294 dp, converted with dpToPx, offsets the map's controls and
                // camera centering from that strip.
                googleMap.setPadding(((SurferDatActivity) this.host).dpToPx(294), 0, 0, 0);
                // Separate instances of one handler class take plain clicks, long clicks and POI
                // clicks.
                googleMap.setOnMapClickListener(new SurferMapClickHandler((SurferDatActivity) this.host));
                googleMap.setOnMapLongClickListener(new SurferMapClickHandler((SurferDatActivity) this.host));
                googleMap.setOnPoiClickListener(new SurferMapClickHandler((SurferDatActivity) this.host));
                // A pending startCenter takes precedence over the default view and is cleared
                // after use. A later ready callback therefore falls back to the wide default view
                // at zoom 6.
                if (((SurferDatActivity) this.host).startCenter != null) {

                    LatLng point = ((SurferDatActivity) this.host).startCenter;
                    surferDatActivity.setCenter(point, surferDatActivity.centerName, true);
                    ((SurferDatActivity) this.host).startCenter = null;
                    return;
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.0d, 35.0d), 6.0f));
                return;
        }
    }
}
