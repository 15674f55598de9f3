/*
 * Checks under Robolectric that the application class is WelmetiaApplication, that its signature
 * check fails and has requested a kill of the current process, and that MainActivity still builds
 * with its layout.
 */
package com.welmetia.arazinavigasyon;

import static org.junit.Assert.*;

import android.os.Process;
import app.kmz.AppSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Start and integrity check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void integrityCheckFailsAndIsEnforcedWhileTheMainScreenStillOpensUnderTheHost() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WelmetiaApplication);
        // the release fingerprint is unknown, so the check fails and the application kills its process
        assertFalse(AppSupport.isSignatureValid(RuntimeEnvironment.getApplication()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Robolectric only records the kill: the launcher still opens with its layout
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.binding);
        // Finding the same map view by its id shows that the binding's layout is the activity's
        // content view.
        assertSame(activity.binding.mapView, activity.findViewById(activity.binding.mapView.getId()));
    }
}
