/*
 * Click handler for the KMZ AR screen: kind 0 closes the activity, and any other kind steps to the
 * next ground overlay of the loaded KMZ document, wrapping around.
 */
package api;

import android.view.View;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.ArrayList;

public final class ArKmzClickListener implements View.OnClickListener {
    public final int kind;
    public final ArKmzActivity activity;

    public ArKmzClickListener(ArKmzActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArKmzActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                break;
            default:
                KmzDocument document = activity.kmzDocument;
                if (document != null) {
                    ArrayList groundOverlays = document.groundOverlays;
                    if (!groundOverlays.isEmpty()) {
                        // The index is stored before rendering; with 3 overlays and currentIndex
                        // 2, (2+1)%3 gives 0, back to the first. No document or no overlays leaves
                        // the click without effect.
                        activity.renderOverlay(activity.currentIndex = (activity.currentIndex + 1) % groundOverlays.size());
                    }
                }
                break;
        }
    }
}
