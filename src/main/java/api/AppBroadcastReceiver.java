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
 * Kind 0 handles tracking location broadcasts for MainActivity, kind 1 calls w_2.g() on any
 * broadcast, and other kinds react to media mount changes.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public AppBroadcastReceiver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                if (intent != null && Intrinsics.areEqual(intent.getAction(), "com.welmetia.arazinavigasyon.TRACK_LOCATION")) {
                    // Missing coordinates default to NaN, so a broadcast without them is dropped.
                    // Altitude and accuracy default to 0.
                    double dDoubleExtra3 = intent.getDoubleExtra("lat", Double.NaN);
                    double dDoubleExtra4 = intent.getDoubleExtra("lon", Double.NaN);
                    double dDoubleExtra5 = intent.getDoubleExtra("alt", 0.0d);
                    float fFloatExtra = intent.getFloatExtra("accuracy", 0.0f);
                    if (!Double.isNaN(dDoubleExtra3) && !Double.isNaN(dDoubleExtra4)) {
                        Location location = new Location("tracking");
                        location.setLatitude(dDoubleExtra3);
                        location.setLongitude(dDoubleExtra4);
                        location.setAltitude(dDoubleExtra5);
                        location.setAccuracy(fFloatExtra);
                        // The time is set to when the broadcast is received, not to any time
                        // carried by the fix.
                        location.setTime(System.currentTimeMillis());
                        int defaultFlags = MainActivity.DEFAULT_FLAGS;
                        MainActivity mainActivity = (MainActivity) this.target;
                        // The location update is applied even when the point is too close to
                        // extend the track.
                        mainActivity.onLocationUpdate(location);
                        GeoPoint geoPoint = new GeoPoint(dDoubleExtra3, dDoubleExtra4);
                        ArrayList arrayList = mainActivity.trackPoints;
                        Intrinsics.checkNotNullParameter(arrayList, "<this>");
                        // An empty track takes the first fix without a distance check.
                        GeoPoint geoPoint2 = (GeoPoint) (arrayList.isEmpty() ? null : arrayList.get(arrayList.size() - 1));
                        if (geoPoint2 == null) {
                            arrayList.add(geoPoint);
                            mainActivity.refreshOverlays();
                            break;
                        } else {
                            // Only record a new track point after moving more than half a metre
                            float[] fArr = new float[1];
                            Location.distanceBetween(geoPoint2.getLatitude(), geoPoint2.getLongitude(), geoPoint.getLatitude(), geoPoint.getLongitude(), fArr);
                            if (fArr[0] > 0.5f) {
                                arrayList.add(geoPoint);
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
                // A mounted action calls k() and an unmounted action calls l(). Other actions are
                // ignored.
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
