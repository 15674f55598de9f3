/*
 * Bundles a target, a payload and an integer selector into one Runnable; run() casts both fields
 * according to type and performs the matching step. Some cases do blocking work, such as reading a
 * KMZ file, decoding overlay images or calling the scan server. They then wrap the outcome in a
 * new Runnable and hand it to the target activity's runOnUiThread. Cases 5 and 9 form a pair: 5
 * creates the scan and posts itself back as type 9, and 9 updates the screen from the outcome.
 * Several cases catch failures and turn them into null, a Failure payload or a message instead of
 * letting them escape run().
 */
package app.ui;

import api.Account;
import api.BackgroundTask;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGroundOverlay;
import api.ScanLine;
import api.ScanPoint;
import api.ScanResult;
import api.SurferApiClient;
import api.AnalysisJob;
import api.SurferSession;
import api.ValidationStateException;

import app.kmz.AppSupport;
import result.ResultUtils;

import databinding.ActivityBinding;
import databinding.MainBinding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.widget.TextView;

import kotlin.Result.Failure;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmetia.arazinavigasyon.ArKmzActivity;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;

// Runs one of several UI or background tasks; `type` selects which.
public final class UiTask implements Runnable {

    /**
     * Values 0 to 10 each have their own case; any other value runs payload as a Runnable.
     */
    public final int type;
    public final Object target;
    /**
     * The runtime type depends on type: a Typeface, KMZ record, ground overlay, tile source,
     * bounding box, LatLng, Account, AnalysisJob, Throwable, scan outcome or Runnable.
     */
    public final Object payload;

