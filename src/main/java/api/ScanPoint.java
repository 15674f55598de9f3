/*
 * Immutable value pairing a latitude and longitude with a kind string, compared and hashed by all
 * three fields.
 */
package api;

public final class ScanPoint {

    public final double lat;

    public final double lon;

    public final String kind;

    public ScanPoint(double lat, double lon, String kind) {
        this.lat = lat;
        this.lon = lon;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ScanPoint)) return false;
        ScanPoint scanPoint = (ScanPoint) other;
        // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, just as
        // Double.hashCode does.
        if (Double.compare(this.lat, scanPoint.lat) != 0) return false;
        if (Double.compare(this.lon, scanPoint.lon) != 0) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.kind, scanPoint.kind)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is (hash(lat)*31 + hash(lon))*31 + kind.hashCode(), consistent with the
        // field-by-field equals.
        return this.kind.hashCode() + ((Double.hashCode(lon) + (Double.hashCode(lat) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "ScanPoint(lat=" + lat + ", lon=" + lon + ", kind=" + kind + ")";
    }
}
