/*
 * Finishes a DAT export for SurferDatActivity and handles the bytes-or-failure payload in one of
 * two ways chosen by mode. In mode 0 the bytes are parked in pendingDatBytes and the file picker
 * is launched with a timestamped name. In any other mode the bytes are written under cache/shared
 * and offered through a send chooser as a FileProvider content URI. A failure of the export and a
 * failure of the sharing steps are reported as separate toasts.
 */
package api;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.io.Serializable;

/**
 * Handles a finished DAT export. The payload is the exported bytes or a kotlin.Result.Failure. Mode 0 opens a
 * file picker, and other modes write the bytes to the cache and share them.
 */
public final class DatExportTask implements Runnable {
    public final int mode;
    public final SurferDatActivity activity;
    /**
     * Either a byte[] or a kotlin.Result.Failure; the casts below rely on it being byte[] whenever
     * it is not a Failure.
     */
    public final Serializable payload;

    public DatExportTask(Serializable payload, SurferDatActivity activity, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SurferDatActivity activity = this.activity;
        Serializable payload = this.payload;
        switch (this.mode) {
            case 0:
                if (!(payload instanceof kotlin.Result.Failure)) {
                    // The bytes are kept on the activity before the picker opens, so they stay
                    // available after this task returns.
                    activity.pendingDatBytes = (byte[]) payload;
                    // The suggested name is SURFER_DAT_ followed by the System.currentTimeMillis()
                    // digits and .dat.
                    activity.filePicker.launch("SURFER_DAT_" + System.currentTimeMillis() + ".dat");
                }
                Throwable loadError = result.ResultUtils.exceptionOrNull(payload);
                if (loadError != null) {
                    activity.showToast("DAT alınamadı: " + loadError.getMessage());
                    return;
                }
                return;
            default:
                if (!(payload instanceof kotlin.Result.Failure)) {
                    byte[] bytes = (byte[]) payload;
                    Object shareResult;
                    try {
                        File sharedDir = new File(activity.getCacheDir(), "shared");
                        // The mkdirs result is ignored; if the directory cannot be made,
                        // writeBytes throws and the catch below turns it into a share failure.
                        sharedDir.mkdirs();
                        File datFile = new File(sharedDir, "SURFER_DAT_" + System.currentTimeMillis() + ".dat");
                        kotlin.io.FilesKt.writeBytes(datFile, bytes);
                        // The authority is the package name plus ".fileprovider" and must match a
                        // FileProvider declared for the app, otherwise getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", datFile);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(...)");
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("application/octet-stream");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // The receiving app needs FLAG_GRANT_READ_URI_PERMISSION
                        // to read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(intent, "DAT dosyasını paylaş"));
                        shareResult = kotlin.Unit.INSTANCE;
                    } catch (Throwable e) {
                        shareResult = new kotlin.Result.Failure(e);
                    }
                    Throwable shareError = result.ResultUtils.exceptionOrNull(shareResult);
                    if (shareError != null) {
                        activity.showToast("DAT paylaşılamadı: " + shareError.getMessage());
                    }
                }
                // A kotlin.Result.Failure payload skips sharing entirely and reports the export error.
                Throwable exportError = result.ResultUtils.exceptionOrNull(payload);
                if (exportError != null) {
                    activity.showToast("DAT alınamadı: " + exportError.getMessage());
                    return;
                }
                return;
        }
    }
}
