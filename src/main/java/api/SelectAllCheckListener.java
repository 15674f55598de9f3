package api;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welmetia.arazinavigasyon.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Keeps the selected-id set and the select-all box in step with one row's checkbox. Kind 0 rows
 * hold a PhotoNote; any other kind holds a GeoRecord.
 */
public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Ref.BooleanRef state;
    public final LinkedHashSet selected;
    public final Object item;
    public final ArrayList checkBoxes;
    public final CheckBox selectAll;

    public SelectAllCheckListener(Ref.BooleanRef refHolder, LinkedHashSet linkedHashSet, Object obj, ArrayList arrayList, CheckBox checkBox, int i) {
        this.kind = i;
        this.state = refHolder;
        this.selected = linkedHashSet;
        this.item = obj;
        this.checkBoxes = arrayList;
        this.selectAll = checkBox;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                int defaultFlags = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                // A change that arrives while the guard flag is set comes from a select-all update
                // and is ignored.
                if (!this.state.element) {
                    String str = ((PhotoNote) this.item).id;
                    if (z) {
                        this.selected.add(str);
                    } else {
                        this.selected.remove(str);
                    }
                    ArrayList arrayList = this.checkBoxes;
                    boolean z2 = false;
                    // Select-all ends up checked only when every row checkbox is checked. An empty
                    // row list leaves it unchecked.
                    if (!arrayList.isEmpty()) {
                        Iterator it = arrayList.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                z2 = true;
                                break;
                            } else if (!((CheckBox) ((Pair) it.next()).getSecond()).isChecked()) {
                                break;
                            }
                        }
                    }
                    // Guard flag keeps the select-all box from re-triggering item updates
                    this.state.element = true;
                    this.selectAll.setChecked(z2);
                    this.state.element = false;
                }
                break;
            default:
                int defaultFlags2 = MainActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                if (!this.state.element) {
                    // Point rows behave the same as photo-note rows but key the selection by
                    // GeoRecord id.
                    String str2 = ((GeoRecord) this.item).id;
                    if (z) {
                        this.selected.add(str2);
                    } else {
                        this.selected.remove(str2);
                    }
                    ArrayList arrayList2 = this.checkBoxes;
                    boolean z3 = false;
                    if (!arrayList2.isEmpty()) {
                        Iterator it2 = arrayList2.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                z3 = true;
                                break;
                            } else if (!((CheckBox) ((Pair) it2.next()).getSecond()).isChecked()) {
                                break;
                            }
                        }
                    }
                    this.state.element = true;
                    this.selectAll.setChecked(z3);
                    this.state.element = false;
                    break;
                }
                break;
        }
    }
}
