/*
 * Immutable result of one scan: its id, a point count, an angle with a flag for angle mode, and
 * three lists of rings, points and lines, compared by value across all seven fields.
 */
package api;

public final class ScanResult {

    public final String scanId;

    public final int pointCount;

    public final double angle;

    public final boolean angleMode;

    /**
     * The three lists are stored as given, not copied, and equality and hash follow their
     * contents.
     */
    public final java.util.List rings;

    public final java.util.List points;

    public final java.util.List lines;

    public ScanResult(String scanId, int pointCount, double angle, boolean angleMode, java.util.List rings, java.util.List points, java.util.List lines) {
        // rings and lines are rejected when null by the Kotlin parameter checks.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rings, "rings");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lines, "lines");
        this.scanId = scanId;
        this.pointCount = pointCount;
        this.angle = angle;
        this.angleMode = angleMode;
        this.rings = rings;
        this.points = points;
        this.lines = lines;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanResult)) {
            return false;
        }
        ScanResult scanResult = (ScanResult) other;
        return this.scanId.equals(scanResult.scanId) && this.pointCount == scanResult.pointCount && Double.compare(this.angle, scanResult.angle) == 0 && this.angleMode == scanResult.angleMode && kotlin.jvm.internal.Intrinsics.areEqual(this.rings, scanResult.rings) && this.points.equals(scanResult.points) && kotlin.jvm.internal.Intrinsics.areEqual(this.lines, scanResult.lines);
    }

    @Override
    public int hashCode() {
        // The hash folds scanId, pointCount, angle, angleMode, rings, points and lines in that
        // order, multiplying the running value by 31 before each addition.
        return this.lines.hashCode() + ((this.points.hashCode() + ((this.rings.hashCode() + ((Boolean.hashCode(this.angleMode) + ((Double.hashCode(this.angle) + ((Integer.hashCode(this.pointCount) + (this.scanId.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "ScanResult(scanId=" + scanId + ", pointCount=" + pointCount + ", angle=" + angle + ", angleMode=" + angleMode + ", rings=" + rings + ", points=" + points + ", lines=" + lines + ")";
    }
}
