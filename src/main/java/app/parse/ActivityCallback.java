package app.parse;

import L0.d_2;

import U0.Intrinsics;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.Map;

/**
 * The single field is cast per call: a() expects an ArKmzActivity, b() compares it against an
 * element.
 */
public final class ActivityCallback implements b.b_2, T0.l_2 {
    public final Object activity;

    public ActivityCallback(Object obj) {
        this.activity = obj;
    }

    @Override
    public void a(Object obj) {
        Map map = (Map) obj;
        ArKmzActivity owner = (ArKmzActivity) this.activity;
        int initialIndex = ArKmzActivity.INITIAL_INDEX;
        Intrinsics.e(map, "it");
        // Content is refreshed before the views are updated from it.
        owner.refreshContent();
        owner.updateViews();
    }

    @Override
    public Object b(Object obj) {
        // An element identical to the held object prints as a placeholder instead of through
        // String.valueOf.
        if (obj == ((d_2) this.activity)) {
            return "(this Collection)";
        }
        return String.valueOf(obj);
    }
}
