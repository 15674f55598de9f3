/*
 * Reacts to edits of a heading text field by storing the parsed value on SurferDatActivity. A
 * parsable edit sets defaultHeading and clears scanId. When a center exists and autoPreview is on,
 * it also asks for a new direction preview with a null target and errors hidden.
 */
package api;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmetia.arazinavigasyon.SurferDatActivity;

public final class CoordinateTextWatcher implements TextWatcher {
    public final SurferDatActivity activity;

    public CoordinateTextWatcher(SurferDatActivity activity) {
        this.activity = activity;
    }

    /**
     * Only onTextChanged does work; this callback and beforeTextChanged are empty.
     */
    @Override
    public final void afterTextChanged(Editable text) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        SurferDatActivity surferDatActivity = this.activity;
        // Code that sets the field text itself raises suppressWatcher, so its own edit does not
        // restart a preview.
        if (surferDatActivity.suppressWatcher) {
            return;
        }
        String headingText = text != null ? text.toString() : null;
        if (headingText == null) {
            return;
        }
        // Accept a comma as decimal separator
        Double heading = kotlin.text.StringsKt.toDoubleOrNull(kotlin.text.StringsKt.replace(headingText, ',', '.', false));
        // A null parse result leaves the heading, scanId and the preview untouched.
        if (heading != null) {
            surferDatActivity.defaultHeading = heading.doubleValue();
            surferDatActivity.scanId = null;
            if (surferDatActivity.center != null && surferDatActivity.autoPreview) {
                surferDatActivity.requestDirectionPreview(null, false);
            }
        }
    }
}
