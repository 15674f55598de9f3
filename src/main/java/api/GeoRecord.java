/*
 * Immutable point record holding an id, name, coordinates, type, creation time and note, with
 * value equality over all seven fields. One constructor takes every value. The other stamps the
 * current time and can substitute defaults for the type and the note. copyAsTarget derives a copy
 * retyped as a target.
 */
package api;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class GeoRecord {
    public final String id;
    public final String name;
    public final double latitude;
    public final double longitude;
    public final String type;
    public final long timestamp;
    public final String noteText;

    public GeoRecord(double latitude, double longitude, long timestamp, String id, String name, String type, String noteText) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        this.timestamp = timestamp;
        this.noteText = noteText;
    }

    // Bit 0x10 of the mask selects the default type, bit 0x40 an empty note.
    public GeoRecord(String id, String name, double latitude, double longitude, String type, String noteText, int defaults) {
        // The timestamp is the current clock time. Example: a defaults mask of 0x50 sets the type
        // to "point" and the note to empty, while 0 keeps both values as passed.
        this(latitude, longitude, System.currentTimeMillis(), id, name, (defaults & 0x10) != 0 ? "point" : type, (defaults & 0x40) != 0 ? "" : noteText);
    }

    // Copies the record as a target; bit 2 of the mask keeps the original name.
    public static GeoRecord copyAsTarget(GeoRecord geoRecord, int mask) {
        String id = geoRecord.id;
        String name = (mask & 2) != 0 ? geoRecord.name : "Ara\u00e7 Hedefi";
        double latitude = geoRecord.latitude;
        double longitude = geoRecord.longitude;
        long timestamp = geoRecord.timestamp;
        String noteText = geoRecord.noteText;
        return new GeoRecord(latitude, longitude, timestamp, id, name, "target", noteText);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GeoRecord)) {
            return false;
        }
        GeoRecord other = (GeoRecord) obj;
        String otherId = other.id;
        if (!Intrinsics.areEqual(this.id, otherId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(this.latitude, other.latitude) != 0) {
            return false;
        }
        if (Double.compare(this.longitude, other.longitude) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        return Intrinsics.areEqual(this.noteText, other.noteText);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with factor 31 in the same order that equals checks them, so equal
        // records give equal hashes. name and type go through Objects.hashCode, which gives 0 for
        // null.
        int nameHash = (this.id.hashCode() * 31 + Objects.hashCode(this.name)) * 31;
        int latitudeHash = (Double.hashCode(this.latitude) + nameHash) * 31;
        int typeHash = ((Double.hashCode(this.longitude) + latitudeHash) * 31 + Objects.hashCode(this.type)) * 31;
        int timestampHash = (Long.hashCode(this.timestamp) + typeHash) * 31;
        return this.noteText.hashCode() + timestampHash;
    }

    @Override
    public final String toString() {
        return "GeoRecord(id=" + this.id + ", name=" + this.name + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", type=" + this.type
                + ", timestamp=" + this.timestamp + ", noteText=" + this.noteText + ")";
    }
}
