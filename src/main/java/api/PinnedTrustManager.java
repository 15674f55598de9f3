/*
 * Replaces chain validation with a single fingerprint comparison. Only the leaf certificate,
 * chain[0], is hashed; the other certificates, issuers and validity dates are not examined here.
 * Client certificates are always refused.
 */
package api;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when the SHA-256 of its certificate equals the pinned 64-hex fingerprint.
 */
public final class PinnedTrustManager implements X509TrustManager {
    /**
     * Compared without regard to case, so the pin may be stored in upper or lower case.
     */
    public final String sha256Hex;

    public PinnedTrustManager(String sha256Hex) {
        this.sha256Hex = sha256Hex;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Sunucu sertifikası yok");
        }
        // Two upper-case hex digits per byte, which makes 64 characters for a SHA-256 digest.
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded())) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
        } catch (Exception e) {
            // A failure in encoding or hashing becomes a CertificateException, so the handshake
            // fails instead of continuing.
            throw new CertificateException(e);
        }
        if (!hex.toString().equalsIgnoreCase(this.sha256Hex)) {
            throw new CertificateException("Sunucu sertifikası sabitlenen parmak iziyle eşleşmiyor");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new CertificateException("İstemci sertifikası kabul edilmez");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, so no issuer is advertised as accepted.
        return new X509Certificate[0];
    }
}
