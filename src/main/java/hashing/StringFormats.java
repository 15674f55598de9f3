package hashing;

/**
 * Hash step shared by the data classes' hashCode.
 */
public final class StringFormats {
    private StringFormats() {
    }

    // (hash + hash of value) * multiplier; a null value hashes as 0.
    public static int mixHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
