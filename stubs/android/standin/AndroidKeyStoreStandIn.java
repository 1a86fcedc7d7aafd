/*
 * Serves KeyStore, AES KeyGenerator and EC KeyPairGenerator lookups under the platform keystore's
 * name from one shared alias map. Unlike the platform, it reads only the alias and the AES key
 * size from a KeyGenParameterSpec and enforces none of its purposes or authentication rules.
 */
package standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Android KeyStore, which Robolectric's host lacks: a JCA provider named
 * "AndroidKeyStore" that keeps keys in memory for this JVM. It serves the three things the app's
 * code asks of it: the KeyStore itself, AES keys (MasterKey for EncryptedSharedPreferences) and
 * P-256 key pairs (DeviceKey). Not the platform's code; nothing here is secret-safe.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    /**
     * Keys live here only while the JVM runs, whereas the Android KeyStore keeps them across
     * process restarts.
     */
    private static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    /** Registers the provider once per JVM. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreStandIn());
    }

    private AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the Android KeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object k = KEYS.get(alias);
            return k instanceof KeyPair ? ((KeyPair) k).getPrivate() : (Key) k;
        }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            Object k = KEYS.get(alias);
            if (k instanceof SecretKey) return new KeyStore.SecretKeyEntry((SecretKey) k);
            if (k instanceof KeyPair) {
                return new KeyStore.PrivateKeyEntry(((KeyPair) k).getPrivate(), new Certificate[] {engineGetCertificate(alias)});
            }
            return null;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object k = KEYS.get(alias);
            return k instanceof KeyPair ? new PublicKeyCertificate(((KeyPair) k).getPublic()) : null;
        }
        /**
         * Gives the current time on every call, not the time the entry was made as the platform
         * does.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) { random = r; }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) throws InvalidAlgorithmParameterException {
            if (!(spec instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            if (((KeyGenParameterSpec) spec).getKeySize() > 0) bits = ((KeyGenParameterSpec) spec).getKeySize();
            if (r != null) random = r;
        }
        @Override protected void engineInit(int keysize, SecureRandom r) { bits = keysize; random = r; }
        @Override protected SecretKey engineGenerateKey() {
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            // The raw key bytes stay readable through getEncoded, whereas Android KeyStore secret
            // keys give null there.
            SecretKey key = new SecretKeySpec(raw, "AES");
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override public void initialize(int keysize, SecureRandom random) { }
        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(spec instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator g = null;
                for (Provider p : Security.getProviders("KeyPairGenerator.EC")) {
                    if (!(p instanceof AndroidKeyStoreStandIn)) { g = KeyPairGenerator.getInstance("EC", p); break; }
                }
                // The curve is always P-256 and the key comes from another installed provider,
                // whereas the platform takes the curve from the spec's algorithm parameters.
                g.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair pair = g.generateKeyPair();
                if (alias != null) KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The least a Certificate must be for callers that read its public key. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "stand-in certificate for " + key.getAlgorithm(); }
        @Override public PublicKey getPublicKey() { return key; }
    }
}
