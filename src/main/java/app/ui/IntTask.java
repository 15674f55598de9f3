/*
 * Packs a target object, an int and a selector into one Runnable, so the caller can post it to
 * another thread or handler. run() casts target according to type: 0 reports a font load failure
 * with the int as the reason, 1 sets a side sheet state, and 2 shows a long camera-error toast
 * that includes the int. Any other type writes the int into SurferDatActivity's credit text.
 */
package app.ui;

import databinding.ActivityBinding;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.welmetia.arazinavigasyon.ArKmzActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class IntTask implements Runnable {

    public final int type;
    public final Object target;
    public final int value;

    public IntTask(Object target, int value, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int value = this.value;
        Object target = this.target;
        switch (type) {
        case 0:
            ((androidx.core.content.res.ResourcesCompat.FontCallback) target).onFontRetrievalFailed(value);
            return;
        case 1: {
            SideSheetBehavior behavior = (SideSheetBehavior) target;
            behavior.setState(value);
            return;
        }
        case 2:
            ArKmzActivity activity = (ArKmzActivity) target;
            String msg = "Kamera açılamadı (hata " + value + ")";
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            return;
        default:
            ActivityBinding binding = ((SurferDatActivity) target).binding;
            if (binding != null) {
                binding.creditText.setText("KREDİ: " + value);
                return;
            } else {
                // Reaching here means the activity's view binding was never assigned, so this
                // throws instead of updating the text.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }
}
