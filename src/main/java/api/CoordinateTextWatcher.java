package api;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmetia.arazinavigasyon.SurferDatActivity;

/**
 * Parses the heading text into defaultHeading and may request a new direction preview.
 */
public final class CoordinateTextWatcher implements TextWatcher {
    public final SurferDatActivity activity;

    public CoordinateTextWatcher(SurferDatActivity surferDatActivity) {
        this.activity = surferDatActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        SurferDatActivity surferDatActivity = this.activity;
        // BearingUpdateTask sets this flag around its own setText, so that write does not trigger
        // another request.
        if (surferDatActivity.suppressWatcher) {
            return;
        }
        String string = charSequence != null ? charSequence.toString() : null;
        if (string == null) {
            return;
        }
        // Accept a comma as decimal separator
        Double heading = kotlin.text.StringsKt.toDoubleOrNull(kotlin.text.StringsKt.replace(string, ',', '.', false));
        // A null parse result leaves the heading, centerSource and the preview untouched.
        if (heading != null) {
            surferDatActivity.defaultHeading = heading.doubleValue();
            surferDatActivity.scanId = null;
            if (surferDatActivity.center != null && surferDatActivity.autoPreview) {
                surferDatActivity.requestDirectionPreview(null, false);
            }
        }
    }
}
