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

/**
 * One Runnable serving several jobs. kind picks the branch and decides how target, payload and
 * extra are cast. Kinds 3 and 4 block on network calls and hand their results to the UI thread
 * through runOnUiThread.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target, payload, extra;

    public BackgroundTask(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Object obj = null;
        switch (this.kind) {
            case 0:
                int i = ArKmzActivity.INITIAL_INDEX;
                ArKmzActivity activity = (ArKmzActivity) this.target;
                // The load may finish after the screen has closed, so nothing is shown then.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                KmzDocument kmzLayerGroup = (KmzDocument) this.payload;
                // A null group and a group without ground overlays both end here with a message
                // instead of an overlay.
                if (kmzLayerGroup == null || kmzLayerGroup.groundOverlays.isEmpty()) {
                    TextView textView = activity.txtInfo;
                    if (textView != null) {
                        textView.setText(((ImportedKmzRecord) this.extra).name + "\nBu KMZ içinde AR'de gösterilebilecek GroundOverlay görseli bulunamadı.");
                        ArOverlayView arOverlayView = activity.overlayView;
                        if (arOverlayView != null) {
                            arOverlayView.waitingMessage = "KMZ içinde konumlandırılmış raster görsel yok";
                            arOverlayView.invalidate();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("txtInfo");
                    throw null;
                }
                activity.kmzDocument = kmzLayerGroup;
                View view = activity.btnNextOverlay;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnNextOverlay");
                    throw null;
                }
                // Cycling through overlays only makes sense with two or more.
                view.setEnabled(kmzLayerGroup.groundOverlays.size() > 1);
                Location location = activity.lastLocation;
                // Without a location fix, bestIndex keeps the value it already had.
                if (location != null) {
                    KmzDocument kmzLayerGroup2 = activity.kmzDocument;
                    if (kmzLayerGroup2 != null) {
                        ArrayList list = kmzLayerGroup2.groundOverlays;
                        if (!list.isEmpty()) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            // pick the overlay whose reference point is closest to the current location
                            IntIterator it = (IntIterator) new IntRange(0, list.size() - 1).iterator();
                            if (!it.hasNext()) {
                                obj = null;
                            } else {
                                obj = it.next();
                                if (it.hasNext()) {
                                    GeoPoint geoPoint = activity.centroid(((KmzGroundOverlay) list.get(((Number) obj).intValue())).corners);
                                    float[] fArr = new float[1];
                                    Location.distanceBetween(latitude, longitude, geoPoint.getLatitude(), geoPoint.getLongitude(), fArr);
                                    float f = fArr[0];
                                    do {
                                        Object next = it.next();
                                        GeoPoint geoPoint2 = activity.centroid(((KmzGroundOverlay) list.get(((Number) next).intValue())).corners);
                                        float[] fArr2 = new float[1];
                                        Location.distanceBetween(latitude, longitude, geoPoint2.getLatitude(), geoPoint2.getLongitude(), fArr2);
                                        float f2 = fArr2[0];
                                        // The comparison is strict, so a tie keeps the earlier
                                        // index. For example, two overlays both 120 m away leave
                                        // the lower index chosen.
                                        if (Float.compare(f, f2) > 0) {
                                            obj = next;
                                            f = f2;
                                        }
                                    } while (it.hasNext());
                                }
                            }
                            Integer num = (Integer) obj;
                            // The 0 fallback is never reached here, because the list was checked
                            // non-empty and so a candidate always exists.
                            activity.currentIndex = num != null ? num.intValue() : 0;
                        }
                    }
                }
                activity.renderOverlay(activity.currentIndex);
                return;
            case 1:
                int i2 = ArKmzActivity.INITIAL_INDEX;
                ArKmzActivity activity2 = (ArKmzActivity) this.target;
                Bitmap bitmap = (Bitmap) this.payload;
                // No view will draw this bitmap once the activity is going away, so its memory is
                // released here.
                if (activity2.isFinishing() || activity2.isDestroyed()) {
                    if (bitmap != null) {
                        bitmap.recycle();
                        return;
                    }
                    return;
                }
                KmzGroundOverlay kmzGroundOverlay = (KmzGroundOverlay) this.extra;
                String str = kmzGroundOverlay.name;
                if (bitmap == null) {
                    ArOverlayView arOverlayView2 = activity2.overlayView;
                    if (arOverlayView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    arOverlayView2.waitingMessage = "KMZ görseli açılamadı";
                    arOverlayView2.invalidate();
                    TextView textView2 = activity2.txtInfo;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txtInfo");
                        throw null;
                    }
                    ImportedKmzRecord importedKmzRecord = activity2.selectedRecord;
                    if (importedKmzRecord != null) {
                        obj = importedKmzRecord.name;
                    }
                    // importedRecord may be unset, and an empty name keeps the message from
                    // reading "null".
                    if (obj == null) {
                        obj = "";
                    }
                    textView2.setText(((String) obj) + "\n" + str + "\nGörsel biçimi açılamadı.");
                } else {
                    activity2.overlayBitmap = bitmap;
                    ArOverlayView arOverlayView3 = activity2.overlayView;
                    if (arOverlayView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlayView");
                        throw null;
                    }
                    List list2 = kmzGroundOverlay.corners;
                    Intrinsics.checkNotNullParameter(str, "name");
                    arOverlayView3.overlayBitmap = bitmap;
                    // At most the first four corners are handed to the view.
                    arOverlayView3.corners = CollectionsKt.take(list2, 4);
                    arOverlayView3.statusText = str;
                    arOverlayView3.waitingMessage = null;
                    arOverlayView3.invalidate();
                    activity2.updateOverlay();
                }
                return;
            case 2:
                int i3 = MainActivity.DEFAULT_FLAGS;
                AlertDialog dialog2 = (AlertDialog) this.target;
                // The progress dialog closes whatever the outcome.
                dialog2.dismiss();
                Object obj3 = this.payload;
                boolean z = obj3 instanceof Failure;
                MainActivity mainActivity = (MainActivity) this.extra;
                if (!z) {
                    OfflineMapRecord offlineMapRecord = (OfflineMapRecord) obj3;
                    String str2 = mainActivity.replaceMapId;
                    OfflineMapRecord offlineMapRecord2 = null;
                    // When a map is being replaced, its stored entry is found by id.
                    if (str2 != null) {
                        ListIterator it2 = AppSupport.loadOfflineMaps(mainActivity).listIterator(0);
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            Object next2 = it2.next();
                            if (((OfflineMapRecord) next2).recordId.equals(str2)) {
                                obj = next2;
                                break;
                            }
                        }
                        offlineMapRecord2 = (OfflineMapRecord) obj;
                    }
                    if (offlineMapRecord2 != null) {
                        // The merged record keeps the old id, name, category and source label. It
                        // takes path, format, size and timestamp from the new import.
                        offlineMapRecord = new OfflineMapRecord(offlineMapRecord2.recordId, offlineMapRecord2.recordName, offlineMapRecord.filePath, offlineMapRecord.format, offlineMapRecord2.category, offlineMapRecord2.sourceLabel, offlineMapRecord.sizeBytes, offlineMapRecord.timestamp);
                    }
                    List loadOfflineMaps = AppSupport.loadOfflineMaps(mainActivity);
                    ArrayList arrayList = new ArrayList();
                    ListIterator it3 = loadOfflineMaps.listIterator(0);
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        Object next3 = it3.next();
                        // Dropping any entry with the same id before appending keeps ids unique.
                        // The record ends up last in the saved list.
                        if (!((OfflineMapRecord) next3).recordId.equals(offlineMapRecord.recordId)) {
                            arrayList.add(next3);
                        }
                    }
                    ArrayList updated = (ArrayList) CollectionsKt.toMutableList(arrayList);
                    updated.add(offlineMapRecord);
                    AppSupport.saveOfflineMaps(mainActivity, updated);
                    if (offlineMapRecord2 != null) {
                        String str3 = offlineMapRecord2.filePath;
                        // The old file is removed only if the new import wrote to a different
                        // path. A failed delete is ignored, and the saved list is already updated
                        // by then.
                        if (!str3.equals(offlineMapRecord.filePath)) {
                            try {
                                new File(str3).delete();
                            } catch (Throwable unused) {
                            }
                        }
                    }
                    // Cleared before opening, so the next import is not matched against this map.
                    mainActivity.replaceMapId = null;
                    mainActivity.openOfflineMap(offlineMapRecord, true);
                }
                // For a Failure payload the stored throwable is shown and the replacement target
                // is cleared.
                Throwable th = ResultUtils.exceptionOrNull(obj3);
                if (th != null) {
                    mainActivity.replaceMapId = null;
                    mainActivity.showToast("Çevrimdışı harita eklenemedi: " + th.getMessage());
                }
                return;
            case 3:
                SurferDatActivity surferDatActivity = (SurferDatActivity) this.target;
                String str4 = (String) this.payload;
                String str5 = (String) this.extra;
                int i4 = SurferDatActivity.MAX_POLLS;
                Object result = null;
                try {
                    // Every check below throws. The single catch turns any of them, and any
                    // network error, into a Failure.
                    if (!AppSupport.isSignatureValid(surferDatActivity)) {
                        throw new IllegalStateException("Uygulama imza doğrulaması başarısız");
                    }
                    surferDatActivity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    SurferApiClient client = new SurferApiClient(new SurferSession());
                    String licenseToken = AppSupport.getLicenseToken(surferDatActivity, client);
                    Account fetchAccount = client.fetchAccount(licenseToken);
                    // Account data is cached before the active and credit checks, so the cache
                    // updates even when the run is refused.
                    surferDatActivity.getSharedPreferences("surfer_license_v2", 0).edit().putString("customer_name", fetchAccount.customerName).putInt("credits", fetchAccount.credits).apply();
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, fetchAccount, 6));
                    if (!fetchAccount.active) {
                        throw new IllegalStateException("Lisans pasif");
                    }
                    if (fetchAccount.credits <= 0) {
                        throw new IllegalStateException("Yetersiz kredi. Surfer analizi için kredi yüklenmesi gerekiyor.");
                    }
                    surferDatActivity.showStatusOnUi(5, "Tarama analiz sırasına gönderiliyor...");
                    AnalysisJob startAnalysis = client.startAnalysis(str4, licenseToken, str5);
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, startAnalysis, 7));
                    String str6 = startAnalysis.id;
                    int i5 = startAnalysis.queuePosition;
                    if (i5 > 0) {
                        surferDatActivity.showStatusOnUi(5, "Sırada bekliyor — sıra " + i5);
                    }
                    // The deadline is 1000 × 60 × 20 = 1,200,000 ms ahead. With a 2 s pause
                    // between polls, that allows at most about 600 polls.
                    long currentTimeMillis = System.currentTimeMillis() + 1000 * 60 * 20;
                    while (true) {
                        if (System.currentTimeMillis() > currentTimeMillis) {
                            throw new IllegalStateException("Surfer analizi 20 dakika içinde tamamlanmadı");
                        }
                        JobStatus fetchJobStatus = client.fetchJobStatus(str6, licenseToken);
                        String str7 = fetchJobStatus.status;
                        Number number = fetchJobStatus.credits;
                        if (number != null) {
                            surferDatActivity.runOnUiThread(new IntTask(surferDatActivity, number.intValue(), 3));
                        }
                        // For a queued job with a positive position, the queue position replaces
                        // the server message.
                        boolean equalsIgnoreCase = str7.equalsIgnoreCase("queued");
                        String str8 = fetchJobStatus.message;
                        if (equalsIgnoreCase && fetchJobStatus.queuePosition > 0) {
                            str8 = "Sırada bekliyor — sıra " + fetchJobStatus.queuePosition;
                        }
                        surferDatActivity.showStatusOnUi(fetchJobStatus.percent, str8);
                        Locale locale = Locale.ROOT;
                        Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                        String lowerCase = str7.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        if (lowerCase.equals("completed")) {
                            surferDatActivity.showStatusOnUi(96, "Renkli KMZ telefona indiriliyor...");
                            File file = new File(surferDatActivity.getCacheDir(), "surfer_server_" + str6 + ".kmz");
                            client.downloadKmz(file, str6, licenseToken);
                            surferDatActivity.showStatusOnUi(98, "6 analiz katmanı hazırlanıyor...");
                            ArrayList buildAnalysesFromKmz = surferDatActivity.buildAnalysesFromKmz(file);
                            // The acknowledgement is best effort, and its failure does not discard
                            // layers already built.
                            try {
                                client.requestJson("POST", "/jobs/" + str6 + "/ack", new JSONObject(), licenseToken, 30000);
                            } catch (Throwable unused) {
                            }
                            // The downloaded file is deleted only after the layers were built from
                            // it.
                            file.delete();
                            // The account is fetched again so the cached and shown credits reflect
                            // the finished job.
                            Account fetchAccount2 = client.fetchAccount(licenseToken);
                            String str9 = fetchAccount2.customerName;
                            int i6 = fetchAccount2.credits;
                            surferDatActivity.getSharedPreferences("surfer_license_v2", 0).edit().putString("customer_name", str9).putInt("credits", i6).apply();
                            result = new Pair(buildAnalysesFromKmz, fetchAccount2);
                            break;
                        } else {
                            if (lowerCase.equals("failed")) {
                                // The message comes from the server error if present, else the
                                // status message, else a fixed text if that is blank.
                                String str10 = fetchJobStatus.error;
                                if (str10 != null) {
                                    str8 = str10;
                                } else if (StringsKt.isBlank(str8)) {
                                    str8 = "Surfer analizi başarısız";
                                }
                                throw new IllegalStateException(str8.toString());
                            }
                            // Any other status, including queued, waits 2 s before the next poll.
                            Thread.sleep(2000L);
                        }
                    }
                } catch (Throwable th2) {
                    result = new Failure(th2);
                }
                // On success, layers and account go back to the UI thread as kind 5. Any failure
                // is posted separately below.
                if (!(result instanceof Failure)) {
                    Pair compassMark = (Pair) result;
                    List list3 = (List) compassMark.getFirst();
                    Account account = (Account) compassMark.getSecond();
                    surferDatActivity.runOnUiThread(new BackgroundTask(surferDatActivity, account, list3, 5));
                }
                Throwable th3 = ResultUtils.exceptionOrNull(result);
                if (th3 != null) {
                    surferDatActivity.runOnUiThread(new UiTask(surferDatActivity, th3, 8));
                    return;
                }
                return;
            case 4:
                SurferDatActivity surferDatActivity2 = (SurferDatActivity) this.target;
                int i7 = SurferDatActivity.MAX_POLLS;
                Object obj4 = null;
                try {
                    Intrinsics.checkNotNullParameter(surferDatActivity2, "context");
                    // As in kind 3, cached server settings are cleared first. The outcome, an
                    // account result or a Failure, is posted to the UI thread together with
                    // payload and extra.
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
                SurferDatActivity surferDatActivity3 = (SurferDatActivity) this.target;
                Account account2 = (Account) this.payload;
                List list4 = (List) this.extra;
                // Clears the cancel flag and re-enables the start button for another run.
                surferDatActivity3.analysisRunning = false;
                ActivityBinding activityBinding = surferDatActivity3.binding;
                if (activityBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityBinding.analyzeButton.setEnabled(true);
                surferDatActivity3.applyLicenseInfo(account2);
                surferDatActivity3.showStatusOnUi(100, "Analiz tamamlandı — 6 katman haritaya hazır");
                // Only the first layer's id is passed on to the main screen, and this screen
                // finishes. With no layers the user stays here.
                if (!list4.isEmpty()) {
                    surferDatActivity3.showToast("Surfer analizi tamamlandı. Kalan kredi: " + account2.credits);
                    String str11 = ((ImportedKmzRecord) CollectionsKt.first(list4)).id;
                    Intent intent = new Intent(surferDatActivity3, (Class<?>) MainActivity.class);
                    intent.putExtra("open_imported_kmz_id", str11);
                    intent.addFlags(603979776);
                    surferDatActivity3.startActivity(intent);
                    surferDatActivity3.finish();
                } else {
                    surferDatActivity3.showToast("KMZ indirildi ancak katman bulunamadı");
                }
                return;
            default:
                androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback streamUtils = (androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback) this.payload;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
                // Any failure while setting up font loading is reported to the callback, and the
                // executor is shut down so its threads end.
                try {
                    return;
                } catch (Throwable th5) {
                    streamUtils.onFailed(th5);
                    threadPoolExecutor.shutdown();
                    return;
                }
        }
    }
}
