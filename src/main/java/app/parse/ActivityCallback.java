package app.parse;

import kotlin.collections.AbstractCollection;

import kotlin.jvm.internal.Intrinsics;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.Map;

/**
 * The single field is cast per call: a() expects an ArKmzActivity, b() compares it against an
 * element.
 */
public final class ActivityCallback implements androidx.activity.result.ActivityResultCallback, kotlin.jvm.functions.Function1 {
    public final Object activity;

    public ActivityCallback(Object obj) {
        this.activity = obj;
    }

    @Override
    public void onActivityResult(Object obj) {
        Map map = (Map) obj;
        ArKmzActivity owner = (ArKmzActivity) this.activity;
        int initialIndex = ArKmzActivity.INITIAL_INDEX;
        Intrinsics.checkNotNullParameter(map, "it");
        // Content is refreshed before the views are updated from it.
        owner.startLocationUpdates();
        owner.openCamera();
    }

    @Override
    public Object invoke(Object obj) {
        // An element identical to the held object prints as a placeholder instead of through
        // String.valueOf.
        if (obj == ((AbstractCollection) this.activity)) {
            return "(this Collection)";
        }
        return String.valueOf(obj);
    }
}
