/*
 * Handles dialog clicks about one photo note, where action picks one of three behaviors and flag
 * means something different in each. Action 0 deletes the note and its image and may reopen the
 * note list. Action 1 returns either to the note list or to the note's point actions. Any other
 * action is a per-note menu dispatched by the tapped index, where flag is the note's current
 * visibility.
 */
package api;

import android.content.DialogInterface;

import com.welmetia.arazinavigasyon.MainActivity;
import app.kmz.AppSupport;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.util.GeoPoint;

public final class PhotoActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final PhotoNote note;
    public final boolean flag;

    public PhotoActionListener(MainActivity activity, PhotoNote note, boolean flag, int action) {
        this.action = action;
        this.activity = activity;
        this.note = note;
        this.flag = flag;
    }

    /**
     * This shorter constructor always sets action 1, the back-navigation branch.
     */
    public PhotoActionListener(boolean flag, MainActivity activity, PhotoNote note) {
        this.action = 1;
        this.flag = flag;
        this.activity = activity;
        this.note = note;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        boolean flag = this.flag;
        PhotoNote photo = this.note;
        switch (this.action) {
            case 0:
                // The image file, the target and the overlays are touched only when deleteNote
                // returns the removed note; null means nothing was deleted.
                PhotoNote removed = AppSupport.deleteNote(activity, photo.id);
                if (removed != null) {
                    try {
                        // Any throwable from removing the image is ignored, so a failed file
                        // removal does not stop the cleanup below.
                        new File(removed.imagePath).delete();
                    } catch (Throwable unused) {
                    }
                    GeoRecord currentTarget = activity.target;
                    // If the current target is this note it is cleared; areEqual tolerates a
                    // missing target.
                    if (Intrinsics.areEqual(currentTarget != null ? currentTarget.id : null, photo.id)) {
                        activity.clearTarget();
                    }
                    activity.refreshOverlays();
                    activity.showToast("Fotoğraflı konum silindi");
                    // The list reopens only when flag is set and notes remain, so deleting the
                    // last note leaves it closed.
                    if (flag && !AppSupport.loadNotes(activity).isEmpty()) {
                        activity.showPhotoNotesDialog();
                    }
                } else {
                    activity.showToast("Fotoğraflı konum silinemedi");
                }
                break;
            case 1:
                if (flag) {
                    activity.showPhotoNotesDialog();
                } else {
                    activity.showPointActions(photo);
                }
                break;
            default:
                // Indexes: 0 edit, 1 and 2 show the location with false and true, 3 delete, 4
                // toggle visibility, 5 details; others do nothing.
                if (which == 0) {
                    activity.editPhotoNote(photo);
                } else if (which != 1) {
                    if (which != 2) {
                        if (which != 3) {
                            if (which != 4) {
                                if (which == 5) {
                                    activity.showPhotoDetails(photo, false);
                                }
                            } else {
                                // Visibility is stored as the opposite of flag, so a shown note
                                // (flag true) becomes hidden, and the toast text follows the same
                                // flag.
                                AppSupport.setNoteVisible(activity, photo.id, !flag);
                                activity.refreshOverlays();
                                if (!flag) {
                                    // Only when the note is being shown does the map get prepared
                                    // and the camera move to the note at zoom 18.
                                    activity.prepareMap();
                                    activity.moveCamera(new GeoPoint(photo.latitude, photo.longitude), 18.0d);
                                }
                                activity.showToast(flag ? "Fotoğraflı konum haritada gizlendi" : "Fotoğraflı konum haritada gösteriliyor");
                            }
                        } else {
                            activity.deletePhotoNote(photo);
                        }
                    } else {
                        activity.showPhotoLocation(photo, true);
                    }
                } else {
                    activity.showPhotoLocation(photo, false);
                }
                break;
        }
    }
}