    /**
     * Arguments come in the order target, payload, type, so callers must pass the selector last.
     */
    public UiTask(Object target, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
        case 0:
            ((androidx.core.content.res.ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.payload);
            return;
        case 1: {
            // Loads and parses the KMZ file named by the record. Every outcome, including a
            // missing file or a parse error, ends with a possibly null KmzDocument being sent to
            // the UI thread.
            ImportedKmzRecord record = (ImportedKmzRecord) this.payload;
            Object result;
            try {
                String path = record.filePath;
                File kmzFile = new File(path);
                // A missing or zero-length file is refused before opening, so the parser never
                // gets an empty stream.
                if (kmzFile.exists() && kmzFile.length() > 0) {
                    FileInputStream in = new FileInputStream(kmzFile);
                    try {
                        result = AppSupport.parseKmz(in, FilesKt.getNameWithoutExtension(kmzFile));
                    } catch (Throwable parseError) {
                        try {
                            throw parseError;
                        } catch (Throwable rethrown) {
                            // closeFinally closes the stream and attaches any close error to
                            // parseError as suppressed, so the original failure is what reaches
                            // the outer catch.
                            CloseableKt.closeFinally(in, parseError);
                            throw rethrown;
                        }
                    }
                    // The stream is closed here only on success; the failure path already closed
                    // it above.
                    in.close();
                } else {
                    throw new IllegalArgumentException("KMZ dosyası bulunamadı");
                }
            } catch (Throwable loadError) {
                result = new Failure(loadError);
            }
            // Any failure collapses to null, so the receiver gets no cause, only the record and a
            // null document.
            if (result instanceof Failure) {
                result = null;
            }
            KmzDocument kmzDocument = (KmzDocument) result;
            ArKmzActivity activity = (ArKmzActivity) this.target;
            // The document and record go to the UI thread as a type 0 BackgroundTask.
            activity.runOnUiThread(new BackgroundTask(activity, kmzDocument, record, 0));
            return;
        }
        case 2: {
            KmzGroundOverlay overlay = (KmzGroundOverlay) this.payload;
            byte[] bytes = overlay.imageBytes;
            ArKmzActivity activity = (ArKmzActivity) this.target;
            Object decoded;
            try {
                // The first pass with inJustDecodeBounds reads only the image size and allocates
                // no pixels. A size of zero or less means BitmapFactory could not read the bytes.
                BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
                optionsBounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, optionsBounds);
                if (optionsBounds.outWidth > 0 && optionsBounds.outHeight > 0) {
                    // Halve the resolution until both sides fit within 2048 px
                    int inSampleSize = 1;
                    // Example: for 5000 x 3000, a sample size of 1 leaves 5000 > 2048 and 2 leaves
                    // 2500 > 2048. At 4 the sides are 1250 x 750, so the loop stops and each side
                    // decodes at a quarter.
                    while (optionsBounds.outWidth / inSampleSize > 2048 || optionsBounds.outHeight / inSampleSize > 2048) {
                        inSampleSize *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    // This asks for four bytes per pixel with an alpha channel.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else {
                    decoded = null;
                }
            } catch (Throwable error) {
                decoded = new Failure(error);
            }
            if (decoded instanceof Failure) {
                decoded = null;
            }
            Bitmap bitmap = (Bitmap) decoded;
            // The TIFF path is tried only when the platform decoder produced nothing, and the
            // header check needs at least four bytes.
            if (bitmap == null && bytes.length >= 4) {
                // TIFF header: "II" + 42/43 (little-endian) or "MM" + 42/43 (big-endian)
                boolean isTiff = false;
                if ((bytes[0] == 73 && bytes[1] == 73 && ((bytes[2] == 42 && bytes[3] == 0) || (bytes[2] == 43 && bytes[3] == 0))) || (bytes[0] == 77 && bytes[1] == 77 && ((bytes[2] == 0 && bytes[3] == 42) || (bytes[2] == 0 && bytes[3] == 43)))) {
                    isTiff = true;
                }
                if (isTiff) {
                    Object tiffDecoded;
                    try {
                        // TiffBitmapFactory is given a File here, so the bytes go to a temporary
                        // file under the app cache. The finally block deletes that file whether
                        // decoding succeeds or throws.
                        File tempDir = new File(activity.getCacheDir(), "ar_tiff");
                        tempDir.mkdirs();
                        File tempFile = File.createTempFile("kmz_ar_", ".tif", tempDir);
                        try {
                            FilesKt.writeBytes(tempFile, bytes);
                            TiffBitmapFactory.Options tiffOptionsBounds = new TiffBitmapFactory.Options();
                            tiffOptionsBounds.inJustDecodeBounds = true;
                            // inAvailableMemory limits the decoder to 134217728 bytes (128 MiB);
                            // the full decode below uses the same limit.
                            tiffOptionsBounds.inAvailableMemory = 134217728;
                            TiffBitmapFactory.decodeFile(tempFile, tiffOptionsBounds);
                            if (tiffOptionsBounds.outWidth > 0 && tiffOptionsBounds.outHeight > 0) {
                                // This uses the same halving rule as the platform path, so both
                                // decoders cap each side at 2048 px.
                                int tiffSampleSize = 1;
                                while (tiffOptionsBounds.outWidth / tiffSampleSize > 2048 || tiffOptionsBounds.outHeight / tiffSampleSize > 2048) {
                                    tiffSampleSize *= 2;
                                }
                                TiffBitmapFactory.Options tiffOptions = new TiffBitmapFactory.Options();
                                tiffOptions.inSampleSize = tiffSampleSize;
                                tiffOptions.inAvailableMemory = 134217728;
                                tiffDecoded = TiffBitmapFactory.decodeFile(tempFile, tiffOptions);
                            } else {
                                tiffDecoded = null;
                            }
                        } finally {
                            tempFile.delete();
                        }
                    } catch (Throwable error) {
                        tiffDecoded = new Failure(error);
                    }
                    if (tiffDecoded instanceof Failure) {
                        tiffDecoded = null;
                    }
                    // The bitmap stays null if the bytes were not TIFF or the TIFF decode failed;
                    // the receiver then gets null.
                    bitmap = (Bitmap) tiffDecoded;
                }
            }
            // The bitmap, possibly null, and the overlay go to the UI thread as a type 1
            // BackgroundTask.
            activity.runOnUiThread(new BackgroundTask(activity, bitmap, overlay, 1));
            return;
        }
        case 3: {
            // Fits the map view to the area covered by the Mapsforge tile source, using
            // activity.dpToPx(48) as padding. Any failure, including an unset binding, is caught
            // and ignored.
            MainActivity activity = (MainActivity) this.target;
            org.osmdroid.mapsforge.MapsForgeTileSource tileSource = (org.osmdroid.mapsforge.MapsForgeTileSource) this.payload;
            try {
                MainBinding mainBinding = activity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                MapView mapView = mainBinding.mapView;
                org.mapsforge.core.model.BoundingBox bbox = tileSource.getBounds();
                // Clamp to the tile system's latitude limits
                double north = Math.min(85.05112877980658, bbox.maxLatitude);
                double south = Math.max(-85.05112877980658, bbox.minLatitude);
                double east = bbox.maxLongitude;
                double west = bbox.minLongitude;
                // osmdroid's BoundingBox takes north, east, south, west in that order, and false
                // turns off animation.
                mapView.zoomToBoundingBox(new BoundingBox(north, east, south, west), false, activity.dpToPx(48));
            } catch (Throwable error) {
            }
            return;
        }
        case 4: {
            // This is the same fit as case 3, but for a bounding box the caller has already built.
            MainActivity activity = (MainActivity) this.target;
            BoundingBox boundingBox = (BoundingBox) this.payload;
            try {
                MainBinding mainBinding = activity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding.mapView.zoomToBoundingBox(boundingBox, false, activity.dpToPx(48));
            } catch (Throwable error) {
            }
            return;
        }
        case 5: {
            // Creates a scan on the server around center. Whether this succeeds or fails, the
            // outcome returns through case 9 on the UI thread.
            SurferDatActivity activity = (SurferDatActivity) this.target;
            LatLng center = (LatLng) this.payload;
            Object result;
            try {
                // A failed signature check throws, the catch turns it into a Failure, and no
                // request is sent.
                if (!AppSupport.isSignatureValid(activity)) {
                    throw new IllegalStateException("Uygulama imza doğrulaması başarısız");
                }
                // Stored server settings are wiped before each attempt, and a new session and
                // client are built for it.
                activity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                SurferSession session = new SurferSession();
                SurferApiClient client = new SurferApiClient(session);
                // The license token is fetched through the same client that then sends createScan.
                String licenseKey = AppSupport.getLicenseToken(activity, client);
                // The request uses the center, the activity's current defaultHeading and
                // autoPreview values, and the license token.
                result = client.createScan(center.latitude, center.longitude, activity.defaultHeading, activity.autoPreview, licenseKey);
            } catch (Throwable error) {
                result = new Failure(error);
            }
            // The payload is either the ScanResult from createScan or a Failure holding the caught
            // error.
            activity.runOnUiThread(new UiTask(activity, result, 9));
            return;
        }
        case 6:
            ((SurferDatActivity) this.target).applyLicenseInfo((Account) this.payload);
            return;
        case 7:
            // Shows the remaining credits together with a note that one credit was reserved for
            // the analysis.
            ActivityBinding activityBinding = ((SurferDatActivity) this.target).binding;
            if (activityBinding != null) {
                activityBinding.creditText.setText("KREDİ: " + ((AnalysisJob) this.payload).remainingCredits + " — analiz için 1 kredi ayrıldı");
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        case 8: {
            // Resets the analysis UI after a server analysis fails. It clears the running flag,
            // re-enables the button, zeroes the progress bar and shows the error text, falling
            // back to fixed text when getMessage() is null.
            SurferDatActivity activity = (SurferDatActivity) this.target;
            Throwable error = (Throwable) this.payload;
            activity.analysisRunning = false;
            ActivityBinding binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.analyzeButton.setEnabled(true);
            binding.analysisProgress.setProgress(0);
            TextView statusText = binding.analysisStatusText;
            String message = error.getMessage();
            statusText.setText("Sunucu analizi başarısız: ".concat(message == null ? "Bilinmeyen hata" : message));
            String message1 = error.getMessage();
            activity.showToast(message1 == null ? "Sunucu analizi başarısız" : message1);
            // A ValidationStateException means the server reset the device link, so the user is
            // asked to re-enter the same license code. Any other error only refreshes the status.
            if (error instanceof ValidationStateException) {
                activity.showLicenseDialog("Cihaz bağlantısı sunucudan sıfırlanmış. Aynı KPT lisans kodunu yeniden girin.");
            } else {
                activity.refreshStatus(null, null);
            }
            return;
        }
        case 9: {
            SurferDatActivity activity = (SurferDatActivity) this.target;
            Object result = this.payload;
            // Finishes a scan started by case 5. The flag and button are reset before the result
            // is checked, so a failed scan also re-enables scanning.
            activity.scanRunning = false;
            ActivityBinding binding = activity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.scanButton.setEnabled(true);
            if (!(result instanceof Failure)) {
                // Any payload that is not a Failure is taken to be the ScanResult from createScan.
                ScanResult scan = (ScanResult) result;
                activity.scanId = scan.scanId;
                activity.defaultHeading = scan.angle;
                Editable text = binding.headingInput.getText();
                String headingText;
                Double current;
                // Comma decimals are accepted: "12,5" becomes 12.5 before the comparison.
                if (text != null && (headingText = text.toString()) != null) {
                    current = StringsKt.toDoubleOrNull(StringsKt.replace(headingText, ',', '.', false));
                } else {
                    current = null;
                }
                // The field is rewritten only when it is empty, unparsable or different from the
                // server angle; "12,50" against 12.5 is left untouched. suppressWatcher is true
                // only during that write.
                if (current == null || current.doubleValue() != scan.angle) {
                    activity.suppressWatcher = true;
                    binding.headingInput.setText(String.format(Locale.US, "%.2f", scan.angle));
                    activity.suppressWatcher = false;
                }
                LatLng center = activity.center;
                // Overlays are drawn only when both a center and a map exist; otherwise only the
                // status text below changes.
                if (center != null) {
                    GoogleMap map = activity.map;
                    if (map != null) {
                        // Earlier overlays are cleared first, and the new shapes are recorded in
                        // the activity's markers, circles and polylines lists.
                        activity.clearOverlays();
                        Marker marker = map.addMarker(new MarkerOptions().position(center).title("Tarama Merkezi")
                                .snippet(String.format(Locale.US, "%.6f, %.6f", center.latitude, center.longitude)));
                        if (marker != null) {
                            activity.markers.add(marker);
                        }
                        ArrayList circles = activity.circles;
                        ListIterator radiusIterator = scan.rings.listIterator(0);
                        while (radiusIterator.hasNext()) {
                            // Each ring value is a radius in metres around the center, drawn as an
                            // unfilled grey outline.
                            double radius = ((Number) radiusIterator.next()).doubleValue();
                            circles.add(map.addCircle(new CircleOptions().center(center).radius(radius)
                                    .strokeColor(Color.rgb(68, 68, 68)).strokeWidth(3.0F).fillColor(Color.TRANSPARENT)));
                        }
                        ListIterator pointIterator = scan.points.listIterator(0);
                        while (pointIterator.hasNext()) {
                            ScanPoint point = (ScanPoint) pointIterator.next();
                            LatLng position = new LatLng(point.lat, point.lon);
                            // Cyan for ring points, magenta for the rest
                            int color = Color.CYAN;
                            if (!point.kind.equals("ring")) {
                                color = Color.MAGENTA;
                            }
                            GoogleMap currentMap = activity.map;
                            if (currentMap != null) {
                                // Points are drawn as 0.35 m filled dots with no stroke. This loop
                                // reads activity.map for each point and skips the dot when it is
                                // null.
                                Circle circle = currentMap.addCircle(new CircleOptions().center(position).radius(0.35)
                                        .strokeWidth(0.0F).fillColor(color));
                                circles.add(circle);
                            }
                        }
                        ListIterator lineIterator = scan.lines.listIterator(0);
                        while (lineIterator.hasNext()) {
                            ScanLine line = (ScanLine) lineIterator.next();
                            ArrayList polylines = activity.polylines;
                            PolylineOptions options = new PolylineOptions();
                            LatLng start = new LatLng(line.startLat, line.startLon);
                            LatLng end = new LatLng(line.endLat, line.endLon);
                            // Each scan line becomes one cyan segment from its start coordinate to
                            // its end coordinate.
                            polylines.add(map.addPolyline(options.add(start, end).color(Color.CYAN).width(5.0F)));
                        }
                        // The camera moves to the scan center at zoom level 18.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 18.0F));
                    }
                }
                ActivityBinding currentBinding = activity.binding;
                if (currentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The status reports the server's point count; it is set on success even when
                // there was no map or center to draw on.
                currentBinding.statusText.setText(scan.pointCount + " tarama noktası sunucuda oluşturuldu. DAT ve analiz hazır.");
            }
            Throwable error = ResultUtils.exceptionOrNull(result);
            if (error != null) {
                // On a failed scan, scanId is cleared and the error goes to both a toast and the
                // status text. The status text uses fixed text when the message is null.
                activity.scanId = null;
                activity.showToast("Tarama oluşturulamadı: " + error.getMessage());
                ActivityBinding currentBinding = activity.binding;
                if (currentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextView statusText = currentBinding.statusText;
                String message = error.getMessage();
                statusText.setText("Tarama oluşturulamadı: ".concat(message == null ? "Sunucu hatası" : message));
            }
            return;
        }
        case 10: {
            return;
        }
        default: {
            // Any other type runs payload as a Runnable on the current thread, and exceptions from
            // it propagate.
            Runnable action = (Runnable) this.payload;
            try {
                action.run();
            } finally {
            }
            return;
        }
        }
    }
}
