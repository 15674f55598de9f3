/*
 * Listener for the per-item checkboxes of a multi-select list: kind 0 for photo notes, any other
 * kind for geo records. A change adds or removes the item's id in the shared selection set, then
 * sets the select-all box checked only when every item box is checked. While the shared flag is
 * true, events are ignored, which keeps changes driven by the select-all box from being treated as
 * item clicks.
 */
package api;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Shared across every item listener and the select-all logic; true means ignore events.
     */
    public final Ref.BooleanRef state;
    /**
     * Shared set of selected ids; adding an id already present has no effect.
     */
    public final LinkedHashSet selected;
    public final Object item;
    /**
     * Pairs whose second element is an item CheckBox; the first element is not read here.
     */
    public final ArrayList checkBoxes;
    public final CheckBox selectAll;

    public SelectAllCheckListener(Ref.BooleanRef state, LinkedHashSet selected, Object item, ArrayList checkBoxes, CheckBox selectAll, int kind) {
        this.kind = kind;
        this.state = state;
        this.selected = selected;
        this.item = item;
        this.checkBoxes = checkBoxes;
        this.selectAll = selectAll;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (!this.state.element) {
                    String noteId = ((PhotoNote) this.item).id;
                    if (isChecked) {
                        this.selected.add(noteId);
                    } else {
                        this.selected.remove(noteId);
                    }
                    ArrayList checkBoxes = this.checkBoxes;
                    // An empty list leaves this false. Otherwise the scan stops at the first
                    // unchecked box: with 3 boxes of which 2 are checked, it stays false.
                    boolean allChecked = false;
                    if (!checkBoxes.isEmpty()) {
                        Iterator checkBoxIt = checkBoxes.iterator();
                        while (true) {
                            if (!checkBoxIt.hasNext()) {
                                allChecked = true;
                                break;
                            } else if (!((CheckBox) ((Pair) checkBoxIt.next()).getSecond()).isChecked()) {
                                break;
                            }
                        }
                    }
                    // Guard flag keeps the select-all box from re-triggering item updates
                    this.state.element = true;
                    this.selectAll.setChecked(allChecked);
                    // Cleared right after so later user clicks are handled again.
                    this.state.element = false;
                }
                break;
            default:
                // Same steps as kind 0, keyed by the GeoRecord id.
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (!this.state.element) {
                    String pointId = ((GeoRecord) this.item).id;
                    if (isChecked) {
                        this.selected.add(pointId);
                    } else {
                        this.selected.remove(pointId);
                    }
                    ArrayList checkBoxes = this.checkBoxes;
                    boolean allChecked = false;
                    if (!checkBoxes.isEmpty()) {
                        Iterator checkBoxIt = checkBoxes.iterator();
                        while (true) {
                            if (!checkBoxIt.hasNext()) {
                                allChecked = true;
                                break;
                            } else if (!((CheckBox) ((Pair) checkBoxIt.next()).getSecond()).isChecked()) {
                                break;
                            }
                        }
                    }
                    this.state.element = true;
                    this.selectAll.setChecked(allChecked);
                    this.state.element = false;
                    break;
                }
                break;
        }
    }
}
