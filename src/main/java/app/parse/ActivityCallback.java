/*
 * Bridges one stored object to two callback roles: as an activity result callback it takes a map
 * result and has the ArKmzActivity start location updates and open the camera, and as a
 * one-argument function it turns an element into text, with the collection itself rendered
 * specially.
 */
package app.parse;

import kotlin.collections.AbstractCollection;

import kotlin.jvm.internal.Intrinsics;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.Map;

/**
 * The single field is cast per call: onActivityResult() expects an ArKmzActivity, invoke()
 * compares it against an element.
 */
public final class ActivityCallback implements androidx.activity.result.ActivityResultCallback, kotlin.jvm.functions.Function1 {
    public final Object activity;

    public ActivityCallback(Object target) {
        this.activity = target;
    }

    @Override
    public void onActivityResult(Object result) {
        Map grants = (Map) result;
        ArKmzActivity owner = (ArKmzActivity) this.activity;
        Intrinsics.checkNotNullParameter(grants, "it");
        // The map's entries are never read, so both calls run whatever the result holds.
        owner.startLocationUpdates();
        owner.openCamera();
    }

    @Override
    public Object invoke(Object element) {
        if (element == ((AbstractCollection) this.activity)) {
            return "(this Collection)";
        }
        return String.valueOf(element);
    }
}
