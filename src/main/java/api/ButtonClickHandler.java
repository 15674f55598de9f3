/*
 * Handles clicks for the scan screen's buttons, running one of nine actions picked by the integer
 * given at construction; any other value opens the license dialog. Each branch reads and changes
 * public state on the shared SurferDatActivity (centers, markers, center, scanId, the running
 * flags and binding) and keeps none of its own. Actions 0–2 start from readCenterInput and do
 * nothing when it returns null. Actions 5–8 first check for a non-blank client_id in the
 * surfer_license_v2 preferences and then start a named background thread. Actions 6–8 also need a
 * non-blank scanId, and action 4 and action 5 need a center.
 */
package api;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import databinding.ActivityBinding;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import app.kmz.AppSupport;
import app.ui.UiTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmetia.arazinavigasyon.R;
import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;

/**
 * One instance is made per button with a fixed action code, and action is final, so a given
 * listener runs the same branch on every click.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final int action;
    public final SurferDatActivity activity;

    public ButtonClickHandler(SurferDatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Fallback used when the stored client_id is null, so isBlank gets a non-null string and a
        // null id is treated as missing, like a blank one.
        String empty = "";
        switch (this.action) {
            // Saves the typed coordinate by appending it to centers, adding a marker and
            // re-rendering the list. markers grows only when addMarker returns a marker, and
            // renderCenterList still runs when map is null, so centers and markers can differ in
            // length.
            case 0: {
                SurferDatActivity surferDatActivity = this.activity;
                LatLng latLng = surferDatActivity.readCenterInput();
                if (latLng != null) {
                    surferDatActivity.centers.add(latLng);
                    GoogleMap googleMap = surferDatActivity.map;
                    if (googleMap != null) {
                        // Locale.US keeps a dot as the decimal separator, so 41.0082, 28.9784
                        // prints as "41.008200, 28.978400" whatever the device locale is.
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).title("Kayıtlı Manuel Koordinat").snippet(String.format(Locale.US, "%.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)}, 2))));
                        if (marker != null) {
                            surferDatActivity.markers.add(marker);
                        }
                    }
                    surferDatActivity.renderCenterList();
                }
                break;
            }
            // Makes the typed coordinate the active center through setCenter with true as the last
            // argument, while the map taps in SurferMapClickHandler pass false.
            case 1: {
                SurferDatActivity surferDatActivity = this.activity;
                LatLng latLng = surferDatActivity.readCenterInput();
                if (latLng != null) {
                    surferDatActivity.setCenter(latLng, "Girilen koordinat", true);
                    break;
                }
                break;
            }
            // Only shows the typed coordinate: it zooms to level 18, writes the coordinate to
            // statusText and adds a marker. Unlike actions 0 and 1, it neither adds to centers nor
            // changes center.
            case 2: {
                SurferDatActivity surferDatActivity = this.activity;
                LatLng latLng = surferDatActivity.readCenterInput();
                if (latLng != null) {
                    GoogleMap googleMap = surferDatActivity.map;
                    if (googleMap != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
                    }
                    ActivityBinding activityBinding = surferDatActivity.binding;
                    // binding is a late-initialised property. Reaching this before it is set
                    // throws the uninitialised-property exception, and the following throw null is
                    // never reached; each later binding read uses the same guard.
                    if (activityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    activityBinding.statusText.setText(String.format(Locale.US, "Gösterilen koordinat: %.6f, %.6f", Arrays.copyOf(new Object[]{Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)}, 2)));
                    GoogleMap markerMap = surferDatActivity.map;
                    if (markerMap != null) {
                        Marker marker = markerMap.addMarker(new MarkerOptions().position(latLng).title("Girilen Koordinat").snippet(String.format(Locale.US, "LAT %.6f / LON %.6f", Arrays.copyOf(new Object[]{Double.valueOf(latLng.latitude), Double.valueOf(latLng.longitude)}, 2))));
                        if (marker != null) {
                            surferDatActivity.markers.add(marker);
                        }
                    }
                }
                break;
            }
            // Offers the saved locations in a picker dialog. The same points list is given to
            // MapActionListener2, so row order must match list order for a chosen row to map to
            // the right point.
            case 3: {
                SurferDatActivity surferDatActivity = this.activity;
                List points = AppSupport.loadPoints(surferDatActivity);
                if (!points.isEmpty()) {
                    // Sizes the label list to the point count; collectionSizeOrDefault uses 10
                    // only when its argument is not a Collection.
                    ArrayList rowLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(points, 10));
                    ListIterator iterator = points.listIterator(0);
                    int i = 0;
                    while (iterator.hasNext()) {
                        Object point = iterator.next();
                        int number = i + 1;
                        // i starts at 0 and only grows by one, so this fires only if the counter
                        // wraps past Integer.MAX_VALUE.
                        if (i < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        GeoRecord savedLocation = (GeoRecord) point;
                        Locale locale = Locale.US;
                        Object[] rowValues = {Integer.valueOf(number), savedLocation.name, savedLocation.latitude, savedLocation.longitude};
                        // Rows are numbered from 1, e.g. the first point gives "1. <name>" with
                        // its coordinates to six decimals on a second line.
                        rowLabels.add(String.format(locale, "%d. %s\n%.6f, %.6f", Arrays.copyOf(rowValues, 4)));
                        i = number;
                    }
                    String[] labels = (String[]) rowLabels.toArray(new String[0]);
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(surferDatActivity);
                    dialogBuilder.setTitle("Kayıtlı Konumdan Merkez Seç");
                    dialogBuilder.setItems(labels, new MapActionListener2(points, surferDatActivity, 2));
                    dialogBuilder.setNegativeButton("İptal", null);
                    dialogBuilder.show();
                } else {
                    // An empty list shows a toast and opens no dialog.
                    surferDatActivity.showToast("Kayıtlı konum bulunmuyor");
                }
                break;
            }
            // Toggles door-direction mode, which needs a center first. autoPreview and
            // previewPending are both set to the new value, so map taps handled in
            // SurferMapClickHandler switch between picking a center and requesting a direction
            // preview.
            case 4: {
                SurferDatActivity surferDatActivity = this.activity;
                if (surferDatActivity.center == null) {
                    surferDatActivity.showToast("Merkez seç");
                } else {
                    boolean doorMode = !surferDatActivity.autoPreview;
                    surferDatActivity.autoPreview = doorMode;
                    surferDatActivity.previewPending = doorMode;
                    // Clearing scanId makes download, share and analysis refuse to run until
                    // a new scan is created.
                    surferDatActivity.scanId = null;
                    // The button text, its color and the status hint are updated to match the new
                    // mode.
                    if (doorMode) {
                        ActivityBinding modeBinding = surferDatActivity.binding;
                        if (modeBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        modeBinding.doorModeButton.setText("KAPI-YÖNÜ MODU AÇIK");
                        ActivityBinding colorBinding = surferDatActivity.binding;
                        if (colorBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        colorBinding.doorModeButton.setTextColor(Color.WHITE);
                        ActivityBinding statusBinding = surferDatActivity.binding;
                        if (statusBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        statusBinding.statusText.setText("Kapı-yönü için haritada merkezden bakılacak yöne dokunun.");
                        // Re-reads the flags; in this branch autoPreview was just set to true, and
                        // a preview with no target point is requested only if center is still set.
                        boolean autoPreview = surferDatActivity.autoPreview;
                        if (autoPreview && surferDatActivity.center != null) {
                            surferDatActivity.requestDirectionPreview(null, false);
                        }
                    } else {
                        ActivityBinding modeBinding = surferDatActivity.binding;
                        if (modeBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        modeBinding.doorModeButton.setText("KAPI-YÖNÜ MODU KAPALI");
                        ActivityBinding colorBinding = surferDatActivity.binding;
                        if (colorBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // Turning the mode off restores the button's text color from the
                        // hunter_dark color resource instead of white.
                        colorBinding.doorModeButton.setTextColor(surferDatActivity.getColor(R.color.hunter_dark));
                        ActivityBinding statusBinding = surferDatActivity.binding;
                        if (statusBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        statusBinding.statusText.setText("Merkez seçmek için haritaya dokunun.");
                    }
                }
                break;
            }
            // Starts server-side scan generation for the current center. The license check comes
            // first, then the scanRunning guard; the flag is set and the scan button disabled
            // before the thread starts, so a second tap during a run only shows a toast. This
            // handler never clears scanRunning or re-enables the button.
            case 5: {
                SurferDatActivity surferDatActivity = this.activity;
                LatLng latLng = surferDatActivity.center;
                if (latLng == null) {
                    surferDatActivity.showToast("Merkez seç");
                } else {
                    // Mode 0 is Context.MODE_PRIVATE; if the key is missing, getString returns the
                    // empty default.
                    String clientId = surferDatActivity.getSharedPreferences("surfer_license_v2", 0).getString("client_id", "");
                    if (StringsKt.isBlank(clientId != null ? clientId : empty)) {
                        surferDatActivity.showToast("Tarama motoru sunucuda çalışıyor. Önce lisansınızı etkinleştirin.");
                        surferDatActivity.showLicenseDialog(null);
                    } else if (surferDatActivity.scanRunning) {
                        surferDatActivity.showToast("Tarama zaten oluşturuluyor");
                    } else {
                        surferDatActivity.scanRunning = true;
                        ActivityBinding buttonBinding = surferDatActivity.binding;
                        if (buttonBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        buttonBinding.scanButton.setEnabled(false);
                        ActivityBinding statusBinding = surferDatActivity.binding;
                        if (statusBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        statusBinding.statusText.setText("Güvenli sunucuda tarama oluşturuluyor...");
                        // UiTask with code 5 receives the activity and the center read above, so a
                        // center changed after this tap does not affect the running scan.
                        Thread thread = new Thread(new UiTask(surferDatActivity, latLng, 5));
                        thread.setName("surfer-server-scan-generate");
                        thread.start();
                    }
                }
                break;
            }
            // Downloads the DAT for the current scanId on a background thread. DatRequestTask mode
            // 1 passes mode 0 to DatExportTask.
            case 6: {
                SurferDatActivity surferDatActivity = this.activity;
                String source = surferDatActivity.scanId;
                // A null or blank scanId means there is no scan to fetch yet.
                if (source != null && !StringsKt.isBlank(source)) {
                    String clientId = surferDatActivity.getSharedPreferences("surfer_license_v2", 0).getString("client_id", "");
                    if (StringsKt.isBlank(clientId != null ? clientId : empty)) {
                        // Unlike actions 5 and 8, a missing license here opens the dialog without
                        // a toast.
                        surferDatActivity.showLicenseDialog(null);
                    } else {
                        ActivityBinding statusBinding = surferDatActivity.binding;
                        if (statusBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        statusBinding.statusText.setText("DAT sunucudan hazırlanıyor...");
                        Thread thread = new Thread(new DatRequestTask(surferDatActivity, source, 1));
                        thread.setName("surfer-dat-download");
                        thread.start();
                    }
                } else {
                    surferDatActivity.showToast("Önce TARAMA OLUŞTUR");
                }
                break;
            }
            // Shares the scan through DatRequestTask mode 0, which runs the same fetch as download
            // but passes mode 1 to DatExportTask. No status text is set, and no running flag stops
            // repeated taps from starting parallel threads.
            case 7: {
                SurferDatActivity surferDatActivity = this.activity;
                String source = surferDatActivity.scanId;
                if (source != null && !StringsKt.isBlank(source)) {
                    String clientId = surferDatActivity.getSharedPreferences("surfer_license_v2", 0).getString("client_id", "");
                    if (StringsKt.isBlank(clientId != null ? clientId : empty)) {
                        surferDatActivity.showLicenseDialog(null);
                    } else {
                        Thread thread = new Thread(new DatRequestTask(surferDatActivity, source, 0));
                        thread.setName("surfer-dat-share");
                        thread.start();
                    }
                } else {
                    surferDatActivity.showToast("Önce TARAMA OLUŞTUR");
                }
                break;
            }
            // Starts server analysis of the scan. analysisRunning and the disabled analyze button
            // stop repeat starts, and setVisibility(0) is View.VISIBLE, which shows the progress
            // bar and the analysis status text.
            case 8: {
                SurferDatActivity surferDatActivity = this.activity;
                String source = surferDatActivity.scanId;
                if (source != null && !StringsKt.isBlank(source)) {
                    String clientId = surferDatActivity.getSharedPreferences("surfer_license_v2", 0).getString("client_id", "");
                    if (StringsKt.isBlank(clientId != null ? clientId : empty)) {
                        surferDatActivity.showToast("Önce Lisans / Kredi bölümünden lisansınızı etkinleştirin");
                        surferDatActivity.showLicenseDialog(null);
                    } else if (surferDatActivity.analysisRunning) {
                        surferDatActivity.showToast("Sunucu analizi zaten devam ediyor");
                    } else {
                        surferDatActivity.analysisRunning = true;
                        ActivityBinding buttonBinding = surferDatActivity.binding;
                        if (buttonBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        buttonBinding.analyzeButton.setEnabled(false);
                        ActivityBinding progressBinding = surferDatActivity.binding;
                        if (progressBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        progressBinding.analysisProgress.setVisibility(0);
                        ActivityBinding statusBinding = surferDatActivity.binding;
                        if (statusBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        statusBinding.analysisStatusText.setVisibility(0);
                        surferDatActivity.showStatusOnUi(2, "Güvenli oturum hazırlanıyor...");
                        // A new random UUID is made for each run and given to BackgroundTask mode
                        // 3 along with the scan id.
                        String sessionId = UUID.randomUUID().toString();
                        Intrinsics.checkNotNullExpressionValue(sessionId, "toString(...)");
                        Thread thread = new Thread(new BackgroundTask(surferDatActivity, source, sessionId, 3));
                        thread.setName("surfer-secure-analysis");
                        thread.start();
                    }
                } else {
                    surferDatActivity.showToast("Önce TARAMA OLUŞTUR ile sunucuda tarama hazırlayın");
                }
                break;
            }
            // Any other action code, including negative ones, opens the license dialog.
            default: {
                SurferDatActivity surferDatActivity = this.activity;
                int initMarker = SurferDatActivity.initMarker;
                surferDatActivity.showLicenseDialog(null);
                break;
            }
        }
    }
}
