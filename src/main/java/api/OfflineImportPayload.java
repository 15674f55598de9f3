/*
 * Value holding the file, format and display name for one offline-map import; equality, hash and
 * text form use all three fields.
 */
package api;

import java.io.File;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class OfflineImportPayload {
    public final File file;
    /**
     * May be null: the hash uses Objects.hashCode for it, while file and displayName must be
     * non-null.
     */
    public final String format;
    public final String displayName;

    public OfflineImportPayload(File file, String format, String displayName) {
        this.file = file;
        this.format = format;
        this.displayName = displayName;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfflineImportPayload)) {
            return false;
        }
        OfflineImportPayload other = (OfflineImportPayload) obj;
        return Intrinsics.areEqual(this.file, other.file) && Intrinsics.areEqual(this.format, other.format) && Intrinsics.areEqual(this.displayName, other.displayName);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is (file*31 + format)*31 + displayName; with field hashes 1, 2 and 3 it gives
        // (31+2)*31+3 = 1026.
        return this.displayName.hashCode() + (this.file.hashCode() * 31 + Objects.hashCode(this.format)) * 31;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("OfflineImportPayload(file=");
        sb.append(this.file);
        sb.append(", format=");
        sb.append(this.format);
        sb.append(", displayName=");
        return sb.append(this.displayName).append(")").toString();
    }
}
