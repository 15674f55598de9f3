/*
 * Deletes one entry from the activity's centers list and rebuilds the map markers from what
 * remains. It works directly on the activity's centers, markers and map fields and ends by calling
 * renderCenterList.
 */
package api;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class RemoveWaypointClickListener implements View.OnClickListener {
    public final SurferDatActivity activity;
    public final int index;

    public RemoveWaypointClickListener(SurferDatActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    // Removes the waypoint at the index and redraws the center and the remaining markers.
    @Override
    public final void onClick(View view) {
        // The index is fixed when the listener is created and addresses centers as it stands at
        // click time. An out-of-range value makes the click do nothing.
        int index = this.index;
        if (index >= 0 && index < this.activity.centers.size()) {
            this.activity.centers.remove(index);
            // After clearOverlays, markers are rebuilt: first the titled centre marker, then one
            // untitled marker per remaining entry, each appended to markers. While map is null,
            // none are added.
            this.activity.clearOverlays();
            LatLng center = this.activity.center;
            if (center != null) {
                GoogleMap map = this.activity.map;
                if (map != null) {
                    Marker marker = map.addMarker(new MarkerOptions().position(center).title("Merkez"));
                    if (marker != null) {
                        this.activity.markers.add(marker);
                    }
                }
            }
            Iterable<LatLng> waypoints = this.activity.centers;
            for (LatLng position : waypoints) {
                GoogleMap map = this.activity.map;
                if (map != null) {
                    Marker marker = map.addMarker(new MarkerOptions().position(position));
                    if (marker != null) {
                        this.activity.markers.add(marker);
                    }
                }
            }
            this.activity.renderCenterList();
            return;
        }
    }
}
