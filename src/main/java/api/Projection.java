/*
 * Result of projecting one geographic point. It holds the screen point, or null when the point is
 * too close, behind the camera or far outside the view. It also holds the point's depth and its
 * east and north offsets in metres after the declination rotation, and these are filled even when
 * there is no screen point.
 */
package api;

import android.graphics.PointF;

import kotlin.jvm.internal.Intrinsics;

public final class Projection {
    public final PointF point;
    public final double cameraZ;
    public final double relativeEast;
    public final double relativeNorth;

    public Projection(PointF point, double cameraZ, double relativeEast, double relativeNorth) {
        this.point = point;
        this.cameraZ = cameraZ;
        this.relativeEast = relativeEast;
        this.relativeNorth = relativeNorth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Projection)) {
            return false;
        }
        Projection other = (Projection) obj;
        // PointF equality compares the coordinates, and two null points count as equal.
        if (!Intrinsics.areEqual(this.point, other.point)) {
            return false;
        }
        if (Double.compare(this.cameraZ, other.cameraZ) != 0) {
            return false;
        }
        if (Double.compare(this.relativeEast, other.relativeEast) != 0) {
            return false;
        }
        return Double.compare(this.relativeNorth, other.relativeNorth) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds point, cameraZ, relativeEast and relativeNorth with factor 31 in the order that
        // equals checks them. A null point contributes 0.
        PointF point = this.point;
        return Double.hashCode(this.relativeNorth) + ((Double.hashCode(this.relativeEast) + ((Double.hashCode(this.cameraZ) + ((point == null ? 0 : point.hashCode()) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Projection(point=" + this.point + ", cameraZ=" + this.cameraZ + ", relativeEast=" + this.relativeEast + ", relativeNorth=" + this.relativeNorth + ")";
    }
}
