/*
 * Acts on main-menu dialog choices in MainActivity by action code, with the clicked index in
 * which. One code wipes every saved point and clears the navigation target if it was among them;
 * another clears the drawn area and its stored copy. Others map an index to a map download page,
 * the offline-map import, a supported-formats dialog, or the tracking and area tools. Codes 0 and
 * 4 and any code above 7 return to the main menu.
 */
package api;

import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;

import app.kmz.AppSupport;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.welmetia.arazinavigasyon.MainActivity;

import databinding.MainBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String targetId;
        // Shared empty list, used both to overwrite the stored points and to reset the scan
        // points.
        List emptyList = EmptyList.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                mainActivity.showMainMenu();
                break;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                // Points are loaded before the wipe so their ids are still known afterwards.
                List storedPoints = AppSupport.loadPoints(mainActivity);
                // The save is skipped when nothing is stored.
                if (!storedPoints.isEmpty()) {
                    AppSupport.savePoints(mainActivity, emptyList);
                }
                // Capacity comes from the list size, or 10 when the size is unknown.
                ArrayList storedIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(storedPoints, 10));
                ListIterator itemIterator = storedPoints.listIterator(0);
                while (true) {
                    if (!itemIterator.hasNext()) {
                        break;
                    } else {
                        storedIds.add(((GeoRecord) itemIterator.next()).id);
                    }
                }
                Set removedIds = CollectionsKt.toSet(storedIds);
                GeoRecord currentTarget = mainActivity.target;
                // The target is cleared only when its id matches a removed point; a target with a
                // null id is kept. Clearing also stops speech and resets lastSpeakTime to 0.
                if (currentTarget != null && (targetId = currentTarget.id) != null && removedIds.contains(targetId)) {
                    mainActivity.target = null;
                    AppSupport.saveTarget(mainActivity, null);
                    TextToSpeech speech = mainActivity.speech;
                    if (speech != null) {
                        speech.stop();
                    }
                    mainActivity.lastSpeakTime = 0L;
                }
                mainActivity.refreshOverlays();
                mainActivity.updateInfoPanel(false);
                // The count is of distinct ids, so 3 points that share 2 ids report 2.
                mainActivity.showToast(removedIds.size() + " kayıtlı konum silindi");
                break;
            case 2:
                mainActivity.deleteSavedLocations();
                break;
            case 3:
                // The in-memory area state and the stored area and scan-point keys in
                // "welmetia_store" are cleared together.
                mainActivity.areaDrawing = false;
                mainActivity.areaPoints.clear();
                mainActivity.scanPoints = emptyList;
                mainActivity.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE).edit().remove("saved_area").remove("saved_scan_points").apply();
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The button label returns to its draw text because drawing has just been switched
                // off.
                mainBinding.drawAreaButton.setText("Alan Çiz");
                mainActivity.refreshOverlays();
                mainActivity.updateInfoPanel(false);
                mainActivity.showToast("Çizili alan silindi");
                break;
            case 4:
                mainActivity.showMainMenu();
                break;
            case 5:
                // Index 0 opens a downloads page and index 1 starts the Turkey offline-map import
                // with a null third argument; other indices do nothing.
                if (which == 0) {
                    mainActivity.openUrl("https://www.openandromaps.org/en/downloads/europe");
                } else if (which == 1) {
                    mainActivity.startOfflineMapImport("TURKEY", "Türkiye Detaylı Arazi Haritası", null);
                }
                break;
            case 6:
                // Indices 0 to 3 open information pages and 4 shows a formats dialog whose only
                // button just closes it; other indices do nothing.
                switch (which) {
                    case 0:
                        mainActivity.openUrl("https://www.openandromaps.org/en/downloads/general-maps");
                        break;
                    case 1:
                        mainActivity.openUrl("https://www.openandromaps.org/en/downloads/europe");
                        break;
                    case 2:
                        mainActivity.openUrl("https://www.openandromaps.org/en/downloads");
                        break;
                    case 3:
                        mainActivity.openUrl("https://www.openandromaps.org/en/license");
                        break;
                    case 4:
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                        dialogBuilder.setTitle("Desteklenen Dosyalar");
                        dialogBuilder.setMessage("• MBTiles, SQLite ve SQLiteDB: Dünya genel haritaları veya uydu raster haritaları.\n• Mapsforge .map: Türkiye, ülke, bölge ve ayrıntılı arazi haritaları.\n• ZIP: İçindeki ilk .map, .mbtiles, .sqlite veya .sqlitedb dosyası otomatik çıkarılır.\n\nHaritalar uygulamanın harita klasörüne kopyalanır. Büyük dosyalarda aktarım uzun sürebilir. Araziye çıkmadan önce telefonu uçak moduna alıp haritayı kontrol edin.\n\nHarita üzerinde © OpenStreetMap katkıda bulunanlar atfı korunmalıdır.");
                        dialogBuilder.setPositiveButton("Tamam", null);
                        dialogBuilder.show();
                        break;
                }
                break;
            case 7:
                // Index 0 toggles tracking, 1 toggles area drawing, 2 starts an area scan and 3
                // opens the area menu.
                if (which != 0) {
                    if (which == 1) {
                        mainActivity.toggleAreaDrawing();
                    } else if (which != 2) {
                        if (which == 3) {
                            mainActivity.showAreaMenu();
                        }
                    } else {
                        mainActivity.startAreaScan();
                    }
                } else {
                    mainActivity.toggleTracking();
                }
                break;
            default:
                mainActivity.showMainMenu();
                break;
        }
    }
}
