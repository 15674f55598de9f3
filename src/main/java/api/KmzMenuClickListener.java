/*
 * Handles choices made on an imported KMZ record. Kind 0 maps the chosen list index to show, AR
 * view, visibility toggle, share or delete confirmation. Any other kind deletes the record: it is
 * removed from the stored list through AppSupport, its parsed and bitmap cache entries are
 * dropped, its file is deleted, the overlays are redrawn, and the saved list is reopened while
 * records remain.
 */
package api;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import app.kmz.AppSupport;

import com.welmetia.arazinavigasyon.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class KmzMenuClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final ImportedKmzRecord item;

    public KmzMenuClickListener(MainActivity mainActivity, ImportedKmzRecord record, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.item = record;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        ImportedKmzRecord record = this.item;
        switch (this.kind) {
            case 0:
                // Index mapping: 0 show, 1 AR view, 2 toggle visibility, 3 share, 4 confirm
                // delete; any other index does nothing.
                if (which != 0) {
                    if (which == 1) {
                        mainActivity.openArView(record);
                    } else if (which != 2) {
                        if (which == 3) {
                            mainActivity.shareKmz(record);
                        } else if (which == 4) {
                            mainActivity.confirmDeleteKmz(record);
                        }
                    } else {
                        // The new value inverts the visible flag of the record as captured when
                        // this listener was built, not a freshly loaded one.
                        boolean nowVisible = !record.visible;
                        AppSupport.setKmzVisible(mainActivity, record.id, nowVisible);
                        mainActivity.refreshOverlays();
                        mainActivity.showToast(nowVisible ? "KMZ haritada gösteriliyor" : "KMZ haritada gizlendi");
                    }
                } else {
                    mainActivity.showKmz(record);
                }
                break;
            // Every kind other than 0 deletes, whatever index was chosen.
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                String id = record.id;
                Intrinsics.checkNotNullParameter(id, "id");
                List storedRecords = AppSupport.loadImportedKmz(mainActivity);
                // First pass finds the first stored record with a matching id; if none exists,
                // nothing is saved, evicted, deleted or redrawn.
                ListIterator findIterator = storedRecords.listIterator(0);
                ImportedKmzRecord existing;
                while (true) {
                    if (!findIterator.hasNext()) {
                        existing = null;
                        break;
                    }
                    existing = (ImportedKmzRecord) findIterator.next();
                    if (Intrinsics.areEqual(existing.id, id)) {
                        break;
                    }
                }
                ImportedKmzRecord removedRecord = null;
                if (existing != null) {
                    // Second pass keeps every record whose id differs, so records sharing the id
                    // are all dropped in one save.
                    ArrayList remaining = new ArrayList();
                    ListIterator keepIterator = storedRecords.listIterator(0);
                    while (true) {
                        if (!keepIterator.hasNext()) {
                            break;
                        }
                        Object candidate = keepIterator.next();
                        if (!Intrinsics.areEqual(((ImportedKmzRecord) candidate).id, id)) {
                            remaining.add(candidate);
                        }
                    }
                    AppSupport.saveImportedKmz(mainActivity, remaining);
                    removedRecord = existing;
                }
                if (removedRecord != null) {
                    mainActivity.parsedKmzCache.remove(id);
                    // Cached bitmaps of this KMZ are keyed "<id>:..."
                    Iterator cacheKeyIt = mainActivity.bitmapCache.keySet().iterator();
                    // Keys are collected first and removed in a later loop, so the map is not
                    // changed while its key set is being iterated.
                    ArrayList staleKeys = new ArrayList();
                    while (cacheKeyIt.hasNext()) {
                        Object cacheKey = cacheKeyIt.next();
                        // The colon in the prefix keeps id "a1" from matching keys of id "a12".
                        if (StringsKt.startsWith((String) cacheKey, id + ":", false)) {
                            staleKeys.add(cacheKey);
                        }
                    }
                    Iterator staleKeyIt = staleKeys.iterator();
                    while (staleKeyIt.hasNext()) {
                        String staleKey = (String) staleKeyIt.next();
                        Bitmap bitmap = mainActivity.bitmapCache.remove(staleKey);
                        if (bitmap != null) {
                            // Recycling frees the evicted bitmap's pixel memory; the same key is
                            // then removed from the descriptor cache.
                            bitmap.recycle();
                        }
                        mainActivity.descriptorCache.remove(staleKey);
                    }
                    try {
                        // Any failure to delete the file is ignored, so the stored list and caches
                        // stay cleared even if the file remains.
                        new File(removedRecord.filePath).delete();
                    } catch (Throwable unused) {
                    }
                    mainActivity.refreshOverlays();
                    mainActivity.showToast("KMZ dosyası silindi");
                    // Storage is read again after the save; the list is reopened only when records
                    // are left.
                    if (!AppSupport.loadImportedKmz(mainActivity).isEmpty()) {
                        mainActivity.showSavedKmzs();
                    }
                    break;
                }
                break;
        }
    }
}
