package util;

/**
 * Shared pieces of the data classes' hashCode and toString and of string templates.
 */
public final class StringFormats {
    private StringFormats() {
    }

    // (hash + hash of value) * multiplier; a null value hashes as 0.
    public static int mixHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    public static int hashWith(int hash, int multiplier, Object value) {
        return mixHash(hash, multiplier, value);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendClosing(StringBuilder sb, Object value, String suffix) {
        return appendAndBuild(sb, value, suffix);
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
