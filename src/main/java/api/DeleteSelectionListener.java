/*
 * Carries out a confirmed bulk delete of the ids in selectedIds: action 0 removes saved locations,
 * and any other action removes photo notes and their image files. Both paths count the successes
 * and clear the target if its id was among the deleted ones. They then refresh the overlays and
 * info panel, report the count, and reopen the list only if entries remain.
 */
package api;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public final class DeleteSelectionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Set selectedIds;
    public final MainActivity activity;


    public DeleteSelectionListener(Set selectedIds, MainActivity mainActivity, int action) {
        this.action = action;
        this.selectedIds = selectedIds;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                MainActivity pointsActivity = this.activity;


                Set<String> pointIds = this.selectedIds;


                int deleted = 0;
                Iterator pointIdIt = pointIds.iterator();
                while (pointIdIt.hasNext()) {
                    // Counts only ids that removePoint reports as removed, so the toast can show
                    // fewer than were selected.
                    if (AppSupport.removePoint(pointsActivity, (String) pointIdIt.next())) {
                        deleted++;
                    }
                }
                // The target is cleared only when its id is in the selection. Saving null keeps
                // the stored target in step with the in-memory null, and stopping speech ends
                // anything still being spoken.
                if (this.activity.target != null) {
                    String targetId = (this.activity.target).id;
                    Set<String> targetCheckIds = this.selectedIds;

                    if (targetId != null && targetCheckIds.contains(targetId)) {
                        this.activity.target = null;


                        AppSupport.saveTarget(pointsActivity, null);
                        TextToSpeech speech = this.activity.speech;
                        if (speech != null) {
                            speech.stop();
                        }
                    }
                }
                // The refresh and the toast run even when the deleted count is zero.
                this.activity.refreshOverlays();
                this.activity.updateInfoPanel(false);
                this.activity.showToast(deleted + " kayıtlı konum silindi");
                // The list is reloaded from storage rather than judged from the selection, so the
                // saved-locations dialog reopens only if at least one location is left.
                if (!AppSupport.loadPoints(pointsActivity).isEmpty()) {
                    this.activity.showSavedLocations();
                    return;
                }
                return;
            default:
                MainActivity notesActivity = this.activity;
                Set<String> noteIds = this.selectedIds;

                int deletedNotes = 0;

                Iterator noteIdIt = noteIds.iterator();
                while (noteIdIt.hasNext()) {
                    // deleteNote returns the removed note or null. Only a non-null result is
                    // counted and has its image file deleted.
                    PhotoNote note = AppSupport.deleteNote(notesActivity, (String) noteIdIt.next());
                    if (note != null) {
                        deletedNotes++;
                        // Any exception from the file delete is ignored, and the note still counts
                        // as deleted.
                        try {
                            new File((note).imagePath).delete();
                        } catch (Throwable unused) {
                        }
                    }
                }
                if (this.activity.target != null) {
                    String noteTargetId = (this.activity.target).id;
                    Set<String> noteTargetCheckIds = this.selectedIds;

                    if (noteTargetId != null && noteTargetCheckIds.contains(noteTargetId)) {
                        this.activity.target = null;

                        AppSupport.saveTarget(notesActivity, null);
                        TextToSpeech noteSpeech = this.activity.speech;
                        if (noteSpeech != null) {
                            noteSpeech.stop();
                        }
                    }
                }
                this.activity.refreshOverlays();
                this.activity.updateInfoPanel(false);
                this.activity.showToast(deletedNotes + " fotoğraflı not silindi");
                // As with locations, the notes dialog reopens only when stored notes remain.
                if (!AppSupport.loadNotes(notesActivity).isEmpty()) {
                    this.activity.showPhotoNotesDialog();
                    return;
                }
                return;
        }
    }

}
