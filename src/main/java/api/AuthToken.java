/*
 * An immutable value filled once from a token response; AppSupport.getLicenseToken uses only
 * accessToken from it.
 */
package api;

/**
 * Bearer token from /auth/token, with the account name and credits sent alongside it.
 */
public final class AuthToken {
    public final String accessToken;
    /**
     * Kept exactly as received; nothing here converts or checks its unit.
     */
    public final int expiresIn;
    public final String customerName;
    public final int credits;

    public AuthToken(String accessToken, int expiresIn, String customerName, int credits) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.customerName = customerName;
        this.credits = credits;
    }
}
