/*
 * Turns taps in the app's menu dialogs into actions on the main activity. The activity builds each
 * dialog and gives it a listener of this class with a fixed menuId, and Android later calls
 * onClick with the tapped row's index. Some branches act directly: sharing the current location,
 * deleting all photo notes, saving or clearing the car point, and saving or sharing the drawn area
 * as a KMZ file. Other branches open a submenu whose rows are handled by another instance of this
 * class or by the sibling listener classes. Nearly all state is read from and written back to the
 * activity's fields and its SharedPreferences stores, so each click sees the state at the moment
 * of the tap.
 */
package api;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.R;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import app.kmz.AppSupport;

/**
 * One listener class serves many dialogs. menuId picks the dialog whose click is handled, and position is
 * the index of the tapped item. Each items array built here must keep the same order as the position
 * branches of the case that its listener's menuId selects.
 */
public final class SavedLocationMenuListener implements DialogInterface.OnClickListener {

    /**
     * Selects the switch branch in onClick. Values not matched by any case, including 29 used for
     * the satellite submenu, fall into the default branch.
     */
    public final int menuId;
    /**
     * The activity whose fields, helpers and preferences every branch reads and changes. The
     * listener holds it for as long as the dialog holds the listener.
     */
    public final MainActivity activity;

    /**
     * Stores both values unchanged. The menuId must be one that onClick handles, and the items
     * given to the dialog must be ordered to match that case's position branches.
     */
    public SavedLocationMenuListener(MainActivity activity, int menuId) {
        this.menuId = menuId;
        this.activity = activity;
    }

