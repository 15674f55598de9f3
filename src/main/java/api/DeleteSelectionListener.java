package api;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

/**
 * Action 0 deletes saved points by id; any other value deletes photo notes and their image files.
 * selectedIds holds the ids chosen in the dialog.
 */
public final class DeleteSelectionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Set selectedIds;
    public final MainActivity activity;


    public DeleteSelectionListener(Set set, MainActivity mainActivity, int action) {
        this.action = action;
        this.selectedIds = set;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;


                Set<String> keySet = this.selectedIds;


                int deleted = 0;
                Iterator it = keySet.iterator();
                while (it.hasNext()) {
                    // Counts only ids that deletePoint reports as removed, so the toast can show
                    // fewer than were selected.
                    if (AppSupport.removePoint(mainActivity, (String) it.next())) {
                        deleted++;
                    }
                }
                // When the current target is among the deleted ids, it is cleared in memory and in
                // storage, and speech is stopped.
                if (this.activity.target != null) {
                    String id = (this.activity.target).id;
                    Set<String> keySet2 = this.selectedIds;

                    if (id != null && keySet2.contains(id)) {
                        this.activity.target = (GeoRecord) null;


                        AppSupport.saveTarget(mainActivity, null);
                        TextToSpeech textToSpeech = this.activity.speech;
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                        }
                    }
                }
                this.activity.refreshOverlays();
                this.activity.updateInfoPanel(false);
                this.activity.showToast(deleted + " kayıtlı konum silindi");
                // The list is reopened only while points remain; when the last one is deleted, no
                // empty dialog appears.
                if (!AppSupport.loadPoints(mainActivity).isEmpty()) {
                    this.activity.showSavedLocations();
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Set<String> keySet3 = this.selectedIds;

                int deletedNotes = 0;

                Iterator it2 = keySet3.iterator();
                while (it2.hasNext()) {
                    // A null result means no note had that id; only removed notes count and have
                    // their image deleted, and file errors are ignored.
                    PhotoNote note = AppSupport.deleteNote(mainActivity2, (String) it2.next());
                    if (note != null) {
                        deletedNotes++;
                        try {
                            new File((note).imagePath).delete();
                        } catch (Throwable unused2) {
                        }
                    }
                }
                // The target is matched against the deleted note ids the same way as saved points.
                if (this.activity.target != null) {
                    String id2 = (this.activity.target).id;
                    Set<String> keySet4 = this.selectedIds;

                    if (id2 != null && keySet4.contains(id2)) {
                        this.activity.target = (GeoRecord) null;

                        AppSupport.saveTarget(mainActivity2, null);
                        TextToSpeech textToSpeech2 = this.activity.speech;
                        if (textToSpeech2 != null) {
                            textToSpeech2.stop();
                        }
                    }
                }
                this.activity.refreshOverlays();
                this.activity.updateInfoPanel(false);
                this.activity.showToast(deletedNotes + " fotoğraflı not silindi");
                // The notes dialog is reopened only while notes remain.
                if (!AppSupport.loadNotes(mainActivity2).isEmpty()) {
                    this.activity.showPhotoNotesDialog();
                    return;
                }
                return;
        }
    }

}
