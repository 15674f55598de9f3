package api;

import kotlin.jvm.internal.Intrinsics;

/**
 * A value type keyed by type and id. The id may be null, but the type must not be, because
 * hashCode calls type.hashCode().
 */
public final class GoogleMarkerAction {
    public final String type;
    public final String id;

    /**
     * This single-argument form leaves the id null.
     */
    public GoogleMarkerAction(String str) {
        this.type = str;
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
        GoogleMarkerAction googleMarkerAction = (GoogleMarkerAction) obj;
        if (!Intrinsics.areEqual(this.type, googleMarkerAction.type)) {
            return false;
        }
        return Intrinsics.areEqual(this.id, googleMarkerAction.id);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int iHashCode = this.type.hashCode() * 31;
        String str = this.id;
        // A null id contributes 0 to the hash.
        return iHashCode + (str == null ? 0 : str.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "GoogleMarkerAction(type=" + this.type + ", id=" + this.id + ")";
    }

    public GoogleMarkerAction(String str, String str2) {
        this.type = str;
        this.id = str2;
    }
}