    /**
     * Dispatches on menuId first and on position second. Each case returns or breaks out without a
     * result, so a position that no branch matches does nothing. Neutral and positive buttons
     * arrive here as negative position constants, and the single-action cases ignore position for
     * that reason.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        // The local shadows the field so every branch below uses the same activity reference.
        MainActivity activity = this.activity;
        switch (this.menuId) {
            case 0:
                activity.showMainMenu();
                return;
            case 1: {
                // A null currentLocation means no GPS fix has arrived yet. In that case a toast is
                // shown instead of sharing coordinates.
                Location location = activity.currentLocation;
                if (location == null) {
                    activity.showToast("GPS konumu yok");
                } else {
                    activity.shareLocation("Anlık Konumum", "Welmetia Arazi Navigasyon üzerinden paylaşıldı",
                            location.getLatitude(), location.getLongitude());
                }
                return;
            }
            case 2:
                // Rows of the world map dialog built in case 14 position 0: the download page, the
                // file import and the size info message, in that order.
                if (position == 0) {
                    activity.openUrl("https://www.openandromaps.org/en/downloads/general-maps");
                } else if (position == 1) {
                    activity.startOfflineMapImport("WORLD", "Dünya Genel Haritası", null);
                } else if (position == 2) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Dünya Haritası Boyutu");
                    dialogBuilder.setMessage("Dünya haritaları düşük yakınlaştırmada genel yön bulmak içindir. Yakınlaştırma seviyesi yükseldikçe dosya birkaç yüz MB'den onlarca GB'a çıkabilir. Telefonunuzdaki boş alanı kontrol edin. Ayrıntılı arazi için ülke veya bölge .map dosyası kullanın.");
                    dialogBuilder.setPositiveButton("Tamam", null);
                    dialogBuilder.show();
                }
                return;
            case 3:
                // position indexes the same Provinces.provinces list shown in the province picker of case
                // 14. Reordering that list changes which province each row imports.
                activity.startOfflineMapImport("PROVINCE", (String) Provinces.provinces.get(position) + " İl Haritası", null);
                return;
            case 4:
                activity.showOfflineMapsMenu();
                return;
            case 5:
                // Rows of the country/region dialog built in case 14 position 2, where 0 opens the
                // download page and 1 starts the import with the "REGION" kind.
                if (position == 0) {
                    activity.openUrl("https://www.openandromaps.org/en/downloads");
                } else if (position == 1) {
                    activity.startOfflineMapImport("REGION", "Ülke veya Bölge Haritası", null);
                }
                return;
            case 6: {
                // Deletes every photo note. The note list is loaded once and then used both for
                // deleting the image files and for checking the navigation target.
                List<PhotoNote> photoNotes = AppSupport.loadNotes(activity);
                // The empty list is only written when there was something to remove, which saves a
                // write when there are no notes.
                if (!photoNotes.isEmpty()) {
                    AppSupport.saveNotes(activity, (List) EmptyList.INSTANCE);
                }
                // The "hidden_notes" key is removed together with the notes, so no per-note
                // visibility setting outlives the notes it referred to.
                activity.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE).edit().remove("hidden_notes").apply();
                for (PhotoNote photoNote : photoNotes) {
                    // Each delete is wrapped on its own so that a bad path or an I/O error on one
                    // image does not stop the loop. Notes are already gone from storage, so a
                    // failed file delete only leaves the image on disk.
                    try {
                        String imagePath = photoNote.imagePath;
                        new File(imagePath).delete();
                    } catch (Throwable ignored) {
                    }
                }
                ArrayList<String> noteIds = new ArrayList<>(photoNotes.size());
                for (PhotoNote photoNote : photoNotes) {
                    noteIds.add(photoNote.id);
                }
                // A set gives a constant-time contains check for the target id below.
                Set<String> deletedIds = CollectionsKt.toSet(noteIds);
                GeoRecord target = activity.target;
                if (target != null) {
                    String targetId = target.id;
                    // The navigation target was one of the deleted notes
                    if (targetId != null && deletedIds.contains(targetId)) {
                        // The target is cleared both in memory and in storage, so it does not come
                        // back on the next load. Any speech in progress is stopped and
                        // lastSpeakTime is reset to 0.
                        activity.target = null;
                        AppSupport.saveTarget(activity, null);
                        TextToSpeech textToSpeech = activity.speech;
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                        }
                        activity.lastSpeakTime = 0L;
                    }
                }
                // The overlays and the info panel are redrawn after the change so the map no
                // longer shows the deleted notes or the cleared target. The toast reports the
                // count loaded before deletion, for example "3 fotoğraflı not silindi" for three
                // notes.
                activity.refreshOverlays();
                activity.updateInfoPanel(false);
                activity.showToast(photoNotes.size() + " fotoğraflı not silindi");
                return;
            }
            case 7:
                activity.startTracking();
                return;
            case 8:
                activity.showMainMenu();
                return;
            case 9:
                activity.showPhotoNotesDialog();
                return;
            case 10: {
                // Builds a numbered list of saved locations. The same savedLocations list is
                // passed to SavedLocationPickListener, so row i of the dialog maps to element i of
                // that list.
                List<GeoRecord> savedLocations = AppSupport.loadPoints(activity);
                if (!savedLocations.isEmpty()) {
                    ArrayList<String> rowLabels = new ArrayList<>(savedLocations.size());
                    int index = 0;
                    for (GeoRecord savedLocation : savedLocations) {
                        // The numbering is 1-based while index stays 0-based. index is advanced to
                        // number at the end of each pass.
                        int number = index + 1;
                        StringBuilder builder = new StringBuilder();
                        builder.append(number);
                        builder.append(". ");
                        builder.append(savedLocation.name);
                        String note = savedLocation.noteText;
                        // A blank note adds nothing. Otherwise only its first 55 characters are
                        // appended after a dash, so long notes do not stretch the row.
                        if (!StringsKt.isBlank(note)) {
                            builder.append(" — ");
                            builder.append(StringsKt.take(note, 55));
                        }
                        // Coordinates use Locale.US and six decimals, so the decimal separator is
                        // always a dot whatever the device locale. For example, name "Kamp" at
                        // 39.9255331, 32.8662869 yields "1. Kamp\n39.925533, 32.866287".
                        rowLabels.add(builder.append("\n")
                                .append(String.format(Locale.US, "%.6f, %.6f",
                                        Arrays.copyOf(new Object[]{Double.valueOf(savedLocation.latitude), Double.valueOf(savedLocation.longitude)}, 2)))
                                .toString());
                        index = number;
                    }
                    String[] items = rowLabels.toArray(new String[0]);
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Kayıtlı Konumlar (" + savedLocations.size() + ")");
                    dialogBuilder.setItems(items, new SavedLocationPickListener(activity, savedLocations));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                    return;
                }
                // Reached only when no saved locations exist, so no empty dialog is shown.
                activity.showToast("Kayıtlı konum bulunmuyor");
                return;
            }
            case 11:
                activity.showSavedLocations();
                return;
            case 12:
                activity.showPhotoNotesDialog();
                return;
            case 13:
                // Rows of the main menu: 0 navigation, 1 saved locations, 2 photo notes, 3 field
                // work, 4 files and maps, 5 the SurferDatActivity screen. Each submenu is rebuilt
                // on every tap so its labels reflect the current state.
                if (position == 0) {
                    // The order must match the position branches of case 23: 0 coordinate, 1 clear
                    // target, 2 my location, 3 car point, 4 voice alert.
                    String[] items = {"Koordinata Git", "Hedefi Temizle", "Konumumu Haritada Göster", "Araç Noktası",
                            activity.voiceAlertEnabled ? "Sesli Uyarıyı Kapat" : "Sesli Uyarıyı Aç"};
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Navigasyon ve Hedef");
                    dialogBuilder.setItems(items, new SavedLocationMenuListener(activity, 23));
                    dialogBuilder.setNeutralButton("Ana Menü", new SavedLocationMenuListener(activity, 24));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 1) {
                    // The count and the visibility flag are read fresh each time this menu opens.
                    // The flag picks the hide or show label and is also passed to
                    // PointsDialogListener so it acts on the same state the label showed.
                    int savedCount = AppSupport.loadPoints(activity).size();
                    boolean locationsShown = AppSupport.areSavedLocationsVisible(activity);
                    String[] items = {"Bulunduğum Konumu Kaydet",
                            "Kayıtlı Konumları Yönet (" + savedCount + ")",
                            "Tarama İçin Kayıtlı Konumdan Merkez Seç",
                            locationsShown ? "Kayıtlı Konumları Haritada Gizle" : "Kayıtlı Konumları Haritada Göster",
                            "Haritaya Uzun Basarak Konum Seçme Bilgisi"};
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Kayıtlı Konumlar");
                    dialogBuilder.setItems(items, new PointsDialogListener(activity, locationsShown, 2));
                    dialogBuilder.setNeutralButton("Ana Menü", new MainMenuClickListener(activity, 0));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 2) {
                    List<PhotoNote> photoNotes = AppSupport.loadNotes(activity);
                    // Offer "hide" only when there are notes and every one is shown on the map
                    boolean allNotesShown = false;
                    if (!photoNotes.isEmpty()) {
                        allNotesShown = true;
                        for (PhotoNote photoNote : photoNotes) {
                            if (!AppSupport.isNoteVisible(activity, photoNote.id)) {
                                allNotesShown = false;
                                break;
                            }
                        }
                    }
                    String[] items = {"Yeni Fotoğraflı Not Oluştur",
                            "Fotoğraflı Notları Yönet (" + photoNotes.size() + ")",
                            allNotesShown ? "Bütün Fotoğraflı Konumları Haritada Gizle"
                                    : "Bütün Fotoğraflı Konumları Haritada Göster"};
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Fotoğraflı Notlar");
                    // allNotesShown is handed to the listener so its third row hides when the
                    // label said hide and shows otherwise.
                    dialogBuilder.setItems(items, new PointsDialogListener(activity, allNotesShown, 1));
                    dialogBuilder.setNeutralButton("Ana Menü", new SavedLocationMenuListener(activity, 21));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 3) {
                    // Tracking state comes from the "track_store" preferences and counts as off
                    // when the key is absent. The label offers to stop or to start accordingly.
                    String trackLabel = activity.getSharedPreferences("track_store", Context.MODE_PRIVATE)
                            .getBoolean("tracking_active", false) ? "İz Kaydını Durdur" : "İz Kaydını Başlat";
                    String areaLabel = activity.areaDrawing ? "Alan Çizimini Bitir" : "Alan Çiz";
                    List<String> labels = CollectionsKt.createListBuilder();
                    labels.add(trackLabel);
                    labels.add(areaLabel);
                    labels.add("Tarama Noktaları Oluştur");
                    // The fourth row only exists when at least three area points are drawn, the
                    // minimum for a polygon. So the dialog has three or four rows, and
                    // MainMenuClickListener(7) receives positions in that order.
                    if (activity.areaPoints.size() >= 3) {
                        labels.add("Çizili Alanı Yönet");
                    }
                    String[] items = CollectionsKt.build(labels).toArray(new String[0]);
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Arazi Çalışmaları");
                    dialogBuilder.setItems(items, new MainMenuClickListener(activity, 7));
                    dialogBuilder.setNeutralButton("Ana Menü", new MainMenuClickListener(activity, 8));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 4) {
                    // Row order here must match the position branches of case 25: 0 open from
                    // phone, 1 open via Drive, 2 manage, 3 AR view, 4 export, 5 offline maps. Only
                    // the manage label carries a count, loaded at build time.
                    String[] items = {"Telefondan KMZ Dosyası Aç",
                            "Google Drive'dan Güncel KMZ Aç",
                            "Kayıtlı KMZ Dosyalarını Yönet (" + AppSupport.loadImportedKmz(activity).size() + ")",
                            "KMZ AR Görünümü",
                            "KMZ Dışa Aktar",
                            "Çevrimdışı Harita"};
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Dosya ve Harita");
                    dialogBuilder.setItems(items, new SavedLocationMenuListener(activity, 25));
                    dialogBuilder.setNeutralButton("Ana Menü", new SavedLocationMenuListener(activity, 26));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 5) {
                    activity.startActivity(new Intent(activity, SurferDatActivity.class));
                }
                return;
            case 14:
                // Rows of the offline maps menu. Positions 0 to 4 open submenus handled by other
                // menuIds, 5 imports directly, 6 lists installed maps, 7 and 8 show sources.
                switch (position) {
                    case 0: {
                        String[] items = {"Resmî Dünya Haritası İndirme Sayfasını Aç",
                                "İndirdiğim MBTiles / SQLiteDB Dosyasını Seç",
                                "Dünya Haritası Boyut Bilgisi"};
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("Dünya Genel Haritası");
                        dialogBuilder.setItems(items, new SavedLocationMenuListener(activity, 2));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    case 1: {
                        String[] items = {"Resmî Türkiye Haritası İndirme Sayfasını Aç",
                                "İndirdiğim Türkiye .map / ZIP Dosyasını Seç"};
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("Türkiye Detaylı Arazi Haritası");
                        dialogBuilder.setItems(items, new MainMenuClickListener(activity, 5));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    case 2: {
                        String[] items = {"Resmî Ülke / Bölge Haritaları Sayfasını Aç",
                                "İndirdiğim Ülke veya Bölge .map / ZIP Dosyasını Seç"};
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("Ülke / Bölge Haritası");
                        dialogBuilder.setItems(items, new SavedLocationMenuListener(activity, 5));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    case 3: {
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("İl Haritası Seç");
                        dialogBuilder.setMessage("İl paketleri uygulamanın kendi sunucusuna eklendiğinde buradan doğrudan indirilebilecek. Şimdilik hazırladığınız veya temin ettiğiniz .map, MBTiles ya da bunları içeren ZIP dosyasını seçebilirsiniz.");
                        // Row position of this list is looked up again by index in case 3, so the list
                        // must not change between showing and tapping.
                        dialogBuilder.setItems((CharSequence[]) Provinces.provinces.toArray(new String[0]),
                                new SavedLocationMenuListener(activity, 3));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    case 4: {
                        // Handled by menuId 29, which no case matches, so the default branch
                        // serves this dialog: row 0 imports a satellite file and row 1 shows the
                        // info text.
                        String[] items = {"Uydu MBTiles Dosyası Seç", "Uydu Haritası Hazırlama Bilgisi"};
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("Çevrimdışı Uydu Haritası");
                        dialogBuilder.setItems(items, new SavedLocationMenuListener(activity, 29));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    case 5:
                        activity.startOfflineMapImport("OTHER", "Çevrimdışı Harita", null);
                        break;
                    case 6: {
                        // The records are sorted once here. The rowLabels below are numbered 1..n in
                        // this sorted order.
                        List<OfflineMapRecord> records = CollectionsKt.sortedWith(AppSupport.loadOfflineMaps(activity),
                                new SortComparator(2));
                        if (records.isEmpty()) {
                            activity.showToast("İndirilmiş veya eklenmiş çevrimdışı harita bulunmuyor");
                            break;
                        }
                        // The list is built by hand because each row needs three buttons. A
                        // ScrollView wraps the rows so long lists scroll inside the dialog, and
                        // LayoutParams(-1, -2) means full width and wrap-content height.
                        String activeMapId = AppSupport.getActiveMapId(activity);
                        LinearLayout container = new LinearLayout(activity);
                        container.setOrientation(LinearLayout.VERTICAL);
                        container.setPadding(activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(4));
                        LinearLayout rowList = new LinearLayout(activity);
                        rowList.setOrientation(LinearLayout.VERTICAL);
                        ScrollView scrollView = new ScrollView(activity);
                        scrollView.addView(rowList);
                        container.addView(scrollView, new LinearLayout.LayoutParams(-1, -2));
                        Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                        int index = 0;
                        for (OfflineMapRecord offlineMapRecord : records) {
                            int number = index + 1;
                            String filePath = offlineMapRecord.filePath;
                            // File existence is checked once while the dialog is built. A file
                            // removed later is not reflected until the list is reopened.
                            boolean exists = new File(filePath).exists();
                            // Objects.equals tolerates a null active id, in which case no row is
                            // marked active.
                            boolean active = Objects.equals(activeMapId, offlineMapRecord.recordId);
                            LinearLayout row = new LinearLayout(activity);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            // Aligns the text and the button column vertically.
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            row.setPadding(activity.dpToPx(2), activity.dpToPx(7), activity.dpToPx(2), activity.dpToPx(7));
                            TextView textView = new TextView(activity);
                            StringBuilder builder = new StringBuilder();
                            builder.append(number);
                            builder.append(". ");
                            builder.append(offlineMapRecord.recordName);
                            builder.append("\n");
                            // Any format other than "MAPSFORGE" is labelled MBTiles, so an unknown
                            // format string is shown as MBTiles too.
                            builder.append(offlineMapRecord.format.equals("MAPSFORGE") ? "Mapsforge .map" : "MBTiles");
                            builder.append(" • ");
                            builder.append(MainActivity.formatSize(offlineMapRecord.sizeBytes));
                            builder.append("\n");
                            builder.append(active ? "Haritada aktif" : "Kapalı");
                            if (!exists) {
                                builder.append(" — Dosya bulunamadı");
                            }
                            textView.setText(builder.toString());
                            textView.setTextColor(ContextCompat.getColor(activity, R.color.brand_text));
                            textView.setTextSize(14.0f);
                            textView.setPadding(activity.dpToPx(3), 0, activity.dpToPx(6), 0);
                            // A width of 0 with weight 1 makes the text take all the width the
                            // button column leaves, so long names wrap instead of pushing the
                            // buttons off the row.
                            row.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            LinearLayout buttonColumn = new LinearLayout(activity);
                            buttonColumn.setOrientation(LinearLayout.VERTICAL);
                            View toggleButton = activity.createButton(active ? "Gizle" : "Aç");
                            // The open/hide button is disabled for missing files, while update and
                            // delete stay enabled so a missing map can still be replaced or
                            // removed.
                            toggleButton.setEnabled(exists);
                            // The active flag is passed in, so the listener knows whether this tap
                            // should hide or open the map, matching the label chosen above.
                            toggleButton.setOnClickListener(new DialogDismissListener(dialogHolder, active, activity, offlineMapRecord));
                            buttonColumn.addView(toggleButton);
                            View updateButton = activity.createButton("Güncelle");
                            // The last argument selects the action: 0 for the "Güncelle" button
                            // and 1 for the "Sil" button.
                            updateButton.setOnClickListener(new OfflineMapRowListener(dialogHolder, activity, offlineMapRecord, 0));
                            buttonColumn.addView(updateButton);
                            View deleteButton = activity.createButton("Sil");
                            deleteButton.setOnClickListener(new OfflineMapRowListener(dialogHolder, activity, offlineMapRecord, 1));
                            buttonColumn.addView(deleteButton);
                            row.addView(buttonColumn);
                            rowList.addView(row);
                            rowList.addView(activity.createDivider());
                            index = number;
                        }
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("İndirilen Çevrimdışı Haritalar");
                        dialogBuilder.setView(container);
                        dialogBuilder.setNeutralButton("Harita Ekle", new SavedLocationMenuListener(activity, 4));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        // create() is used instead of show() on the builder so the dialog can be
                        // stored in the holder before it is shown and any button can be tapped.
                        Dialog dialog = dialogBuilder.create();
                        dialogHolder.element = dialog;
                        dialog.show();
                        break;
                    }
                    case 7:
                        activity.showMapSourcesMenu();
                        break;
                    case 8: {
                        String[] items = {"Dünya Genel Haritası Sayfasını Aç",
                                "Türkiye Haritası Sayfasını Aç",
                                "Ülke / Bölge Haritaları Sayfasını Aç",
                                "OpenAndroMaps Lisans Sayfasını Aç",
                                "Dosya Biçimleri Hakkında"};
                        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                        dialogBuilder.setTitle("Çevrimdışı Harita Kaynakları");
                        dialogBuilder.setItems(items, new MainMenuClickListener(activity, 6));
                        dialogBuilder.setNegativeButton("Kapat", null);
                        dialogBuilder.show();
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 15:
                activity.showMainMenu();
                return;
            case 16:
                if (position == 0) {
                    Location location = activity.currentLocation;
                    if (location == null) {
                        activity.showToast("GPS konumu yok");
                    } else {
                        // Each save creates a new record with a random UUID and the kind "car",
                        // stored under the "car" key. A later save replaces the previous car point
                        // instead of adding a second one.
                        String uuid = UUID.randomUUID().toString();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        activity.carPoint = new GeoRecord(uuid, "Araç", latitude, longitude, "car", null, 96);
                        AppSupport.savePointByKey(activity, "car", activity.carPoint);
                        activity.refreshOverlays();
                        activity.showToast("Araç noktası kaydedildi");
                    }
                } else if (position == 1) {
                    GeoRecord carPoint = activity.carPoint;
                    // Navigation starts only when a car point exists. With none saved, the tap
                    // does nothing.
                    if (carPoint != null) {
                        activity.navigateToPoint(GeoRecord.copyAsTarget(carPoint, 109));
                    }
                } else if (position == 2) {
                    // Clears the point both in memory and in storage by saving null under the same
                    // key, then redraws the overlays.
                    activity.carPoint = null;
                    AppSupport.savePointByKey(activity, "car", null);
                    activity.refreshOverlays();
                    activity.showToast("Araç noktası silindi");
                }
                return;
            case 17:
                if (position == 0) {
                    ArrayList area = activity.areaPoints;
                    // Saves the area and the scan points together in one editor. apply() writes in
                    // the background, so the toast can appear before the data reaches disk.
                    activity.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE).edit()
                            .putString("saved_area", AppSupport.toJson(area))
                            .putString("saved_scan_points", AppSupport.toJson(activity.scanPoints)).apply();
                    activity.showToast("Alan ve tarama noktaları kaydedildi");
                } else if (position == 1) {
                    ArrayList area = activity.areaPoints;
                    // Fewer than three points cannot form an area, so sharing is refused before
                    // any file is created.
                    if (area.size() < 3) {
                        activity.showToast("Paylaşılacak çizili alan bulunmuyor");
                    } else {
                        try {
                            // The KMZ is written under cache/shared. mkdirs() returns false when
                            // the folder already exists, and that result is not needed here.
                            File sharedDir = new File(activity.getCacheDir(), "shared");
                            sharedDir.mkdirs();
                            Locale locale = Locale.US;
                            // The name embeds a yyyyMMdd_HHmmss timestamp in Locale.US digits, so
                            // repeated shares made at least a second apart get different files.
                            String fileName = "Welmetia_Cizili_Alan_"
                                    + new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date())
                                    + ".kmz";
                            File file = new File(sharedDir, fileName);
                            // The stream is closed by try-with-resources before the URI is built,
                            // so the file is complete when another app reads it.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                AppSupport.writeAreaKmz(fileOutputStream, area, activity.scanPoints);
                            }
                            // FileProvider throws when no provider with this authority covers the
                            // cache path. That error, like a write error, reaches the catch block
                            // and is shown in the toast.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                            double areaSize = AppSupport.computeArea(area);
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("application/vnd.google-earth.kmz");
                            intent.putExtra("android.intent.extra.SUBJECT", "Welmetia Çizili Alan");
                            // The area is formatted with two decimals in square metres, for
                            // example 1234.567 becomes "1234.57 m²".
                            intent.putExtra("android.intent.extra.TEXT",
                                    String.format(locale, "Welmetia Arazi Navigasyon — Çizili alan: %.2f m²",
                                            Arrays.copyOf(new Object[]{Double.valueOf(areaSize)}, 1)));
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            // Setting ClipData alongside EXTRA_STREAM lets the read grant flag
                            // apply to the URI when the intent passes through a chooser.
                            intent.setClipData(ClipData.newUri(activity.getContentResolver(), file.getName(), uri));
                            // Without the read grant the receiving app cannot open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.shareIntent("Çizili alan KMZ dosyasını paylaş", intent);
                        } catch (Throwable error) {
                            activity.showToast("Alan KMZ olarak paylaşılamadı: " + error.getMessage());
                        }
                    }
                } else if (position == 2) {
                    // Deletion waits for confirmation. MainMenuClickListener(3) on the positive
                    // button does the removal, and "İptal" just dismisses.
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Çizili Alanı Sil");
                    dialogBuilder.setMessage("Çizilen alan ve bu alana ait tarama noktaları silinsin mi?");
                    dialogBuilder.setPositiveButton("Sil", new MainMenuClickListener(activity, 3));
                    dialogBuilder.setNegativeButton("İptal", null);
                    dialogBuilder.show();
                }
                return;
            case 18:
                activity.showPhotoNotesDialog();
                return;
            case 19:
                // Rows of a saved-location dialog: 0 save the current location, 1 list the saved
                // locations, 2 delete them, in the activity's own handlers.
                if (position == 0) {
                    activity.showSavePointDialog();
                } else if (position == 1) {
                    activity.showSavedLocations();
                } else if (position == 2) {
                    activity.deleteSavedLocations();
                }
                return;
            case 20:
                activity.clearTarget();
                return;
            case 21:
                activity.showMainMenu();
                return;
            case 22:
                activity.showSavedKmzs();
                return;
            case 23:
                if (position == 0) {
                    activity.showGoToCoordinateDialog();
                } else if (position == 1) {
                    activity.confirmClearTarget();
                } else if (position == 2) {
                    activity.showMyLocation();
                } else if (position == 3) {
                    activity.showCarPointMenu();
                } else if (position == 4) {
                    // performClick runs the voice alert button's own handler, so the toggle logic
                    // stays in one place and the button's state stays in sync.
                    activity.binding.voiceAlertButton.performClick();
                }
                return;
            case 24:
                activity.showMainMenu();
                return;
            case 25:
                if (position == 0) {
                    // Runs the open-KMZ button's handler, so this row behaves exactly like tapping
                    // that button.
                    activity.binding.openKmzButton.performClick();
                } else if (position == 1) {
                    ActivityResultLauncher<Intent> launcher = activity.kmzPickerLauncher;
                    String[] mimeTypes = {"application/vnd.google-earth.kmz", "application/vnd.google-earth.kml+xml",
                            "application/zip", "application/octet-stream"};
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                    // setPackage limits the picker to the Google Drive app. launch throws
                    // ActivityNotFoundException when that app cannot take the intent, which leads
                    // to the fallback.
                    intent.setPackage("com.google.android.apps.docs");
                    try {
                        launcher.launch(intent);
                    } catch (ActivityNotFoundException notFound) {
                        // Google Drive is not installed; fall back to any document picker
                        Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
                        fallbackIntent.addCategory("android.intent.category.OPENABLE");
                        fallbackIntent.setType("*/*");
                        fallbackIntent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                        // The fallback is the same request without a package, so any installed
                        // document picker can answer.
                        launcher.launch(fallbackIntent);
                    }
                } else if (position == 2) {
                    activity.showSavedKmzs();
                } else if (position == 3) {
                    // Only records whose file still exists are offered, so the AR view is never
                    // started on a missing file.
                    ArrayList<ImportedKmzRecord> existingRecords = new ArrayList<>();
                    for (ImportedKmzRecord importedKmzRecord : AppSupport.loadImportedKmz(activity)) {
                        if (new File(importedKmzRecord.filePath).exists()) {
                            existingRecords.add(importedKmzRecord);
                        }
                    }
                    List<ImportedKmzRecord> sortedRecords = CollectionsKt.sortedWith(existingRecords, new SortComparator(3));
                    if (sortedRecords.isEmpty()) {
                        activity.showToast("AR'de gösterilecek kayıtlı KMZ dosyası bulunmuyor");
                        return;
                    }
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("KMZ AR Görünümü");
                    dialogBuilder.setMessage("Kamerada coğrafi konumuna yerleştirilecek Surfer KMZ dosyasını seçin.");
                    // The names are built in the order of sortedRecords, and the same list is
                    // passed to KmzPickListener, so row i opens sortedRecords element i.
                    ArrayList<String> names = new ArrayList<>(sortedRecords.size());
                    for (ImportedKmzRecord importedKmzRecord : sortedRecords) {
                        names.add(importedKmzRecord.name);
                    }
                    dialogBuilder.setItems(names.toArray(new String[0]), new KmzPickListener(sortedRecords, activity, 0));
                    dialogBuilder.setNegativeButton("Kapat", null);
                    dialogBuilder.show();
                } else if (position == 4) {
                    activity.exportKmz();
                } else if (position == 5) {
                    activity.showOfflineMapsMenu();
                }
                return;
            case 26:
                activity.showMainMenu();
                return;
            case 27:
                activity.showSavedLocations();
                return;
            case 28: {
                // The "package:" URI with this app's package name opens the system settings page
                // for this app, where the user can grant permissions.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                return;
            }
            default:
                // Handles menuId 29 from the satellite dialog in case 14 and any other unmatched
                // id. Row 0 starts a "SATELLITE" import and row 1 explains how to prepare the
                // file.
                if (position == 0) {
                    activity.startOfflineMapImport("SATELLITE", "Çevrimdışı Uydu Haritası", null);
                } else if (position == 1) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Uydu MBTiles");
                    dialogBuilder.setMessage("Uygulama Google veya Esri görüntülerini toplu olarak indirmez. Çevrimdışı kullanım hakkınız bulunan uydu görüntülerini QGIS gibi bir programda MBTiles olarak hazırlayın. Dosyayı telefona aktarın ve bu menüden seçin.");
                    dialogBuilder.setPositiveButton("Tamam", null);
                    dialogBuilder.show();
                }
                return;
        }
    }
}
