/*
 * Holds one KMZ geometry: a name, a type string and its list of points, with equality and hashing
 * over all three by content.
 */
package api;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class KmzGeometry {

    public final String name;

    public final String type;

    public final List points;

    /**
     * Only name is null-checked. type may be null, and it is compared with Intrinsics.areEqual and
     * hashed with Objects.hashCode.
     */
    public KmzGeometry(String name, String type, List points) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.type = type;
        this.points = points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KmzGeometry)) {
            return false;
        }
        KmzGeometry other = (KmzGeometry) obj;
        if (Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.type, other.type)) {
            return Intrinsics.areEqual(this.points, other.points);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is (name × 31 + type) × 31 + points, so reordering the points changes the hash.
        return this.points.hashCode() + (this.name.hashCode() * 31 + Objects.hashCode(this.type)) * 31;
    }

    @Override
    public final String toString() {
        return "KmzGeometry(name=" + this.name + ", type=" + this.type + ", points=" + this.points + ")";
    }
}
