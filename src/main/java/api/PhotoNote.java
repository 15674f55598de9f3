/*
 * Holds one photo note: id, title, coordinates, image path, note text and timestamp. equals,
 * hashCode and toString cover all seven fields.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class PhotoNote {
    public final String id;
    public final String title;
    public final double latitude;
    public final double longitude;
    public final String imagePath;
    public final String noteText;
    public final long timestamp;

    /**
     * The constructor takes the two coordinates and the timestamp before the strings, unlike the
     * field order. Only title and noteText are null-checked.
     */
    public PhotoNote(double latitude, double longitude, long timestamp, String id, String title, String imagePath, String noteText) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(noteText, "noteText");
        this.id = id;
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imagePath = imagePath;
        this.noteText = noteText;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PhotoNote)) {
            return false;
        }
        PhotoNote other = (PhotoNote) obj;
        if (!Intrinsics.areEqual(this.id, other.id)) {
            return false;
        }
        // The coordinates are compared with Double.compare, so NaN equals NaN and 0.0 differs from
        // -0.0, in line with Double.hashCode used below.
        if (Intrinsics.areEqual(this.title, other.title) && Double.compare(this.latitude, other.latitude) == 0 && Double.compare(this.longitude, other.longitude) == 0 && Intrinsics.areEqual(this.imagePath, other.imagePath) && Intrinsics.areEqual(this.noteText, other.noteText)) {
            return this.timestamp == other.timestamp;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Chains id, title, latitude, longitude, imagePath and noteText with the multiplier 31,
        // then adds the timestamp hash without a final multiply.
        int idHash = this.id.hashCode() * 31;
        int titleHash = (idHash + Objects.hashCode(this.title)) * 31;
        int latitudeHash = (Double.hashCode(this.latitude) + titleHash) * 31;
        int textHash = (((Double.hashCode(this.longitude) + latitudeHash) * 31 + Objects.hashCode(this.imagePath)) * 31 + Objects.hashCode(this.noteText)) * 31;
        return Long.hashCode(this.timestamp) + textHash;
    }

    @Override
    public final String toString() {
        return "PhotoNote(id=" + this.id + ", title=" + this.title + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", imagePath=" + this.imagePath
                + ", noteText=" + this.noteText + ", timestamp=" + this.timestamp + ")";
    }
}
