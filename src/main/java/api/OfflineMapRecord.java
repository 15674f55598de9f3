/*
 * An immutable value for one stored offline map: id, display name, file path and format, category,
 * source label, size and timestamp. equals and hashCode use all eight fields, so two records with
 * the same id but different files are not equal. Code that matches records by id, as the import
 * step does, compares recordId directly.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class OfflineMapRecord {
    public final String category;
    public final String filePath;
    public final String format;
    public final String recordId;
    public final String recordName;
    public final long sizeBytes;
    public final String sourceLabel;
    public final long timestamp;

    public OfflineMapRecord(String recordId, String recordName, String filePath, String format, String category, String sourceLabel, long sizeBytes, long timestamp) {
        // Only category is null-checked here; the other strings are stored as given.
        Intrinsics.checkNotNullParameter(category, "category");
        this.recordId = recordId;
        this.recordName = recordName;
        this.filePath = filePath;
        this.format = format;
        this.category = category;
        this.sourceLabel = sourceLabel;
        this.sizeBytes = sizeBytes;
        this.timestamp = timestamp;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineMapRecord)) {
            return false;
        }
        OfflineMapRecord other = (OfflineMapRecord) obj;
        // String fields are compared with areEqual, which accepts nulls; the two longs are
        // compared with !=.
        if (!Intrinsics.areEqual(this.recordId, other.recordId) || !Intrinsics.areEqual(this.recordName, other.recordName) || !Intrinsics.areEqual(this.filePath, other.filePath) || !Intrinsics.areEqual(this.format, other.format) || !Intrinsics.areEqual(this.category, other.category) || !Intrinsics.areEqual(this.sourceLabel, other.sourceLabel) || this.sizeBytes != other.sizeBytes || this.timestamp != other.timestamp) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // recordId is hashed directly, so hashCode needs a non-null recordId. The other strings go
        // through Objects.hashCode, which gives 0 for null.
        int i = (((((this.recordId.hashCode() * 31 + Objects.hashCode(this.recordName)) * 31 + Objects.hashCode(this.filePath)) * 31 + Objects.hashCode(this.format)) * 31 + Objects.hashCode(this.category)) * 31 + Objects.hashCode(this.sourceLabel)) * 31;
        // Continues the same multiply-by-31 chain, folding in sizeBytes before timestamp.
        return Long.hashCode(this.timestamp) + ((Long.hashCode(this.sizeBytes) + i) * 31);
    }

    public final String toString() {
        return "OfflineMapRecord(id=" + this.recordId + ", name=" + this.recordName + ", filePath=" + this.filePath + ", format=" + this.format + ", category=" + this.category + ", sourceLabel=" + this.sourceLabel + ", sizeBytes=" + this.sizeBytes + ", timestamp=" + this.timestamp + ")";
    }
}
