/*
 * Routes results and map events back into the main activity. Each instance is built with a
 * callback id, and onActivityResult switches on it to save a photo note, re-check location
 * permission, import an offline map or KMZ, or export data as KMZ; the map long-click and
 * marker-click handlers use only the activity. The branches read and write the activity's public
 * fields, such as the pending note coordinates, the current location and the track, and they
 * persist data through AppSupport load and save calls.
 */
package api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;

import app.kmz.AppSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.welmetia.arazinavigasyon.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import org.osmdroid.util.GeoPoint;

/**
 * One class serves several callbacks. For results passed to onActivityResult(), callbackId picks the branch: 0
 * saves a picked photo as a note, 3 re-checks location permission, 4 imports a map file, 5 reads a
 * KMZ from an activity result, and any other id exports KMZ. Long-click and marker-click ignore
 * callbackId.
 */
public final class MainMapListener implements ActivityResultCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {
    // selects which activity result this instance handles
    public final int callbackId;
    /**
     * Activity whose fields and helpers every branch reads and updates; apart from the id, the
     * listener holds no state of its own.
     */
    public final MainActivity activity;

    public MainMapListener(MainActivity activity, int callbackId) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity mainActivity = this.activity;
        switch (this.callbackId) {
            case 0: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // Coordinates left by the note dialog take priority. Only when they are null
                    // does the current GPS fix supply them, and with neither the branch shows a
                    // toast and returns before any file is written.
                    Double latitude = mainActivity.noteLatitude;
                    if (latitude == null) {
                        Location location = mainActivity.currentLocation;
                        if (location != null) {
                            latitude = Double.valueOf(location.getLatitude());
                        } else {
                            latitude = null;
                        }
                        if (latitude == null) {
                            mainActivity.showToast("Fotoğraflı not konumu bulunamadı");
                            return;
                        }
                    }
                    // Both null paths above have already returned, so the value is non-null when
                    // unboxed.
                    double noteLatitude = latitude;
                    Double longitude = mainActivity.noteLongitude;
                    if (longitude == null) {
                        Location location = mainActivity.currentLocation;
                        if (location != null) {
                            longitude = Double.valueOf(location.getLongitude());
                        } else {
                            longitude = null;
                        }
                        if (longitude == null) {
                            mainActivity.showToast("Fotoğraflı not konumu bulunamadı");
                            return;
                        }
                    }
                    double noteLongitude = longitude;
                    // Any exception in the save steps is caught into failure and reported below,
                    // so errors end in a toast rather than propagating out of the callback.
                    Throwable failure = null;
                    try {
                        File notesDir = new File(mainActivity.getFilesDir(), "notes");
                        // The result of mkdirs is not checked; an existing directory is fine, and
                        // a missing one shows up as a stream error caught below.
                        notesDir.mkdirs();
                        // One timestamp T names both the raw copy and the JPEG, as note_T.source
                        // and note_T.jpg.
                        long currentTimeMillis = System.currentTimeMillis();
                        File sourceFile = new File(notesDir, "note_" + currentTimeMillis + ".source");
                        // The picked content is first copied byte for byte into app storage in
                        // 8192-byte chunks, so it can be decoded from a file path; a null stream
                        // from the resolver aborts with an error.
                        try (InputStream inputStream = mainActivity.getContentResolver().openInputStream(uri)) {
                            if (inputStream == null) {
                                throw new IllegalArgumentException("Fotoğraf açılamadı");
                            }
                            try (FileOutputStream outputStream = new FileOutputStream(sourceFile)) {
                                ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
                            }
                        }
                        File jpegFile = new File(notesDir, "note_" + currentTimeMillis + ".jpg");
                        // Decoding is bounded by 2200 by 2200; if it yields no bitmap, the
                        // unconverted source copy stays as the note's file.
                        Bitmap bitmap = MainActivity.decodeScaledBitmap(2200, 2200, sourceFile.getAbsolutePath());
                        if (bitmap != null) {
                            try (FileOutputStream jpegStream = new FileOutputStream(jpegFile)) {
                                // JPEG quality is 92; a false return from compress is turned into
                                // an exception, so the note is not saved.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 92, jpegStream)) {
                                    throw new IllegalArgumentException("Fotoğraf JPEG biçimine dönüştürülemedi");
                                }
                            }
                            // The bitmap is released and the raw copy deleted only after the JPEG
                            // is written, and the note then points at the JPEG.
                            bitmap.recycle();
                            sourceFile.delete();
                            sourceFile = jpegFile;
                        }

                        // The note gets a random UUID as its id and a fresh timestamp, which can
                        // differ slightly from the one in the file name.
                        String uuid = UUID.randomUUID().toString();
                        PhotoNote photoNote = new PhotoNote(noteLatitude, noteLongitude, System.currentTimeMillis(), uuid, mainActivity.noteTitle, sourceFile.getAbsolutePath(), mainActivity.noteDescription);
                        // Stored notes are copied into a new list, the new note is appended, and
                        // the whole list is saved back, so earlier notes are kept.
                        ArrayList notes = new ArrayList(AppSupport.loadNotes(mainActivity));
                        notes.add(photoNote);
                        AppSupport.saveNotes(mainActivity, notes);
                        // The pending coordinates are cleared after a save so a later pick cannot
                        // reuse them; the failure path below clears them too.
                        mainActivity.noteLatitude = null;
                        mainActivity.noteLongitude = null;
                        mainActivity.refreshOverlays();
                        mainActivity.showToast("Fotoğraflı not kaydedildi");
                    } catch (Throwable error) {
                        failure = error;
                    }

