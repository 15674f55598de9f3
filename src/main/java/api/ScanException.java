/*
 * Exception carrying an integer code plus a non-null detail text, which also serves as its
 * message.
 */
package api;

public final class ScanException extends IllegalStateException {

    public final int code;

    public final String detailText;

    public ScanException(int code, String detailText) {
        super(detailText);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(detailText, "detailText");
        this.code = code;
        this.detailText = detailText;
    }
}
