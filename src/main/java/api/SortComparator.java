package api;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Every kind compares timestamps with the arguments swapped, the second object's timestamp before
 * the first.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ComparisonsKt.compareValues(((PhotoNote) obj2).timestamp, ((PhotoNote) obj).timestamp);
            case 1:
                return ComparisonsKt.compareValues(((ImportedKmzRecord) obj2).timestamp, ((ImportedKmzRecord) obj).timestamp);
            case 2:
                return ComparisonsKt.compareValues(((OfflineMapRecord) obj2).timestamp, ((OfflineMapRecord) obj).timestamp);
            case 3:
                return ComparisonsKt.compareValues(((ImportedKmzRecord) obj2).timestamp, ((ImportedKmzRecord) obj).timestamp);
            default:
                return ComparisonsKt.compareValues(((PhotoNote) obj2).timestamp, ((PhotoNote) obj).timestamp);
        }
    }
}
