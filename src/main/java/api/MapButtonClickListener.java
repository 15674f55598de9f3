/*
 * Click handler bound to one map position. Depending on its action code, it either moves the map
 * camera to that position or records the position as the centre.
 */
package api;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class MapButtonClickListener implements View.OnClickListener {
    public final int action;
    public final SurferDatActivity activity;
    public final LatLng latLng;

    public MapButtonClickListener(SurferDatActivity activity, LatLng latLng, int action) {
        this.action = action;
        this.activity = activity;
        this.latLng = latLng;
    }

    @Override
    public final void onClick(View view) {
        LatLng latLng = this.latLng;
        SurferDatActivity surferDatActivity = this.activity;
        // Action 0 zooms the camera to level 18 on the position and does nothing while the map is
        // null. Any other value calls setCenter with a fixed title and true.
        switch (this.action) {
            case 0:
                GoogleMap googleMap = surferDatActivity.map;
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
                    return;
                }
                return;
            default:
                surferDatActivity.setCenter(latLng, "Manuel kayıt", true);
                return;
        }
    }
}
