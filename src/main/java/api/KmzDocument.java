/*
 * Holds a parsed KMZ document: a name, its geometries and its ground overlays. allPoints flattens
 * both into one list, and equality and hashing compare all three fields by content.
 */
package api;

import java.util.ArrayList;

public final class KmzDocument {
    public final String name;

    public final ArrayList geometries;

    public final ArrayList<KmzGroundOverlay> groundOverlays;

    public KmzDocument(String name, ArrayList geometries, ArrayList groundOverlays) {
        this.name = name;
        this.geometries = geometries;
        this.groundOverlays = groundOverlays;
    }

    // Collects the points of all geometries followed by those of all ground overlays
    public final ArrayList allPoints() {
        // Each call builds a new list in which duplicates are kept and order is preserved. For
        // example, two geometries with 3 and 2 points plus one overlay with 4 corners give 9
        // entries, with the corners at indices 5–8.
        ArrayList geometryPoints = new ArrayList();
        ArrayList geometries = this.geometries;
        int geometryCount = geometries.size();
        for (int index = 0; index < geometryCount; index++) {
            geometryPoints.addAll(((KmzGeometry) geometries.get(index)).points);
        }
        ArrayList overlayPoints = new ArrayList();
        ArrayList groundOverlays = this.groundOverlays;
        int overlayCount = groundOverlays.size();
        for (int index = 0; index < overlayCount; index++) {
            overlayPoints.addAll(((KmzGroundOverlay) groundOverlays.get(index)).corners);
        }
        // The final list is sized to the exact sum of both parts before copying.
        ArrayList allPoints = new ArrayList(geometryPoints.size() + overlayPoints.size());
        allPoints.addAll(geometryPoints);
        allPoints.addAll(overlayPoints);
        return allPoints;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof KmzDocument) {
                KmzDocument other = (KmzDocument) obj;
                if (this.name.equals(other.name) && this.geometries.equals(other.geometries) && this.groundOverlays.equals(other.groundOverlays)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Chains name, geometries and groundOverlays with the multiplier 31, in the same order
        // that equals checks them.
        int nameHash = this.name.hashCode() * 31;
        int geometriesHash = (this.geometries.hashCode() + nameHash) * 31;
        return this.groundOverlays.hashCode() + geometriesHash;
    }

    @Override
    public final String toString() {
        return "KmzDocument(name=" + this.name + ", geometries=" + this.geometries + ", groundOverlays=" + this.groundOverlays + ")";
    }
}
