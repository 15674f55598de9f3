/*
 * Static helpers that drive MainActivity under Robolectric: launch hands the FakeMap's GoogleMap
 * to the activity through MapReadyCallback, and the other helpers feed it GPS fixes, picker
 * results and dialog clicks. Almost every helper ends by draining the main looper, so work the app
 * posted has run before the test asserts. dialog, pick, ok and views(Class) all act on the most
 * recently shown dialog, so they reach whatever the last action opened.
 */
package com.welmetia.arazinavigasyon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import api.GoogleMarkerAction;
import api.MapReadyCallback;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.FakeMap;

/** UI-driving helpers shared by the screen tests. */
final class Ui {
    /** MainActivity started with the stand-in map. */
    static MainActivity launch(FakeMap fake) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map arrives only after setup() has taken the activity through its creation
        // lifecycle, so the callback reaches a fully created activity.
        new MapReadyCallback(a, 0).onMapReady(fake.map);
        idle();
        return a;
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The latest dialog, which must be showing. */
    static AlertDialog dialog() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test instead of returning null or a dismissed dialog; the cast then assumes
        // the dialog is the AndroidX AlertDialog.
        assertTrue(d != null && d.isShowing());
        return (AlertDialog) d;
    }

    /** Clicks list item i of the latest dialog. */
    static void pick(int i) {
        ListView lv = dialog().getListView();
        // The row view is built fresh from the adapter, so position i must exist there; position
        // and id are both passed as i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    /** Presses the latest dialog's positive button. */
    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the parent before its children, so matches come out in layout order,
        // and v itself counts when it matches.
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /** The views of the type in the latest dialog, in layout order. */
    static <T extends View> List<T> views(Class<T> type) {
        return views(dialog().getWindow().getDecorView(), type);
    }

    /** A GPS fix handed to the location manager. */
    static void fix(double lat, double lon, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(time);
        // Stamps the fix with the current Robolectric elapsed clock, which idleFor advances; the
        // wall-clock time is whatever the caller passes.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    /** Answers the picker the activity launched last with the file. */
    static void answer(Activity a, File f) {
        // Takes the latest startActivityForResult request; if the activity started none, reading
        // .intent throws NullPointerException.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Also drops the picker from the plain started-activity list, so later checks of started
        // activities do not see it.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    static List<FakeMap.Rec> tagged(FakeMap fake, String type) {
        // Keeps only markers whose tag is a GoogleMarkerAction of the given type; untagged markers
        // and other tags are skipped.
        return fake.markers().stream().filter(m -> m.tag() instanceof GoogleMarkerAction && ((GoogleMarkerAction) m.tag()).type.equals(type))
                .collect(Collectors.toList());
    }

    // FileProvider caches its roots statically, while Robolectric gives each test a new data dir.
    static void resetFileProviderRoots() throws Exception {
        // Throws NoSuchFieldException if FileProvider has no such field; clearing the map makes
        // the next lookup rebuild its roots against the current test's data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
