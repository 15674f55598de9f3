/*
 * Holds a deferred action whose meaning is fixed by mode and runs it when invoke is called. Mode 0
 * closes the dialog if it is still showing and reopens the license dialog with a device-reset
 * message, then returns Unit. Other modes search the input with the regex from index 0 and return
 * the match, or null if there is none.
 */
package api;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.util.regex.Matcher;

/**
 * Field roles depend on mode. Mode 0 takes a dialog and a SurferDatActivity, and other modes take
 * a kotlin.text.Regex and the input string.
 */
public final class DeferredComputation {
    public final int mode;
    public final Object first;
    public final Object second;

    public DeferredComputation(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public final Object invoke() {
        Object second = this.second;
        Object first = this.first;
        switch (this.mode) {
            case 0:
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) first;
                // The isShowing check keeps dismiss from running on a dialog that is already
                // closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ((SurferDatActivity) second).showLicenseDialog("Cihaz bağlantısı yönetici tarafından sıfırlanmış. Aynı KPT lisans kodunu yeniden girerek cihazı tekrar bağlayın.");
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.text.Regex regex = (kotlin.text.Regex) first;
                String input = (String) second;
                Matcher matcher = regex.toPattern().matcher(input);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                return regex.find(input, 0);
        }
    }
}
