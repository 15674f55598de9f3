package util;

/**
 * Hash step shared by the data classes' hashCode.
 */
public final class HashSupport {
    private HashSupport() {
    }

    // (hash + hash of value) * multiplier; a null value hashes as 0.
    public static int mix(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
