/*
 * Value type that pairs a display name with a File, with equality, hashing and toString defined
 * over both fields in the way a Kotlin data class does.
 */
package api;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class LayerFile {
    public final File file;
    public final String name;

    public LayerFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LayerFile)) {
            return false;
        }
        LayerFile other = (LayerFile) obj;
        String otherName = other.name;
        String ownName = this.name;
        if (!Intrinsics.areEqual(ownName, otherName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.file, other.file)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is file hash plus 31 times name hash; both fields must be non-null here, since
        // hashCode is called on each.
        return this.file.hashCode() + (this.name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "LayerFile(name=" + this.name + ", file=" + this.file + ")";
    }
}
