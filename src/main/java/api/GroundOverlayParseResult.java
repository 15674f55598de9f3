/*
 * Pairs the overlays built by a ground-overlay parse with a second list, missingImageBounds.
 * equals compares both lists by content, and hashCode is 31 × overlays hash + missingImageBounds
 * hash. The lists themselves stay mutable, so changing either one after use as a map key changes
 * the hash.
 */
package api;

import java.util.ArrayList;

public final class GroundOverlayParseResult {

    public final ArrayList overlays;

    public final ArrayList missingImageBounds;

    public GroundOverlayParseResult(ArrayList overlays, ArrayList missingImageBounds) {
        this.overlays = overlays;
        this.missingImageBounds = missingImageBounds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GroundOverlayParseResult) {
                GroundOverlayParseResult other = (GroundOverlayParseResult) obj;
                if (this.overlays.equals(other.overlays) && this.missingImageBounds.equals(other.missingImageBounds)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.missingImageBounds.hashCode() + (this.overlays.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "GroundOverlayParseResult(overlays=" + this.overlays + ", missingImageBounds=" + this.missingImageBounds + ")";
    }
}
