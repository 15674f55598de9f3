/*
 * Runs on a background thread: it fetches scan data for one scan id from the server and hands the
 * result, value or failure, to DatExportTask on the UI thread. Both modes clear the
 * surfer_server_settings preferences, build a new SurferSession and SurferApiClient, get a license
 * token through AppSupport and call fetchScanData. They differ only in the DatExportTask mode they
 * pass: mode 0 passes 1 and every other mode passes 0. ButtonClickHandler uses 0 for share and 1
 * for download.
 */
package api;

import kotlin.Result.Failure;
import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.SurferDatActivity;

import java.io.Serializable;

public final class DatRequestTask implements Runnable {
    public final int mode;
    public final SurferDatActivity activity;
    public final String source;

    public DatRequestTask(SurferDatActivity surferDatActivity, String str, int i) {
        this.mode = i;
        this.activity = surferDatActivity;
        this.source = str;
    }

    @Override
    public final void run() {
        String source = this.source;
        SurferDatActivity surferDatActivity = this.activity;
        switch (this.mode) {
            case 0: {
                int initMarker = SurferDatActivity.initMarker;
                Serializable scanData = null;
                // Any Throwable, including one from the token lookup or from clearing preferences,
                // is wrapped in kotlin Result.Failure, so DatExportTask gets a value or a Failure
                // and no exception leaves run.
                try {
                    // The settings file is emptied before each request; apply writes it to disk
                    // asynchronously.
                    surferDatActivity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    SurferSession httpConfig = new SurferSession();
                    SurferApiClient apiClient = new SurferApiClient(httpConfig);
                    scanData = apiClient.fetchScanData(source, AppSupport.getLicenseToken(surferDatActivity, apiClient));
                } catch (Throwable e) {
                    scanData = new Failure(e);
                }
                surferDatActivity.runOnUiThread(new DatExportTask(scanData, surferDatActivity, 1));
                break;
            }
            default: {
                int initMarker = SurferDatActivity.initMarker;
                Serializable scanData = null;
                try {
                    surferDatActivity.getSharedPreferences("surfer_server_settings", 0).edit().clear().apply();
                    SurferSession httpConfig = new SurferSession();
                    SurferApiClient apiClient = new SurferApiClient(httpConfig);
                    scanData = apiClient.fetchScanData(source, AppSupport.getLicenseToken(surferDatActivity, apiClient));
                } catch (Throwable e) {
                    scanData = new Failure(e);
                }
                surferDatActivity.runOnUiThread(new DatExportTask(scanData, surferDatActivity, 0));
                break;
            }
        }
    }
}
