/*
 * Dispatches clicks from the main screen's buttons, with one instance per button and the index
 * given at construction choosing the action. Most indexes forward straight to a MainActivity
 * method. A few build their dialogs here, such as the photo-note and saved-location menus whose
 * item lists depend on what is stored, and pass the choices on to PointsDialogListener or
 * SavedLocationMenuListener. Other branches open an external chat link with fallbacks, start a KMZ
 * file import, or switch the screen to the compass panel.
 */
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

public final class MenuClickListener implements View.OnClickListener {

    /**
     * Indexes 0 through 16 have their own case; any other value, negative ones included, opens the
     * car point menu.
     */
    public final int index;

    public final MainActivity activity;

    public MenuClickListener(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // Each case ends in break or return, so exactly one action runs per click.
        switch (this.index) {
            case 0:
                mainActivity.showMainMenu();
                break;
            case 1:
                mainActivity.toggleTracking();
                break;
            case 2:
                mainActivity.toggleAreaDrawing();
                break;
            case 3:
                mainActivity.resetView();
                break;
            case 4:
                List noteList = AppSupport.loadNotes(mainActivity);
                // true when there are notes and all of them are shown on the map
                boolean allShown = true;
                // allShown ends up true only when the list is non-empty and every note is visible. An
                // empty list gives false, and the loop stops at the first hidden note.
                if (!noteList.isEmpty()) {
                    if (!noteList.isEmpty()) {
                        // Each element is cast to PhotoNote and its visibility is looked up by its
                        // id.
                        ListIterator photoIt = noteList.listIterator(0);
                        while (true) {
                            if (!photoIt.hasNext()) {
                                break;
                            } else if (!AppSupport.isNoteVisible(mainActivity, ((PhotoNote) photoIt.next()).id)) {
                                allShown = false;
                                break;
                            }
                        }
                    }
                } else {
                    allShown = false;
                }
                // With no notes only the create item exists. Otherwise the third label depends on
                // allShown, and the same allShown is passed on so the listener can interpret that item.
                String[] noteOptions = noteList.isEmpty() ? new String[]{"Yeni fotoğraflı konum oluştur"} : new String[]{"Yeni fotoğraflı konum oluştur", "Kayıtlı fotoğraf ve koordinatlara git (" + noteList.size() + ")", allShown ? "Fotoğraflı konumları haritada gizle" : "Fotoğraflı konumları haritada göster", "Fotoğraflı notları sil"};
                MaterialAlertDialogBuilder notesBuilder = new MaterialAlertDialogBuilder(mainActivity);
                notesBuilder.setTitle("Fotoğraflı Konumlar");
                // Item positions follow noteOptions, so with no notes only index 0 can be tapped.
                notesBuilder.setItems(noteOptions, new PointsDialogListener(mainActivity, allShown, 0));
                notesBuilder.setNegativeButton("Kapat", null);
                notesBuilder.show();
                break;
            case 5:
                mainActivity.showPhotoNotesDialog();
                break;
            case 6:
                // importSource is recorded before the picker opens, because the chosen file comes
                // back later through the launcher's result callback.
                mainActivity.importSource = ImportSourceType.KMZ;
                // The MIME list starts with the KMZ type and widens to zip, generic binary and any
                // type, so files that their provider labels generically can still be picked.
                mainActivity.filePickerLauncher.launch(new String[]{"application/vnd.google-earth.kmz", "application/zip", "application/octet-stream", "*/*"});
                break;
            case 7:
                mainActivity.showInfo();
                break;
            case 8:
                mainActivity.showOfflineMapsMenu();
                break;
            case 9:
                Uri chatUri = Uri.parse("https://wa.me/15555550100");
                // The same ACTION_VIEW intent serves the package-specific attempts below and the
                // generic fallback.
                Intent intent = new Intent("android.intent.action.VIEW", chatUri);
                // Try the WhatsApp apps first, then any app that can open the link
                for (String packageName : CollectionsKt.listOf(new String[]{"com.whatsapp", "com.whatsapp.w4b"})) {
                    try {
                        // Each attempt copies the intent and pins one package; the first launch
                        // that does not throw returns, skipping the generic fallback.
                        mainActivity.startActivity(new Intent(intent).setPackage(packageName));
                    } catch (ActivityNotFoundException | SecurityException unused) {
                        continue;
                    }
                    return;
                }
                // result holds Unit after a successful launch or a Result.Failure wrapping
                // whatever was thrown, and the toast shows only when ResultUtils.exceptionOrNull
                // gives non-null for it.
                Object result;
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
                mainActivity.showHelp();
                break;
            case 11:
                // The mode is set before the panels change: the main and side panels are hidden
                // and the compass panel is shown.
                mainActivity.mapType = MapMode.COMPASS;
                MainBinding binding = mainActivity.binding;
                // binding is read three times and each read is checked; an unset binding throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.mainPanel.setVisibility(View.GONE);
                MainBinding sidePanelBinding = mainActivity.binding;
                if (sidePanelBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                sidePanelBinding.sidePanel.setVisibility(View.GONE);
                MainBinding compassPanelBinding = mainActivity.binding;
                if (compassPanelBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                compassPanelBinding.compassPanel.setVisibility(View.VISIBLE);
                mainActivity.setSensorMode(1);
                mainActivity.updateInfoPanel(false);
                // The toast fires only when rotationSensor is null and the
                // accelerometerSensor/magneticSensor pair is incomplete. The compass mode is set
                // either way.
                if (mainActivity.rotationSensor == null && (mainActivity.accelerometerSensor == null || mainActivity.magneticSensor == null)) {
                    mainActivity.showToast("Bu cihazda manyetik pusula sensörü yok. Hareket hâlindeyken GPS yönü kullanılacak.");
                    break;
                }
                break;
            case 12:
                mainActivity.showLocationHelp();
                break;
            case 13:
                mainActivity.showMapTools();
                break;
            case 14:
                mainActivity.showDisplayMenu();
                break;
            case 15:
                // The count is loaded once and drives both the option list and its label; with 3
                // saved points the second item ends in "(3)", and with 0 only the create item
                // appears.
                int locationCount = AppSupport.loadPoints(mainActivity).size();
                String[] locationOptions = locationCount > 0 ? new String[]{"Yeni konum kaydet", "Kayıtlı konumları görüntüle (" + locationCount + ")", "Kayıtlı konumları sil"} : new String[]{"Yeni konum kaydet"};
                MaterialAlertDialogBuilder locationsBuilder = new MaterialAlertDialogBuilder(mainActivity);
                locationsBuilder.setTitle("Kayıtlı Konumlar");
                // Choices map by position in locationOptions.
                locationsBuilder.setItems(locationOptions, new SavedLocationMenuListener(mainActivity, 19));
                locationsBuilder.setNegativeButton("Kapat", null);
                locationsBuilder.show();
                break;
            case 16:
                mainActivity.deleteSavedLocations();
                break;
            default:
                mainActivity.showCarPointMenu();
                break;
        }
    }
}
