/*
 * Holds one ground overlay: a name, raw image bytes, corner GeoPoints and a transparency value,
 * with equality, hashing and toString across all four.
 */
package api;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.util.GeoPoint;

public final class KmzGroundOverlay {
    public final String name;
    /**
     * May be null; hashCode and toString both handle that case.
     */
    public final byte[] imageBytes;
    public final List<GeoPoint> corners;
    public final float transparency;

    public KmzGroundOverlay(String name, byte[] imageBytes, List corners, float transparency) {
        this.name = name;
        this.imageBytes = imageBytes;
        this.corners = corners;
        this.transparency = transparency;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KmzGroundOverlay)) {
            return false;
        }
        KmzGroundOverlay other = (KmzGroundOverlay) obj;
        String otherName = other.name;
        if (!Intrinsics.areEqual(this.name, otherName)) {
            return false;
        }
        // Intrinsics.areEqual falls back to Object.equals, which for arrays is identity. Two
        // overlays holding separate arrays with the same bytes therefore compare unequal here.
        if (!Intrinsics.areEqual(this.imageBytes, other.imageBytes)) {
            return false;
        }
        // List equality compares the corners element by element, in order.
        if (!Intrinsics.areEqual(this.corners, other.corners)) {
            return false;
        }
        return Float.compare(this.transparency, other.transparency) == 0;
    }

    @Override
    public final int hashCode() {
        int nameHash = this.name.hashCode() * 31;
        byte[] bytes = this.imageBytes;
        int bytesHash = (nameHash + (bytes == null ? 0 : Arrays.hashCode(bytes))) * 31;
        List corners = this.corners;
        return Float.hashCode(this.transparency) + ((bytesHash + corners.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        String name = this.name;
        byte[] bytes = this.imageBytes;
        // Prints every image byte, so the string grows with the image size.
        return "KmzGroundOverlay(name=" + name + ", imageBytes=" + (bytes == null ? "null" : Arrays.toString(bytes)) + ", corners=" + this.corners + ", transparency=" + this.transparency + ")";
    }
}
