package api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welmetia.arazinavigasyon.MainActivity;
import app.kmz.AppSupport;
import databinding.MainBinding;

import java.util.List;
import java.util.ListIterator;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import result.ResultUtils;

/**
 * index selects the button action. 0 to 16 are handled explicitly, and any other value opens the
 * car-spot menu.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final int index;

    public final MainActivity activity;

    public MenuClickListener(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.index) {
            case 0:
                int i = MainActivity.DEFAULT_FLAGS;
                mainActivity.showMainMenu();
                break;
            case 1:
                int i2 = MainActivity.DEFAULT_FLAGS;
                mainActivity.toggleTracking();
                break;
            case 2:
                int i3 = MainActivity.DEFAULT_FLAGS;
                mainActivity.toggleAreaDrawing();
                break;
            case 3:
                int i4 = MainActivity.DEFAULT_FLAGS;
                mainActivity.resetView();
                break;
            case 4:
                int i5 = MainActivity.DEFAULT_FLAGS;
                List noteList = AppSupport.loadNotes(mainActivity);
                // true when there are notes and all of them are shown on the map
                boolean z = true;
                // z ends up true only when the list is non-empty and every note is visible. An
                // empty list gives false, and the loop stops at the first hidden note.
                if (!noteList.isEmpty()) {
                    if (!noteList.isEmpty()) {
                        ListIterator it = noteList.listIterator(0);
                        while (true) {
                            ListIterator photoIt = it;
                            if (!photoIt.hasNext()) {
                                break;
                            } else if (!AppSupport.isNoteVisible(mainActivity, ((PhotoNote) photoIt.next()).id)) {
                                z = false;
                                break;
                            }
                        }
                    }
                } else {
                    z = false;
                }
                // With no notes only the create item exists. Otherwise the third label depends on
                // z, and the same z is passed on so the listener can interpret that item.
                String[] options = noteList.isEmpty() ? new String[]{"Yeni fotoğraflı konum oluştur"} : new String[]{"Yeni fotoğraflı konum oluştur", "Kayıtlı fotoğraf ve koordinatlara git (" + noteList.size() + ")", z ? "Fotoğraflı konumları haritada gizle" : "Fotoğraflı konumları haritada göster", "Fotoğraflı notları sil"};
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                MaterialAlertDialogBuilder params = builder;
                params.setTitle("Fotoğraflı Konumlar");
                builder.setItems((CharSequence[]) options, new PointsDialogListener(mainActivity, z, 0));
                builder.setNegativeButton("Kapat", null);
                builder.show();
                break;
            case 5:
                int i6 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showPhotoNotesDialog();
                break;
            case 6:
                int i7 = MainActivity.DEFAULT_FLAGS;
                // The source is set before the picker opens.
                mainActivity.mapSource = ImportSourceType.KMZ;
                mainActivity.filePickerLauncher.launch(new String[]{"application/vnd.google-earth.kmz", "application/zip", "application/octet-stream", "*/*"});
                break;
            case 7:
                int i8 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showInfo();
                break;
            case 8:
                int i9 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showOfflineMapsMenu();
                break;
            case 9:
                int i10 = MainActivity.DEFAULT_FLAGS;
                Uri parse = Uri.parse("https://wa.me/15555550100");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // Try the WhatsApp apps first, then any app that can open the link
                for (String next : (List<String>) CollectionsKt.listOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"})) {
                    // A missing or refused package moves on to the next candidate; the first
                    // successful start ends the method.
                    try {
                        mainActivity.startActivity(new Intent(intent).setPackage(next));
                    } catch (ActivityNotFoundException | SecurityException unused) {
                        continue;
                    }
                    return;
                }
                Object result;
                // Any Throwable from the generic start is captured, so failures other than a
                // missing app also reach the toast check.
                try {
                    mainActivity.startActivity(intent);
                    result = Unit.INSTANCE;
                } catch (Throwable throwable) {
                    result = new Result.Failure(throwable);
                }
                if (ResultUtils.exceptionOrNull(result) != null) {
                    mainActivity.showToast("WhatsApp veya bağlantıyı açacak uygulama bulunamadı");
                }
                break;
            case 10:
                int i11 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showHelp();
                break;
            case 11:
                int i12 = MainActivity.DEFAULT_FLAGS;
                mainActivity.mapType = MapMode.COMPASS;
                MainBinding binding = mainActivity.binding;
                // binding is null until assigned, so every access repeats this check before use.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // 8 is View.GONE and 0 is View.VISIBLE. Only the compass panel stays shown.
                binding.mainPanel.setVisibility(8);
                MainBinding binding2 = mainActivity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding2.sidePanel.setVisibility(8);
                MainBinding binding3 = mainActivity.binding;
                if (binding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding3.compassPanel.setVisibility(0);
                mainActivity.setSensorMode(1);
                mainActivity.updateInfoPanel(false);
                // The toast fires only when accelerometerSensor is null and the
                // accelerometerSensor2/magneticSensor pair is incomplete. The compass mode is set
                // either way.
                if (mainActivity.accelerometerSensor == null && (mainActivity.accelerometerSensor2 == null || mainActivity.magneticSensor == null)) {
                    mainActivity.showToast("Bu cihazda manyetik pusula sensörü yok. Hareket hâlindeyken GPS yönü kullanılacak.");
                    break;
                }
                break;
            case 12:
                int i13 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showLocationHelp();
                break;
            case 13:
                int i14 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showMapTools();
                break;
            case 14:
                int i15 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showDisplayMenu();
                break;
            case 15:
                int i16 = MainActivity.DEFAULT_FLAGS;
                int locationCount = AppSupport.loadPoints(mainActivity).size();
                // With no saved points only the save item is offered, so item indexes in the
                // listener shift with this count.
                String[] options2 = locationCount > 0 ? new String[]{"Yeni konum kaydet", "Kayıtlı konumları görüntüle (" + locationCount + ")", "Kayıtlı konumları sil"} : new String[]{"Yeni konum kaydet"};
                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(mainActivity);
                MaterialAlertDialogBuilder params2 = builder2;
                params2.setTitle("Kayıtlı Konumlar");
                builder2.setItems((CharSequence[]) options2, new SavedLocationMenuListener(mainActivity, 19));
                builder2.setNegativeButton("Kapat", null);
                builder2.show();
                break;
            case 16:
                int i17 = MainActivity.DEFAULT_FLAGS;
                mainActivity.deleteSavedLocations();
                break;
            default:
                int i18 = MainActivity.DEFAULT_FLAGS;
                mainActivity.showCarPointMenu();
                break;
        }
    }
}
