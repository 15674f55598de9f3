package api;

import android.view.View;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.ArrayList;

/**
 * Kind 0 closes the activity. Any other kind steps to the next KMZ layer.
 */
public final class ArKmzClickListener implements View.OnClickListener {
    public final int kind;
    public final ArKmzActivity activity;

    public ArKmzClickListener(ArKmzActivity arKmzActivity, int i) {
        this.kind = i;
        this.activity = arKmzActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ArKmzActivity arKmzActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = ArKmzActivity.INITIAL_INDEX;
                arKmzActivity.finish();
                break;
            default:
                KmzDocument kmzLayerGroup = arKmzActivity.kmzDocument;
                if (kmzLayerGroup != null) {
                    ArrayList arrayList = kmzLayerGroup.groundOverlays;
                    if (!arrayList.isEmpty()) {
                        // The index wraps to 0 after the last layer; with 3 layers, 2 becomes 0. A
                        // missing or empty group leaves the index unchanged.
                        arKmzActivity.renderOverlay(arKmzActivity.currentIndex = (arKmzActivity.currentIndex + 1) % arrayList.size());
                    }
                }
                break;
        }
    }
}
