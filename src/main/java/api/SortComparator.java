/*
 * Orders records by timestamp, newest first; the kind picks the record type: 0 and any kind above
 * 3 photo notes, 1 and 3 imported KMZ records, 2 offline maps.
 */
package api;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Arguments are swapped so a larger timestamp sorts first; 200 comes before 100.
                return ComparisonsKt.compareValues(((PhotoNote) second).timestamp, ((PhotoNote) first).timestamp);
            case 1:
                return ComparisonsKt.compareValues(((ImportedKmzRecord) second).timestamp, ((ImportedKmzRecord) first).timestamp);
            case 2:
                return ComparisonsKt.compareValues(((OfflineMapRecord) second).timestamp, ((OfflineMapRecord) first).timestamp);
            case 3:
                return ComparisonsKt.compareValues(((ImportedKmzRecord) second).timestamp, ((ImportedKmzRecord) first).timestamp);
            default:
                return ComparisonsKt.compareValues(((PhotoNote) second).timestamp, ((PhotoNote) first).timestamp);
        }
    }
}