                    if (failure != null) {
                        mainActivity.noteLatitude = null;
                        mainActivity.noteLongitude = null;
                        // A null exception message is appended as the text null.
                        mainActivity.showToast("Fotoğraf kaydedilemedi: " + failure.getMessage());
                    }
                }
                return;
            }
            case 3: {
                // Id 3 ignores its result and checks permission again: with permission, location
                // updates start; without it, a dialog offers to open settings or cancel.
                if (mainActivity.hasLocationPermission()) {
                    mainActivity.startLocationUpdates();
                } else {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                    dialogBuilder.setTitle("Konum izni gerekli");
                    dialogBuilder.setMessage("Canlı GPS, pusula hedefi ve iz kaydı için konum iznini açmalısınız.");
                    dialogBuilder.setPositiveButton("Ayarları Aç", new SavedLocationMenuListener(mainActivity, 28));
                    dialogBuilder.setNegativeButton("İptal", null);
                    dialogBuilder.show();
                }
                return;
            }
            case 4: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // importSource decides the kind of import: ordinal 0 goes to the KMZ import at
                    // the bottom, 1 goes to the offline map import, and any other ordinal throws
                    // NoWhenBranchMatchedException.
                    int ordinal = mainActivity.importSource.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            throw new NoWhenBranchMatchedException();
                        }
                        String displayName = mainActivity.readDisplayName(uri);
                        // Name order: provider display name, then pendingMapName, then
                        // "cevrimdisi_harita".
                        if (StringsKt.isBlank(displayName)) {
                            displayName = mainActivity.pendingMapName;
                            if (StringsKt.isBlank(displayName)) {
                                displayName = "cevrimdisi_harita";
                            }
                        }

                        long fileSize;
                        // The provider's _size column is queried; no cursor, no row, a null value
                        // or any exception all leave fileSize at -1, meaning unknown.
                        try (Cursor cursor = mainActivity.getContentResolver().query(uri, new String[]{"_size"}, null, null, null)) {
                            if (cursor == null) {
                                fileSize = -1L;
                            } else {
                                fileSize = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1L;
                            }
                        } catch (Throwable error) {
                            fileSize = -1L;
                        }

                        // External app storage is preferred; when it is unavailable and null is
                        // returned, an internal offline_maps directory is used instead.
                        File mapsDir = mainActivity.getExternalFilesDir("offline_maps");
                        if (mapsDir == null) {
                            mapsDir = new File(mainActivity.getFilesDir(), "offline_maps");
                        }

                        mapsDir.mkdirs();
                        // keep 96 MiB free beyond the size of the imported file
                        if (fileSize > 0L && mapsDir.getUsableSpace() < 100663296L + fileSize) {
                            mainActivity.showToast("Yeterli boş alan yok. Dosya " + MainActivity.formatSize(fileSize) + ", kullanılabilir alan " + MainActivity.formatSize(mapsDir.getUsableSpace()));
                        } else {
                            // A non-cancelable dialog with a spinner and a message stays up while
                            // the copy runs on a new background thread; the runnable receives the
                            // dialog along with the Uri and the chosen name.
                            TextView textView = new TextView(mainActivity);
                            textView.setText("Harita dosyası uygulamaya aktarılıyor…\nBüyük dosyalarda bu işlem birkaç dakika sürebilir.");
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(ContextCompat.getColor(mainActivity, 2131034907));
                            textView.setPadding(mainActivity.dpToPx(8), mainActivity.dpToPx(8), mainActivity.dpToPx(8), mainActivity.dpToPx(8));
                            ProgressBar progressBar = new ProgressBar(mainActivity);
                            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                            dialogBuilder.setTitle("Çevrimdışı Harita Ekleniyor");
                            dialogBuilder.setView(mainActivity.createColumn(progressBar, textView));
                            dialogBuilder.setCancelable(false);
                            Dialog progressDialog = dialogBuilder.create();
                            progressDialog.show();
                            AsyncResultRunnable importRunnable = new AsyncResultRunnable(mainActivity, uri, displayName, progressDialog, 0);
                            new Thread(importRunnable).start();
                        }
                    } else {
                        mainActivity.importKmz(uri);
                    }
                }
                return;
            }
            case 5: {
                // Id 5 receives a full ActivityResult instead of a bare Uri, so it unwraps the
                // data Uri from the returned intent before importing.
                ActivityResult activityResult = (ActivityResult) result;
                // A result code other than RESULT_OK, a missing intent or missing data is
                // ignored.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = activityResult.getData();
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            mainActivity.importKmz(data);
                        }
                    }
                }
                return;
            }
            default: {
                Uri uri = (Uri) result;
                if (uri != null) {
                    // The export branch writes the track, points, area points, scan points and
                    // notes into a document at the chosen Uri.
                    ArrayList trackPoints = mainActivity.trackPoints;
                    Throwable failure = null;
                    try {
                        List track;
                        // In-memory trackPoints are used when present. Otherwise track points from
                        // readTrackPoints are exported.
                        if (trackPoints.isEmpty()) {
                            track = SurferApiClient.readTrackPoints(mainActivity);
                        } else {
                            track = trackPoints;
                        }

                        // A copy of the stored points gets the car point and the target appended
                        // when they are set, so both appear in the export without being added to
                        // the stored list.
                        ArrayList points = new ArrayList(AppSupport.loadPoints(mainActivity));
                        GeoRecord savedLocation = mainActivity.carPoint;
                        if (savedLocation != null) {
                            points.add(savedLocation);
                        }

                        savedLocation = mainActivity.target;
                        if (savedLocation != null) {
                            points.add(savedLocation);
                        }

                        // Try-with-resources closes the output stream after the KML document is
                        // written; a null stream from the resolver is treated as an error.
                        try (OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(uri)) {
                            if (outputStream == null) {
                                throw new IllegalArgumentException("KMZ çıktı dosyası açılamadı");
                            }
                            AppSupport.writeKmlDocument(outputStream, track, points, mainActivity.areaPoints, mainActivity.scanPoints, AppSupport.loadNotes(mainActivity));
                        }

                        mainActivity.showToast("KMZ dosyası başarıyla dışa aktarıldı");
                    } catch (Throwable error) {
                        failure = error;
                    }

                    // A failure anywhere in the export, including reading the track, ends in a
                    // toast with the exception message.
                    if (failure != null) {
                        mainActivity.showToast("KMZ dışa aktarma başarısız: " + failure.getMessage());
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.mapType == MapMode.SATELLITE) {
            mainActivity.onMapTap(new GeoPoint(latLng.latitude, latLng.longitude));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker without a GoogleMarkerAction tag returns false, which lets the map run its
        // default marker handling.
        Object tag = marker.getTag();
        GoogleMarkerAction googleMarkerAction;
        if (tag instanceof GoogleMarkerAction) {
            googleMarkerAction = (GoogleMarkerAction) tag;
        } else {
            googleMarkerAction = null;
        }

        MainActivity mainActivity = this.activity;
        if (googleMarkerAction != null) {
            String type = googleMarkerAction.type;
            String itemId = googleMarkerAction.id;
            // The tag's type picks the menu; each known type returns true even when the item it
            // looks up is not found, so the click is consumed.
            switch (type) {
                case "target": {
                    GeoRecord savedLocation = mainActivity.target;
                    if (savedLocation != null) {
                        mainActivity.showTargetOptions(savedLocation);
                    }
                    break;
                }
                case "kmz": {
                    ImportedKmzRecord kmzRecord = null;
                    // Stored records are reloaded on each click and scanned in order; the first
                    // one whose id matches the tag id is used.
                    for (Object item : AppSupport.loadImportedKmz(mainActivity)) {
                        if (Objects.equals(((ImportedKmzRecord) item).id, itemId)) {
                            kmzRecord = (ImportedKmzRecord) item;
                            break;
                        }
                    }
                    if (kmzRecord != null) {
                        mainActivity.showKmzMenu(kmzRecord);
                    }
                    break;
                }
                case "note": {
                    PhotoNote photoNote = null;
                    for (Object item : AppSupport.loadNotes(mainActivity)) {
                        if (((PhotoNote) item).id.equals(itemId)) {
                            photoNote = (PhotoNote) item;
                            break;
                        }
                    }
                    if (photoNote != null) {
                        mainActivity.showPointActions(photoNote);
                    }
                    break;
                }
                case "saved": {
                    GeoRecord savedLocation = null;
                    for (Object item : AppSupport.loadPoints(mainActivity)) {
                        if (Objects.equals(((GeoRecord) item).id, itemId)) {
                            savedLocation = (GeoRecord) item;
                            break;
                        }
                    }
                    if (savedLocation != null) {
                        mainActivity.showPointDetails(savedLocation);
                    }
                    break;
                }
                case "current": {
                    Location location = mainActivity.currentLocation;
                    if (location != null) {
                        mainActivity.showCurrentLocationOptions(location);
                    }
                    break;
                }
                default:
                    // Unknown types return false, so the map's default handling runs.
                    return false;
            }
            return true;
        }
        return false;
    }
}
