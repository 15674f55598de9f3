/*
 * Registers a provider named AndroidKeyStore that keeps JDK-made EC key pairs in a static map for
 * the JVM's life, unlike the device store, which persists keys across runs.
 */
package standin;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the device's "AndroidKeyStore" (absent under Robolectric): EC key pairs made by the
 * JDK, kept in memory by alias. Only what the app calls: KeyPairGenerator "EC" initialised with a
 * KeyGenParameterSpec, and KeyStore containsAlias / getKey / getCertificate (public key only).
 */
public final class DeviceKeyStore extends Provider {
    static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "device key store stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
    }

    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new DeviceKeyStore());
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        String alias;
        @Override public void initialize(int keysize, SecureRandom random) { throw new InvalidParameterException("KeyGenParameterSpec gerekli"); }
        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
                // Always P-256, whatever the KeyGenParameterSpec asks for; its purposes and other
                // settings are ignored.
                g.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair pair = g.generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { KeyPair p = KEYS.get(alias); return p == null ? null : p.getPrivate(); }
        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair p = KEYS.get(alias);
            return p == null ? null : new Certificate("X.509") {
                // Returns the bare public key encoding rather than a DER certificate, and both
                // verify methods accept anything.
                @Override public byte[] getEncoded() { return p.getPublic().getEncoded(); }
                @Override public void verify(PublicKey key) {}
                @Override public void verify(PublicKey key, String sigProvider) {}
                @Override public String toString() { return "device key " + alias; }
                @Override public PublicKey getPublicKey() { return p.getPublic(); }
            };
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { Certificate c = engineGetCertificate(alias); return c == null ? null : new Certificate[] {c}; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
