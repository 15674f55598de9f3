/*
 * Value type pairing a marker action type with an optional id; equality, hash and text form all
 * use both fields.
 */
package api;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleMarkerAction {
    public final String type;
    public final String id;

    /**
     * The one-argument form leaves id null, which equals only another action with a null id.
     */
    public GoogleMarkerAction(String type) {
        this.type = type;
        this.id = null;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GoogleMarkerAction)) {
            return false;
        }
        GoogleMarkerAction other = (GoogleMarkerAction) obj;
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        return Intrinsics.areEqual(this.id, other.id);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int typeHash = this.type.hashCode() * 31;
        String id = this.id;
        // type must be non-null here; the hash is 31 times the type hash plus the id hash, or plus
        // 0 when id is null.
        return typeHash + (id == null ? 0 : id.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "GoogleMarkerAction(type=" + this.type + ", id=" + this.id + ")";
    }

    public GoogleMarkerAction(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
