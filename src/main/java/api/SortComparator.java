package api;

import java.util.Comparator;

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
                return L0.u_2.l(((PhotoNote) obj2).timestamp, ((PhotoNote) obj).timestamp);
            case 1:
                return L0.u_2.l(((ImportedKmzRecord) obj2).timestamp, ((ImportedKmzRecord) obj).timestamp);
            case 2:
                return L0.u_2.l(((OfflineMapRecord) obj2).timestamp, ((OfflineMapRecord) obj).timestamp);
            case 3:
                return L0.u_2.l(((ImportedKmzRecord) obj2).timestamp, ((ImportedKmzRecord) obj).timestamp);
            default:
                return L0.u_2.l(((PhotoNote) obj2).timestamp, ((PhotoNote) obj).timestamp);
        }
    }
}
