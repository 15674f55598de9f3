/*
 * One adapter serves three callback interfaces, and first and second hold whatever objects the
 * chosen role needs. Each entry point casts them, so a mismatched pairing fails with
 * ClassCastException only when that callback fires.
 */
package api;

import android.location.Location;
import android.widget.TextView;

import com.welmetia.arazinavigasyon.MainActivity;

import callback.ActionCallback;
import kotlin.jvm.functions.Function1;
import androidx.core.os.CancellationSignal;
import kotlin.Unit;
import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackAdapter implements ActionCallback, Function1, CancellationSignal.OnCancelListener {
    public final int action;
    public final Object first;
    public final Object second;

    public CallbackAdapter(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override // callback.ActionCallback
    public void onAction() {
        // The action picks the activity menu: 0 takes a KMZ record, 1 takes a photo note, and any
        // other value treats second as a Location.
        switch (this.action) {
            case 0:
                ((MainActivity) this.first).showKmzMenu((ImportedKmzRecord) this.second);
                return;
            case 1:
                ((MainActivity) this.first).showPointActions((PhotoNote) this.second);
                return;
            default:
                ((MainActivity) this.first).showCurrentLocationOptions((Location) this.second);
                return;
        }
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object value) {
        Account account = (Account) value;
        Intrinsics.checkNotNullParameter(account, "account");
        // The account text is written only while the dialog is still open, so a result that
        // arrives after dismissal leaves the view untouched. Unit is returned in every case.
        if (((AlertDialog) this.first).isShowing()) {
            ((TextView) this.second).setText("Müşteri: " + account.customerName + "\nKalan kredi: " + account.credits + "\nTamamlanan analiz: " + account.analysesCompleted);
        }
        return Unit.INSTANCE;
    }

    @Override // androidx.core.os.CancellationSignal.OnCancelListener
    public void onCancel() {
        ((Runnable) this.second).run();
    }
}
