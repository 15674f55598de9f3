/*
 * Dispatches taps on three list menus to the activity: two photo-note menus and a saved-locations
 * menu. Most items hand off to an activity dialog. The visibility toggles write the opposite of
 * shown to storage, refresh the overlays and toast the new state. The center-picker item builds
 * its own numbered list of stored points.
 */
package api;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Actions 0 and 1 are photo-note menus with four and three items; any other value is the
 * saved-locations menu. which is the tapped item index, and unknown indexes do nothing. shown is the
 * current visibility that the toggle items flip.
 */
public final class PointsDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    /**
     * Captured when the menu is built, so every tap on the same menu instance flips from that same
     * starting value.
     */
    public final boolean shown;

    public PointsDialogListener(MainActivity mainActivity, boolean shown, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.shown = shown;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The shown-state toast text is shared by both photo-note menus, while their hidden-state
        // texts differ.
        String shownMessage = "Fotoğraflı konumlar haritada gösteriliyor";
        int mode = this.action;
        MainActivity mainActivity = this.activity;
        boolean visible = this.shown;
        switch (mode) {
            case 0:
                // A photo note needs the current GPS fix; without one, only a toast appears and no
                // dialog opens.
                if (which == 0) {
                    Location location = mainActivity.currentLocation;
                    if (location != null) {
                        double latitude = location.getLatitude();
                        mainActivity.showPhotoNoteDialog(latitude, location.getLongitude(), "Arazi Notu");
                        return;
                    }
                    mainActivity.showToast("Fotoğraflı not için GPS konumu gerekli");
                    return;
                } else if (which == 1) {
                    mainActivity.showPhotoNotesDialog();
                    return;
                } else if (which == 2) {
                    // Passing !visible means a tap while notes are shown hides them, and the toast
                    // picks the matching text.
                    AppSupport.resetHiddenNotes(mainActivity, !visible);
                    mainActivity.refreshOverlays();
                    mainActivity.showToast(visible ? "Fotoğraflı konumlar haritada gizlendi" : shownMessage);
                    return;
                } else if (which == 3) {
                    mainActivity.confirmDeletePhotoNotes();
                    return;
                } else {
                    return;
                }
            // This three-item menu mirrors items 0 to 2 of action 0 without the delete entry, and
            // index 3 and above are ignored.
            case 1:
                if (which == 0) {
                    Location location = mainActivity.currentLocation;
                    if (location == null) {
                        mainActivity.showToast("Fotoğraflı not için GPS konumu gerekli");
                        return;
                    }
                    double latitude = location.getLatitude();
                    mainActivity.showPhotoNoteDialog(latitude, location.getLongitude(), "Arazi Notu");
                    return;
                } else if (which == 1) {
                    mainActivity.showPhotoNotesDialog();
                    return;
                } else if (which != 2) {
                    return;
                } else {
                    AppSupport.resetHiddenNotes(mainActivity, !visible);
                    mainActivity.refreshOverlays();
                    mainActivity.showToast(visible ? "Fotoğraflı konumlar gizlendi" : shownMessage);
                    return;
                }
            default:
                if (which == 0) {
                    mainActivity.showSavePointDialog();
                    return;
                } else if (which == 1) {
                    mainActivity.showSavedLocations();
                    return;
                } else if (which == 2) {
                    // Points are loaded fresh, and an empty list stops with a toast before any
                    // dialog is built.
                    List points = AppSupport.loadPoints(mainActivity);
                    if (points.isEmpty()) {
                        mainActivity.showToast("Kayıtlı konum bulunmuyor");
                        return;
                    }
                    // collectionSizeOrDefault presizes the label list from the point count,
                    // falling back to 10 when the source is not a Collection.
                    ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(points, 10));
                    int index = 0;
                    for (Object item : points) {
                        int number = index + 1;
                        GeoRecord point = (GeoRecord) item;
                        // Labels are 1-based with six decimals in US locale. A point named A at
                        // 41.2, 29.1 reads as "1. A", then "41.200000, 29.100000" on the next
                        // line.
                        labels.add(String.format(Locale.US, "%d. %s\n%.6f, %.6f", number, point.name, point.latitude, point.longitude));
                        index = number;
                    }
                    String[] labelArray = labels.toArray(new String[0]);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity);
                    builder.setTitle("Tarama İçin Merkez Seç");
                    // The item order equals the order of points, which is the same list passed to
                    // the listener.
                    builder.setItems(labelArray, new SavedLocationsListener(points, mainActivity, 0));
                    // Cancel has no listener, so the dialog just closes.
                    builder.setNegativeButton("İptal", null);
                    builder.show();
                    return;
                } else if (which == 3) {
                    Intrinsics.checkNotNullParameter(mainActivity, "context");
                    // Writes the "points_visible" flag in "welmetia_store" directly, flipping the
                    // current value.
                    mainActivity.getSharedPreferences("welmetia_store", Context.MODE_PRIVATE).edit().putBoolean("points_visible", !visible).apply();
                    mainActivity.refreshOverlays();
                    mainActivity.showToast(visible ? "Kayıtlı konumlar haritada gizlendi" : "Kayıtlı konumlar haritada gösteriliyor");
                    return;
                } else if (which != 4) {
                    return;
                } else {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                    dialogBuilder.setTitle("Haritadan Konum Seçme");
                    dialogBuilder.setMessage("Haritada istediğiniz noktaya uzun basın. Hedef yapabilir, normal veya fotoğraflı konum olarak kaydedebilir ya da araç noktası seçebilirsiniz.");
                    dialogBuilder.setPositiveButton("Tamam", null);
                    dialogBuilder.show();
                    return;
                }
        }
    }




}
