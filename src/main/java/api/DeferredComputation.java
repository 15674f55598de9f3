package api;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.util.regex.Matcher;

/**
 * Field roles depend on mode. Mode 0 takes a dialog and a SurferDatActivity, and other modes take
 * a c1.f and the input string.
 */
public final class DeferredComputation implements T0.a_2 {
    public final int mode;
    public final Object first;
    public final Object second;

    public DeferredComputation(Object obj, Object obj2, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object a() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.mode) {
            case 0:
                int i = SurferDatActivity.TAG;
                e.f dialog = (e.f) obj2;
                // Only a dialog still on screen is dismissed before the license dialog reopens.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                ((SurferDatActivity) obj).showLicenseDialog("Cihaz bağlantısı yönetici tarafından sıfırlanmış. Aynı KPT lisans kodunu yeniden girerek cihazı tekrar bağlayın.");
                return K0.g.a;
            default:
                c1.f regex = (c1.f) obj2;
                String str = (String) obj;
                Matcher matcher = regex.f_2.matcher(str);
                U0.f.d(matcher, "matcher(...)");
                return L0.u_2.a(matcher, 0, str);
        }
    }
}
