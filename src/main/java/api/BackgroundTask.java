/*
 * Runs one of several deferred jobs chosen by kind, and casts the untyped target, payload and
 * extra fields to whatever that kind expects. Kinds 0 and 1 install a loaded KMZ document or a
 * decoded overlay bitmap into the AR activity. Kind 2 stores an imported offline map. Kind 3 runs
 * a licensed remote Surfer analysis and posts kind 5 back through runOnUiThread to finish. Kind 4
 * activates a license. Thrown errors are wrapped in Failure, and ResultUtils.exceptionOrNull tells
 * a failure apart from a plain result value.
 */
package api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import app.kmz.AppSupport;
import app.ui.IntTask;
import app.ui.UiTask;
import androidx.appcompat.app.AlertDialog;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.text.StringsKt;
import org.osmdroid.util.GeoPoint;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.Result.Failure;
import result.ResultUtils;
import kotlin.jvm.internal.Intrinsics;
import databinding.ActivityBinding;

import com.welmetia.arazinavigasyon.ArKmzActivity;
import com.welmetia.arazinavigasyon.MainActivity;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch of run; values 0 to 5 have their own branch and every other value falls
     * to default.
     */
    public final int kind;
    /**
     * Per kind: 0 takes activity, KmzDocument and ImportedKmzRecord; 1 takes activity, Bitmap and
     * KmzGroundOverlay; 2 takes dialog, import result and MainActivity; 3 takes activity, scan id
     * and request id; 4 takes activity, CallbackAdapter and DeferredComputation; 5 takes activity,
     * Account and layer list.
     */
    public final Object target, payload, extra;

    public BackgroundTask(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Scratch value reused by several kinds: an overlay index in kind 0, a matched record in
        // kind 2, a record name in kind 1.
        Object found = null;
        switch (this.kind) {
            case 0:
                ArKmzActivity activity = (ArKmzActivity) this.target;
                // A finishing or destroyed activity gets no updates, because its views may already
                // be gone.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                KmzDocument kmzDocument = (KmzDocument) this.payload;
                // A null document or one without ground overlays only changes the info text and
                // the waiting message. activity.kmzDocument is not replaced, so any earlier
                // document stays in place.
                if (kmzDocument == null || kmzDocument.groundOverlays.isEmpty()) {
                    TextView infoText = activity.txtInfo;
                    if (infoText != null) {
                        infoText.setText(((ImportedKmzRecord) this.extra).name + "\nBu KMZ içinde AR'de gösterilebilecek GroundOverlay görseli bulunamadı.");
                        ArOverlayView overlayView = activity.overlayView;
                        if (overlayView != null) {
                            overlayView.waitingMessage = "KMZ içinde konumlandırılmış raster görsel yok";
                            overlayView.invalidate();
                            return;
                        }
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // null after it is never reached; the same pattern guards each view field
                        // below.
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("txtInfo");
                    throw null;
                }
                activity.kmzDocument = kmzDocument;
                View nextButton = activity.btnNextOverlay;
                if (nextButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnNextOverlay");
                    throw null;
                }
                // Stepping to the next overlay only makes sense with two or more overlays.
                nextButton.setEnabled(kmzDocument.groundOverlays.size() > 1);
                Location location = activity.lastLocation;
                // Without a location fix, currentIndex keeps the value it already had.
                if (location != null) {
                    KmzDocument currentDocument = activity.kmzDocument;
                    if (currentDocument != null) {
                        ArrayList overlays = currentDocument.groundOverlays;
                        if (!overlays.isEmpty()) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            // pick the overlay whose reference point is closest to the current location
                            IntIterator indexIterator = new IntRange(0, overlays.size() - 1).iterator();
                            // overlays is non-empty here, so the range holds at least one index
                            // and found ends up non-null.
                            if (!indexIterator.hasNext()) {
                                found = null;
                            } else {
                                found = indexIterator.next();
                                // With a single overlay, index 0 is chosen without computing any
                                // distance.
                                if (indexIterator.hasNext()) {
                                    GeoPoint bestCentre = activity.centroid(((KmzGroundOverlay) overlays.get(((Number) found).intValue())).corners);
                                    float[] bestResults = new float[1];
                                    Location.distanceBetween(latitude, longitude, bestCentre.getLatitude(), bestCentre.getLongitude(), bestResults);
                                    float bestDistance = bestResults[0];
                                    do {
                                        Object candidate = indexIterator.next();
                                        GeoPoint candidateCentre = activity.centroid(((KmzGroundOverlay) overlays.get(((Number) candidate).intValue())).corners);
                                        float[] candidateResults = new float[1];
                                        Location.distanceBetween(latitude, longitude, candidateCentre.getLatitude(), candidateCentre.getLongitude(), candidateResults);
                                        float candidateDistance = candidateResults[0];
                                        if (Float.compare(bestDistance, candidateDistance) > 0) {
                                            found = candidate;
                                            bestDistance = candidateDistance;
                                        }
                                    } while (indexIterator.hasNext());
                                }
                            }
                            Integer bestIndex = (Integer) found;
                            // Stays as a fallback; given the non-empty check above, bestIndex is
                            // never null at this point.
                            activity.currentIndex = bestIndex != null ? bestIndex.intValue() : 0;
                        }
                    }
                }
                // Renders currentIndex whether it was just picked or kept from before, for example
                // when there is no location fix.
                activity.renderOverlay(activity.currentIndex);
                return;
            case 1:
                ArKmzActivity arActivity = (ArKmzActivity) this.target;
                Bitmap bitmap = (Bitmap) this.payload;
                // No view will show the bitmap once the activity is going away, so its pixel
                // memory is freed at once.
                if (arActivity.isFinishing() || arActivity.isDestroyed()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        return;
                    }
                    return;
                }
                KmzGroundOverlay overlay = (KmzGroundOverlay) this.extra;
                String overlayName = overlay.name;
                // A null bitmap means the overlay image could not be decoded, so the view shows a
                // failure message instead of an image.
                if (bitmap == null) {
                    ArOverlayView overlayView = arActivity.overlayView;
                    if (overlayView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    overlayView.waitingMessage = "KMZ görseli açılamadı";
                    overlayView.invalidate();
                    TextView infoText = arActivity.txtInfo;
                    if (infoText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txtInfo");
                        throw null;
                    }
                    ImportedKmzRecord selectedRecord = arActivity.selectedRecord;
                    if (selectedRecord != null) {
                        found = selectedRecord.name;
                    }
                    // selectedRecord may be unset, and an empty name keeps the message from
                    // reading "null".
                    if (found == null) {
                        found = "";
                    }
                    infoText.setText(((String) found) + "\n" + overlayName + "\nGörsel biçimi açılamadı.");
                } else {
                    // The bitmap is kept on both the activity and the view. Clearing
                    // waitingMessage lets the view draw the image instead of the placeholder text,
                    // and updateOverlay runs only after the view has its new corners.
                    arActivity.overlayBitmap = bitmap;
                    ArOverlayView overlayView = arActivity.overlayView;
                    if (overlayView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    List corners = overlay.corners;
                    Intrinsics.checkNotNullParameter(overlayName, "name");
                    overlayView.overlayBitmap = bitmap;
                    // take(4) keeps at most the first four corners; a list with fewer corners is
                    // kept as it is.
                    overlayView.corners = CollectionsKt.take(corners, 4);
                    overlayView.statusText = overlayName;
                    overlayView.waitingMessage = null;
                    overlayView.invalidate();
                    arActivity.updateOverlay();
                }
                return;
            case 2:
                // The progress dialog is dismissed first, whether the import succeeded or failed.
                AlertDialog progressDialog = (AlertDialog) this.target;
                progressDialog.dismiss();
                Object importResult = this.payload;
                // payload is either an OfflineMapRecord on success or a Failure holding the error.
                boolean failed = importResult instanceof Failure;
                MainActivity mainActivity = (MainActivity) this.extra;
                if (!failed) {
                    OfflineMapRecord newRecord = (OfflineMapRecord) importResult;
                    String replaceMapId = mainActivity.replaceMapId;
                    OfflineMapRecord replacedRecord = null;
                    // When a replacement was requested, the stored record with that id is looked
                    // up. If none matches, found stays null and the import is added as a new map.
                    if (replaceMapId != null) {
                        ListIterator storedIterator = AppSupport.loadOfflineMaps(mainActivity).listIterator(0);
                        while (true) {
                            if (!storedIterator.hasNext()) {
                                break;
                            }
                            Object stored = storedIterator.next();
                            if (((OfflineMapRecord) stored).recordId.equals(replaceMapId)) {
                                found = stored;
                                break;
                            }
                        }
                        replacedRecord = (OfflineMapRecord) found;
                    }
                    if (replacedRecord != null) {
                        // The replacement keeps the old id, name, category and source label, but
                        // takes the new file, format, size and timestamp. Because the id is kept,
                        // the filter below drops the old entry.
                        newRecord = new OfflineMapRecord(replacedRecord.recordId, replacedRecord.recordName, newRecord.filePath, newRecord.format, replacedRecord.category, replacedRecord.sourceLabel, newRecord.sizeBytes, newRecord.timestamp);
                    }
                    // Storage is reloaded and every record with the new id is filtered out before
                    // the new record is appended. Afterwards exactly one entry has that id, and it
                    // is last in the list.
                    List storedMaps = AppSupport.loadOfflineMaps(mainActivity);
                    ArrayList otherMaps = new ArrayList();
                    ListIterator storedIterator = storedMaps.listIterator(0);
                    while (true) {
                        if (!storedIterator.hasNext()) {
                            break;
                        }
                        Object stored = storedIterator.next();
                        if (!((OfflineMapRecord) stored).recordId.equals(newRecord.recordId)) {
                            otherMaps.add(stored);
                        }
                    }
                    ArrayList updated = (ArrayList) CollectionsKt.toMutableList(otherMaps);
                    updated.add(newRecord);
                    AppSupport.saveOfflineMaps(mainActivity, updated);
                    // The old file is deleted only after the list is saved and only when its path
                    // differs, so the file the new record uses is never removed. Delete errors are
                    // ignored.
                    if (replacedRecord != null) {
                        String oldPath = replacedRecord.filePath;
                        if (!oldPath.equals(newRecord.filePath)) {
                            try {
                                new File(oldPath).delete();
                            } catch (Throwable unused) {
                            }
                        }
                    }
                    // Cleared on success and on failure, so a later import is not treated as a
                    // replacement.
                    mainActivity.replaceMapId = null;
                    mainActivity.openOfflineMap(newRecord, true);
                }
                // exceptionOrNull gives null for a successful record, so this block only handles a
                // Failure.
                Throwable error = ResultUtils.exceptionOrNull(importResult);
                if (error != null) {
                    mainActivity.replaceMapId = null;
                    mainActivity.showToast("Çevrimdışı harita eklenemedi: " + error.getMessage());
                }
                return;
            case 3:
                // Blocks on network calls and Thread.sleep. Progress reaches the screen only
                // through runOnUiThread and showStatusOnUi.
                SurferDatActivity surferDatActivity = (SurferDatActivity) this.target;
                String scanId = (String) this.payload;
                String requestId = (String) this.extra;
                int i4 = SurferDatActivity.MAX_POLLS;
                Object result = null;
                // Every throw inside this try becomes a Failure, including the signature, license
                // and credit checks, and is reported once through UiTask kind 8.
                try {
                    if (!AppSupport.isSignatureValid(surferDatActivity)) {
                        throw new IllegalStateException("Uygulama imza doğrulaması başarısız");
                    }
                    // Stored server settings are cleared before each run.
                    surferDatActivity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    SurferApiClient client = new SurferApiClient(new SurferSession());
                    String licenseToken = AppSupport.getLicenseToken(surferDatActivity, client);
                    Account fetchAccount = client.fetchAccount(licenseToken);
                    // The name and credits are cached before the checks below, so they are saved
                    // even when the license is inactive or has no credits.
                    surferDatActivity.getSharedPreferences("surfer_license_v2", 0).edit().putString("customer_name", fetchAccount.customerName).putInt("credits", fetchAccount.credits).apply();
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, fetchAccount, 6));
                    if (!fetchAccount.active) {
                        throw new IllegalStateException("Lisans pasif");
                    }
                    // Zero or negative credits stop the run before any job is submitted.
                    if (fetchAccount.credits <= 0) {
                        throw new IllegalStateException("Yetersiz kredi. Surfer analizi için kredi yüklenmesi gerekiyor.");
                    }
                    surferDatActivity.showStatusOnUi(5, "Tarama analiz sırasına gönderiliyor...");
                    AnalysisJob job = client.startAnalysis(scanId, licenseToken, requestId);
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, job, 7));
                    String jobId = job.id;
                    int queuePosition = job.queuePosition;
                    if (queuePosition > 0) {
                        surferDatActivity.showStatusOnUi(5, "Sırada bekliyor — sıra " + queuePosition);
                    }
                    // The deadline is 1000 * 60 * 20 = 1,200,000 ms after submission. It is
                    // checked at the top of each poll, so with 2-second sleeps there are at most
                    // about 600 polls, plus the time each call takes.
                    long deadline = System.currentTimeMillis() + 1000 * 60 * 20;
                    while (true) {
                        if (System.currentTimeMillis() > deadline) {
                            throw new IllegalStateException("Surfer analizi 20 dakika içinde tamamlanmadı");
                        }
                        JobStatus jobStatus = client.fetchJobStatus(jobId, licenseToken);
                        String status = jobStatus.status;
                        Number credits = jobStatus.credits;
                        if (credits != null) {
                            // Credits are sent to the UI only on polls where the server reports
                            // them.
                            surferDatActivity.runOnUiThread(new IntTask(surferDatActivity, credits.intValue(), 3));
                        }
                        boolean queued = status.equalsIgnoreCase("queued");
                        String message = jobStatus.message;
                        // For a queued job with a positive position, the position text replaces
                        // the server's message.
                        if (queued && jobStatus.queuePosition > 0) {
                            message = "Sırada bekliyor — sıra " + jobStatus.queuePosition;
                        }
                        surferDatActivity.showStatusOnUi(jobStatus.percent, message);
                        Locale locale = Locale.ROOT;
                        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                        String statusLower = status.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(statusLower, "toLowerCase(...)");
                        // On completion the KMZ is downloaded to the cache, turned into layers,
                        // acknowledged and deleted. The account is then fetched again so the
                        // cached credits reflect the charge.
                        if (statusLower.equals("completed")) {
                            surferDatActivity.showStatusOnUi(96, "Renkli KMZ telefona indiriliyor...");
                            File file = new File(surferDatActivity.getCacheDir(), "surfer_server_" + jobId + ".kmz");
                            client.downloadKmz(file, jobId, licenseToken);
                            surferDatActivity.showStatusOnUi(98, "6 analiz katmanı hazırlanıyor...");
                            ArrayList layers = surferDatActivity.buildAnalysesFromKmz(file);
                            // A failed acknowledgement is ignored, so the layers are still
                            // delivered.
                            try {
                                client.requestJson("POST", "/jobs/" + jobId + "/ack", new JSONObject(), licenseToken, 30000);
                            } catch (Throwable unused) {
                            }
                            // The layers are built before this delete, so the cached KMZ is no
                            // longer needed.
                            file.delete();
                            Account updatedAccount = client.fetchAccount(licenseToken);
                            String customerName = updatedAccount.customerName;
                            int remainingCredits = updatedAccount.credits;
                            surferDatActivity.getSharedPreferences("surfer_license_v2", 0).edit().putString("customer_name", customerName).putInt("credits", remainingCredits).apply();
                            result = new Pair(layers, updatedAccount);
                            break;
                        } else {
                            // The failure text prefers the server's error field, then the status
                            // message, and uses a default only when that message is blank.
                            if (statusLower.equals("failed")) {
                                String serverError = jobStatus.error;
                                if (serverError != null) {
                                    message = serverError;
                                } else if (StringsKt.isBlank(message)) {
                                    message = "Surfer analizi başarısız";
                                }
                                throw new IllegalStateException(message.toString());
                            }
                            // Any status other than completed or failed waits 2 seconds and polls
                            // again.
                            Thread.sleep(2000L);
                        }
                    }
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // On success the layers and the updated account go to kind 5 on the UI thread. A
                // Failure is handed to UiTask kind 8 instead.
                if (!(result instanceof Failure)) {
                    Pair layersAndAccount = (Pair) result;
                    List analysisLayers = (List) layersAndAccount.getFirst();
                    Account account = (Account) layersAndAccount.getSecond();
                    surferDatActivity.runOnUiThread(new BackgroundTask(surferDatActivity, account, analysisLayers, 5));
                }
                Throwable analysisError = ResultUtils.exceptionOrNull(result);
                if (analysisError != null) {
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, analysisError, 8));
                    return;
                }
                return;
            case 4:
                // Clears stored server settings, then activates the license. The outcome, or a
                // Failure, goes to AsyncResultRunnable kind 1 on the UI thread together with the
                // payload and extra callbacks.
                SurferDatActivity surferDatActivity2 = (SurferDatActivity) this.target;
                int i7 = SurferDatActivity.MAX_POLLS;
                Object obj4 = null;
                try {
                    Intrinsics.checkNotNullParameter(surferDatActivity2, "context");
                    surferDatActivity2.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    obj4 = AppSupport.activateLicense(surferDatActivity2, new SurferApiClient(new SurferSession()));
                } catch (Throwable th4) {
                    obj4 = new Failure(th4);
                }
                CallbackAdapter offlineMapEntry = (CallbackAdapter) this.payload;
                DeferredComputation deferredComputation = (DeferredComputation) this.extra;
                surferDatActivity2.runOnUiThread(new AsyncResultRunnable(obj4, surferDatActivity2, offlineMapEntry, deferredComputation, 1));
                return;
            case 5:
                // Completes kind 3 on the UI thread: it clears analysisRunning, re-enables the
                // analyze button and shows the account's license info.
                SurferDatActivity analysisActivity = (SurferDatActivity) this.target;
                Account finishedAccount = (Account) this.payload;
                List finishedLayers = (List) this.extra;
                analysisActivity.analysisRunning = false;
                ActivityBinding activityBinding = analysisActivity.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityBinding.analyzeButton.setEnabled(true);
                analysisActivity.applyLicenseInfo(finishedAccount);
                analysisActivity.showStatusOnUi(100, "Analiz tamamlandı — 6 katman haritaya hazır");
                // With layers present, MainActivity is opened on the first layer's id. CLEAR_TOP
                // with SINGLE_TOP reuses an existing MainActivity in the task and drops the
                // activities above it, and then this activity finishes. An empty list only shows a
                // toast.
                if (!finishedLayers.isEmpty()) {
                    analysisActivity.showToast("Surfer analizi tamamlandı. Kalan kredi: " + finishedAccount.credits);
                    String firstLayerId = ((ImportedKmzRecord) CollectionsKt.first(finishedLayers)).id;
                    Intent intent = new Intent(analysisActivity, (Class<?>) MainActivity.class);
                    intent.putExtra("open_imported_kmz_id", firstLayerId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    analysisActivity.startActivity(intent);
                    analysisActivity.finish();
                } else {
                    analysisActivity.showToast("KMZ indirildi ancak katman bulunamadı");
                }
                return;
            default:
                androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback loaderCallback = (androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback) this.payload;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    return;
                } catch (Throwable e) {
                    loaderCallback.onFailed(e);
                    threadPoolExecutor.shutdown();
                    return;
                }
        }
    }
}
