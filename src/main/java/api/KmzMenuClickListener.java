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

/**
 * One listener serves two dialogs. Kind 0 handles the per-KMZ action menu; any other kind runs the
 * confirmed deletion of the record.
 */
public final class KmzMenuClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final ImportedKmzRecord item;

    public KmzMenuClickListener(MainActivity mainActivity, ImportedKmzRecord importedKmzRecord, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.item = importedKmzRecord;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        ImportedKmzRecord importedKmzRecord = this.item;
        switch (this.kind) {
            case 0:
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                // Menu positions are 0 show, 1 AR view, 2 toggle visibility, 3 share and 4 delete.
                // Any other index does nothing.
                if (i != 0) {
                    if (i == 1) {
                        mainActivity.openArView(importedKmzRecord);
                    } else if (i != 2) {
                        if (i == 3) {
                            mainActivity.shareKmz(importedKmzRecord);
                        } else if (i == 4) {
                            mainActivity.confirmDeleteKmz(importedKmzRecord);
                        }
                    } else {
                        // The new state is the opposite of the record's flag as it was when the
                        // menu was built, and it is saved by id.
                        boolean z = !importedKmzRecord.visible;
                        AppSupport.setKmzVisible(mainActivity, importedKmzRecord.id, z);
                        mainActivity.refreshOverlays();
                        mainActivity.showToast(z ? "KMZ haritada gösteriliyor" : "KMZ haritada gizlendi");
                    }
                } else {
                    mainActivity.showKmz(importedKmzRecord);
                }
                break;
            default:
                int defaultFlags2 = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                String id = importedKmzRecord.id;
                Intrinsics.checkNotNullParameter(id, "id");
                // The first pass only checks whether a record with this id is stored. If there is
                // none, nothing is saved, evicted or deleted.
                List pointListLoadImportedKmz = AppSupport.loadImportedKmz(mainActivity);
                ListIterator it = pointListLoadImportedKmz.listIterator(0);
                ImportedKmzRecord importedKmzRecord2;
                while (true) {
                    ListIterator itemIterator = it;
                    if (!itemIterator.hasNext()) {
                        importedKmzRecord2 = null;
                        break;
                    }
                    importedKmzRecord2 = (ImportedKmzRecord) itemIterator.next();
                    if (Intrinsics.areEqual(importedKmzRecord2.id, id)) {
                        break;
                    }
                }
                ImportedKmzRecord removedRecord = null;
                if (importedKmzRecord2 != null) {
                    // The list is rebuilt without every record whose id matches, so records that
                    // share the id are all dropped.
                    ArrayList arrayList = new ArrayList();
                    ListIterator it1 = pointListLoadImportedKmz.listIterator(0);
                    while (true) {
                        ListIterator itemIterator1 = it1;
                        if (!itemIterator1.hasNext()) {
                            break;
                        }
                        Object next = itemIterator1.next();
                        if (!Intrinsics.areEqual(((ImportedKmzRecord) next).id, id)) {
                            arrayList.add(next);
                        }
                    }
                    AppSupport.saveImportedKmz(mainActivity, arrayList);
                    removedRecord = importedKmzRecord2;
                }
                if (removedRecord != null) {
                    mainActivity.parsedKmzCache.remove(id);
                    // Cached bitmaps of this KMZ are keyed "<id>:..."
                    Iterator it2 = mainActivity.bitmapCache.keySet().iterator();
                    // Matching keys are gathered first and removed in a second pass, so the map is
                    // not changed while its key set is being iterated.
                    ArrayList arrayList2 = new ArrayList();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        if (StringsKt.startsWith((String) next, id + ":", false)) {
                            arrayList2.add(next);
                        }
                    }
                    Iterator it3 = arrayList2.iterator();
                    while (it3.hasNext()) {
                        String str = (String) it3.next();
                        Bitmap bitmapRemove = (Bitmap) mainActivity.bitmapCache.remove(str);
                        if (bitmapRemove != null) {
                            // A recycled bitmap can no longer be drawn, so no other holder may
                            // still be using it.
                            bitmapRemove.recycle();
                        }
                        mainActivity.descriptorCache.remove(str);
                    }
                    // A failed file delete is ignored because the record is already gone from the
                    // saved list.
                    try {
                        new File(removedRecord.filePath).delete();
                    } catch (Throwable unused) {
                    }
                    mainActivity.refreshOverlays();
                    mainActivity.showToast("KMZ dosyası silindi");
                    // The saved-KMZ list is reopened only while records remain, so an empty list
                    // is never shown.
                    if (!AppSupport.loadImportedKmz(mainActivity).isEmpty()) {
                        mainActivity.showSavedKmzs();
                    }
                    break;
                }
                break;
        }
    }
}
