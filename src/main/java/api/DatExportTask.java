package api;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.File;
import java.io.Serializable;

/**
 * Handles a finished DAT export. The payload is the exported bytes or a K0.c_2. Mode 0 opens a
 * file picker, and other modes write the bytes to the cache and share them.
 */
public final class DatExportTask implements Runnable {
    public final int mode;
    public final SurferDatActivity activity;
    public final Serializable payload;

    public DatExportTask(Serializable serializable, SurferDatActivity surferDatActivity, int i) {
        this.mode = i;
        this.payload = serializable;
        this.activity = surferDatActivity;
    }

    @Override
    public final void run() {
        SurferDatActivity surferDatActivity = this.activity;
        Serializable serializable = this.payload;
        switch (this.mode) {
            case 0:
                int i = SurferDatActivity.TAG;
                if (!(serializable instanceof kotlin.Result.Failure)) {
                    // The bytes stay on the activity. The picker receives only the suggested name,
                    // SURFER_DAT_<millis>.dat.
                    surferDatActivity.pendingDatBytes = (byte[]) serializable;
                    surferDatActivity.filePicker.launch("SURFER_DAT_" + System.currentTimeMillis() + ".dat");
                }
                Throwable loadError = result.ResultUtils.exceptionOrNull(serializable);
                if (loadError != null) {
                    surferDatActivity.showToast("DAT alınamadı: " + loadError.getMessage());
                    return;
                }
                return;
            default:
                int i2 = SurferDatActivity.TAG;
                if (!(serializable instanceof kotlin.Result.Failure)) {
                    byte[] bytes = (byte[]) serializable;
                    Object shareResult;
                    try {
                        File sharedDir = new File(surferDatActivity.getCacheDir(), "shared");
                        sharedDir.mkdirs();
                        File datFile = new File(sharedDir, "SURFER_DAT_" + System.currentTimeMillis() + ".dat");
                        kotlin.io.FilesKt.writeBytes(datFile, bytes);
                        // The file must lie under a path that this FileProvider authority
                        // declares, or the lookup throws into the catch below.
                        Uri uri = FileProvider.getUriForFile(surferDatActivity, surferDatActivity.getPackageName() + ".fileprovider", datFile);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(...)");
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("application/octet-stream");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which the receiving app needs
                        // to read the content URI.
                        intent.addFlags(1);
                        surferDatActivity.startActivity(Intent.createChooser(intent, "DAT dosyasını paylaş"));
                        shareResult = kotlin.Unit.INSTANCE;
                    } catch (Throwable th) {
                        shareResult = new kotlin.Result.Failure(th);
                    }
                    Throwable shareError = result.ResultUtils.exceptionOrNull(shareResult);
                    if (shareError != null) {
                        surferDatActivity.showToast("DAT paylaşılamadı: " + shareError.getMessage());
                    }
                }
                // A K0.c_2 payload skips sharing entirely and reports the export error.
                Throwable exportError = result.ResultUtils.exceptionOrNull(serializable);
                if (exportError != null) {
                    surferDatActivity.showToast("DAT alınamadı: " + exportError.getMessage());
                    return;
                }
                return;
        }
    }
}
