package api;

import hashing.StringFormats;
import kotlin.jvm.internal.Intrinsics;

/**
 * Record of a stored offline map. equals and hashCode cover all eight fields, so two records match
 * only when every field does.
 */
public final class OfflineMapRecord {
    public final String category;
    public final String filePath;
    public final String format;
    public final String recordId;
    public final String recordName;
    public final long sizeBytes;
    public final String sourceLabel;
    public final long timestamp;

    public OfflineMapRecord(String str, String str2, String str3, String str4, String str5, String str6, long j, long j2) {
        // Only category is checked for null here. recordId must also be non-null, because hashCode
        // calls a method on it directly.
        Intrinsics.checkNotNullParameter(str5, "category");
        this.recordId = str;
        this.recordName = str2;
        this.filePath = str3;
        this.format = str4;
        this.category = str5;
        this.sourceLabel = str6;
        this.sizeBytes = j;
        this.timestamp = j2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineMapRecord)) {
            return false;
        }
        OfflineMapRecord offlineMapRecord = (OfflineMapRecord) obj;
        if (!Intrinsics.areEqual(this.recordId, offlineMapRecord.recordId) || !Intrinsics.areEqual(this.recordName, offlineMapRecord.recordName) || !Intrinsics.areEqual(this.filePath, offlineMapRecord.filePath) || !Intrinsics.areEqual(this.format, offlineMapRecord.format) || !Intrinsics.areEqual(this.category, offlineMapRecord.category) || !Intrinsics.areEqual(this.sourceLabel, offlineMapRecord.sourceLabel) || this.sizeBytes != offlineMapRecord.sizeBytes || this.timestamp != offlineMapRecord.timestamp) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int i = StringFormats.mixHash(StringFormats.mixHash(StringFormats.mixHash(StringFormats.mixHash(StringFormats.mixHash(this.recordId.hashCode() * 31, 31, this.recordName), 31, this.filePath), 31, this.format), 31, this.category), 31, this.sourceLabel);
        return Long.hashCode(this.timestamp) + ((Long.hashCode(this.sizeBytes) + i) * 31);
    }

    public final String toString() {
        return "OfflineMapRecord(id=" + this.recordId + ", name=" + this.recordName + ", filePath=" + this.filePath + ", format=" + this.format + ", category=" + this.category + ", sourceLabel=" + this.sourceLabel + ", sizeBytes=" + this.sizeBytes + ", timestamp=" + this.timestamp + ")";
    }
}
