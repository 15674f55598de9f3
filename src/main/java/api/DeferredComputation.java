package api;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.util.regex.Matcher;

/**
 * Field roles depend on mode. Mode 0 takes a dialog and a SurferDatActivity, and other modes take
 * a c1.f and the input string.
 */
public final class DeferredComputation {
    public final int mode;
    public final Object first;
    public final Object second;

    public DeferredComputation(Object obj, Object obj2, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    public final Object a() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.mode) {
            case 0:
                int i = SurferDatActivity.TAG;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) obj2;
                // Only a dialog still on screen is dismissed before the license dialog reopens.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ((SurferDatActivity) obj).showLicenseDialog("Cihaz bağlantısı yönetici tarafından sıfırlanmış. Aynı KPT lisans kodunu yeniden girerek cihazı tekrar bağlayın.");
                return kotlin.Unit.INSTANCE;
            default:
                kotlin.text.Regex regex = (kotlin.text.Regex) obj2;
                String str = (String) obj;
                Matcher matcher = regex.toPattern().matcher(str);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                return regex.find(str, 0);
        }
    }
}
