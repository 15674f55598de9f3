/*
 * Value record for an imported KMZ entry: an id, a display name, a file path, a visibility flag
 * and a timestamp, with equality, hashing and toString over all five fields.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ImportedKmzRecord {
    public final String id;
    public final String name;
    public final String filePath;
    public final boolean visible;
    public final long timestamp;

    public ImportedKmzRecord(String id, String name, String filePath, boolean visible, long timestamp) {
        this.id = id;
        this.name = name;
        this.filePath = filePath;
        this.visible = visible;
        this.timestamp = timestamp;
    }

    /**
     * Stamps the record with the current clock time. Two records built this way from the same
     * values are therefore unequal unless they were created in the same millisecond.
     */
    public ImportedKmzRecord(String id, String name, String filePath, boolean visible) {
        this(id, name, filePath, visible, System.currentTimeMillis());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImportedKmzRecord)) {
            return false;
        }
        ImportedKmzRecord other = (ImportedKmzRecord) obj;
        String otherId = other.id;
        if (!Intrinsics.areEqual(this.id, otherId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.filePath, other.filePath)) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        return this.timestamp == other.timestamp;
    }

    @Override
    public final int hashCode() {
        // Nests factor-31 folding over id, name, filePath, visible and timestamp, in the order
        // that equals compares them. name and filePath hash to 0 when null.
        return Long.hashCode(this.timestamp) + ((Boolean.hashCode(this.visible) + (((this.id.hashCode() + 0) * 31 + Objects.hashCode(this.name)) * 31 + Objects.hashCode(this.filePath)) * 31) * 31);
    }

    @Override
    public final String toString() {
        return "ImportedKmzRecord(id=" + this.id + ", name=" + this.name + ", filePath=" + this.filePath + ", visible=" + this.visible + ", timestamp=" + this.timestamp
                + ")";
    }
}
