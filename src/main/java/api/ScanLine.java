/*
 * Immutable value holding one segment's start and end latitude and longitude, with value-based
 * equals, hashCode and toString.
 */
package api;

public final class ScanLine {

    public final double startLat;

    public final double startLon;

    public final double endLat;

    public final double endLon;

    public ScanLine(double startLat, double startLon, double endLat, double endLon) {
        this.startLat = startLat;
        this.startLon = startLon;
        this.endLat = endLat;
        this.endLon = endLon;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanLine)) {
            return false;
        }
        ScanLine scanLine = (ScanLine) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // Double.hashCode, so equal lines always hash alike.
        return Double.compare(this.startLat, scanLine.startLat) == 0
                && Double.compare(this.startLon, scanLine.startLon) == 0
                && Double.compare(this.endLat, scanLine.endLat) == 0
                && Double.compare(this.endLon, scanLine.endLon) == 0;
    }

    @Override
    public int hashCode() {
        // The fields fold in the order start lat, start lon, end lat, end lon as
        // ((a*31+b)*31+c)*31+d over their Double hashes.
        return Double.hashCode(this.endLon) + ((Double.hashCode(this.endLat) + ((Double.hashCode(this.startLon) + (Double.hashCode(this.startLat) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "ScanLine(startLat=" + startLat + ", startLon=" + startLon + ", endLat=" + endLat + ", endLon=" + endLon + ")";
    }
}
