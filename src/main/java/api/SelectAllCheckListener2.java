/*
 * Handles the select-all checkbox of a multi-select list. It ticks or unticks every row box and
 * rebuilds the shared selection set to hold either every item id or none. Mode 0 reads items as
 * GeoRecord and any other mode reads them as PhotoNote; otherwise the two branches are the same. A
 * shared BooleanRef flag marks a bulk update in progress.
 */
package api;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SelectAllCheckListener2 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each element is a Pair whose second value is the row's CheckBox; the first value is not read
     * here.
     */
    public final ArrayList checkBoxes;
    public final List items;
    public final int mode;
    /**
     * Set of selected ids; after a select-all its order follows the items list, and duplicate ids
     * collapse into one entry.
     */
    public final LinkedHashSet selected;
    public final Ref.BooleanRef state;

    public SelectAllCheckListener2(Ref.BooleanRef updating, ArrayList checkBoxes, LinkedHashSet selected, List items, int mode) {
        this.mode = mode;
        this.state = updating;
        this.checkBoxes = checkBoxes;
        this.selected = selected;
        this.items = items;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        List items = this.items;
        LinkedHashSet selected = this.selected;
        ArrayList checkBoxes = this.checkBoxes;
        Ref.BooleanRef updating = this.state;
        switch (this.mode) {
            case 0:
                // Throws if the button argument is null; the button is not used otherwise.
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // updating.element guards the bulk update. setChecked on each row box can fire that
                // box's listener, and any call reaching this listener while the flag is set
                // returns at once.
                if (!updating.element) {
                    updating.element = true;
                    Iterator boxIterator = checkBoxes.iterator();
                    while (boxIterator.hasNext()) {
                        ((CheckBox) ((Pair) boxIterator.next()).getSecond()).setChecked(isChecked);
                    }
                    // The set is rebuilt here rather than by the row boxes, so it ends up exactly
                    // empty or exactly equal to all item ids.
                    selected.clear();
                    if (isChecked) {
                        List<GeoRecord> records = items;
                        // collectionSizeOrDefault gives the list size as the initial capacity,
                        // e.g. 25 records give capacity 25; 10 is used only for an iterable that
                        // is not a collection.
                        ArrayList recordIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(records, 10));
                        Iterator<GeoRecord> recordIterator = records.iterator();
                        while (recordIterator.hasNext()) {
                            recordIds.add(recordIterator.next().id);
                        }
                        selected.addAll(recordIds);
                    }
                    // The flag is reset last, after both the boxes and the set are final.
                    updating.element = false;
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (!updating.element) {
                    updating.element = true;
                    Iterator noteBoxIterator = checkBoxes.iterator();
                    while (noteBoxIterator.hasNext()) {
                        ((CheckBox) ((Pair) noteBoxIterator.next()).getSecond()).setChecked(isChecked);
                    }
                    selected.clear();
                    if (isChecked) {
                        List notes = items;
                        ArrayList noteIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(notes, 10));
                        Iterator noteIterator = notes.iterator();
                        while (noteIterator.hasNext()) {
                            // In modes other than 0 each item must be a PhotoNote, or this cast
                            // throws.
                            noteIds.add(((PhotoNote) noteIterator.next()).id);
                        }
                        selected.addAll(noteIds);
                    }
                    updating.element = false;
                }
                break;
        }
    }
}
