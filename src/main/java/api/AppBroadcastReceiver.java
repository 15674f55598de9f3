/*
 * Turns a tracking broadcast that carries latitude, longitude, altitude and accuracy extras into
 * an android Location for MainActivity, then extends the activity's track list and asks it to
 * redraw its overlays. The kind given at construction picks the branch in onReceive, and target is
 * cast to MainActivity only in kind 0. The point list belongs to the activity; this receiver reads
 * and appends to it in place.
 */
package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.welmetia.arazinavigasyon.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Kind 0 handles tracking location broadcasts for MainActivity; kind 1 and the media mount kinds
 * take their broadcasts without acting on them.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; each value selects one branch of the switch in onReceive, and any
     * value other than 0 or 1 falls to the media-action branch.
     */
    public final int kind;
    /**
     * Read only in kind 0, where it must be a MainActivity or the cast fails.
     */
    public final Object target;

    public AppBroadcastReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                if (intent != null && Intrinsics.areEqual(intent.getAction(), "com.welmetia.arazinavigasyon.TRACK_LOCATION")) {
                    // NaN is the default for a missing coordinate, so a broadcast lacking either
                    // lat or lon is dropped whole; altitude and accuracy simply fall back to 0.
                    double latitude = intent.getDoubleExtra("lat", Double.NaN);
                    double longitude = intent.getDoubleExtra("lon", Double.NaN);
                    double altitude = intent.getDoubleExtra("alt", 0.0d);
                    float accuracy = intent.getFloatExtra("accuracy", 0.0f);
                    if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                        Location location = new Location("tracking");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setAltitude(altitude);
                        location.setAccuracy(accuracy);
                        // The fix time is the receiver's clock at arrival, not a value from the
                        // intent.
                        location.setTime(System.currentTimeMillis());
                        MainActivity mainActivity = (MainActivity) this.target;
                        // The activity gets every valid location, even one later judged too close
                        // to be added as a track point.
                        mainActivity.onLocationUpdate(location);
                        GeoPoint newPoint = new GeoPoint(latitude, longitude);
                        ArrayList trackPoints = mainActivity.trackPoints;
                        Intrinsics.checkNotNullParameter(trackPoints, "<this>");
                        // The last recorded point, or null when the list is empty.
                        GeoPoint lastPoint = (GeoPoint) (trackPoints.isEmpty() ? null : trackPoints.get(trackPoints.size() - 1));
                        // The first point of a track is added unconditionally and needs no
                        // distance check.
                        if (lastPoint == null) {
                            trackPoints.add(newPoint);
                            mainActivity.refreshOverlays();
                            break;
                        } else {
                            // Only record a new track point after moving more than half a metre
                            float[] distance = new float[1];
                            // distanceBetween writes the result in metres into distance[0]; for
                            // example, a fix 0.4 m from the last point returns without adding,
                            // while one 0.6 m away is appended.
                            Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(), newPoint.getLatitude(), newPoint.getLongitude(), distance);
                            if (distance[0] > 0.5f) {
                                trackPoints.add(newPoint);
                                mainActivity.refreshOverlays();
                                break;
                            } else {
                                return;
                            }
                        }
                    }
                }
                break;
            case 1:
                break;
            default:
                String action = intent.getAction();
                // Mounted and unmounted actions end here, as do all other actions.
                if (!"android.intent.action.MEDIA_MOUNTED".equals(action)) {
                    if ("android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
                        break;
                    }
                } else {
                    break;
                }
                break;
        }
    }
}
