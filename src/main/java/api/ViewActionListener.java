/*
 * Click listener with two kinds: kind 0 cycles the AR overlay opacity through the activity's
 * levels and shows the level as a percentage on the clicked button, while any other kind toggles
 * MainActivity's voice alert and updates its label, toast and info panel.
 */
package api;

import android.view.View;
import android.widget.Button;

import com.welmetia.arazinavigasyon.ArKmzActivity;
import com.welmetia.arazinavigasyon.MainActivity;

import databinding.MainBinding;

public final class ViewActionListener implements View.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;
    /**
     * A Button in kind 0 and a MainBinding in other kinds.
     */
    public final Object view;

    public ViewActionListener(androidx.appcompat.app.AppCompatActivity target, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int[] iArr;
        switch (this.kind) {
            case 0:
                ArKmzActivity arKmzActivity = (ArKmzActivity) this.target;
                arKmzActivity.opacityIndex++;
                iArr = arKmzActivity.opacityLevels;
                // Wraps around; with 4 levels, index 3 becomes 4%4 = 0.
                int wrappedIndex = arKmzActivity.opacityIndex % iArr.length;
                arKmzActivity.opacityIndex = wrappedIndex;
                ArOverlayView arOverlayView = arKmzActivity.overlayView;
                // The overlay view must be set before a click, otherwise an uninitialized-property
                // exception is thrown.
                if (arOverlayView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                    throw null;
                }
                // The alpha is clamped to 20..255, so the overlay is never fully transparent.
                arOverlayView.imageAlpha = kotlin.ranges.RangesKt.coerceIn(iArr[wrappedIndex], 20, 255);
                arOverlayView.invalidate();
                // The label uses the unclamped level with integer division; 128 gives 12800/255 =
                // 50.
                String label = "Saydamlık %" + (iArr[arKmzActivity.opacityIndex] * 100 / 255);
                ((Button) this.view).setText(label);
                break;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                // The voice alert state is held in voiceAlertEnabled. The label, toast and info panel
                // all follow the new value.
                mainActivity.voiceAlertEnabled = !mainActivity.voiceAlertEnabled;
                ((MainBinding) this.view).voiceAlertButton.setText(mainActivity.voiceAlertEnabled ? "Sesli Uyarı: Açık" : "Sesli Uyarı");
                mainActivity.showToast(mainActivity.voiceAlertEnabled ? "Hedef sesli uyarısı açıldı" : "Sesli uyarı kapatıldı");
                mainActivity.updateInfoPanel(mainActivity.voiceAlertEnabled);
                break;
        }
    }
}
