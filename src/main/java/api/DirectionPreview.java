/*
 * Immutable value holding an angle and an end latitude and longitude, with value equality, hashing
 * and a string form.
 */
package api;

public final class DirectionPreview {
    public final double angle;
    public final double endLat;
    public final double endLon;

    public DirectionPreview(double angle, double endLat, double endLon) {
        this.angle = angle;
        this.endLat = endLat;
        this.endLon = endLon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirectionPreview)) {
            return false;
        }
        DirectionPreview other = (DirectionPreview) obj;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with Double.hashCode.
        if (Double.compare(this.angle, other.angle) != 0) {
            return false;
        }
        if (Double.compare(this.endLat, other.endLat) != 0) {
            return false;
        }
        if (Double.compare(this.endLon, other.endLon) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (angle*31 + endLat)*31 + endLon, using the same field order as equals.
        return Double.hashCode(this.endLon) + (Double.hashCode(this.endLat) + Double.hashCode(this.angle) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "DirectionPreview(angle=" + this.angle + ", endLat=" + this.endLat + ", endLon=" + this.endLon + ")";
    }
}
