package au.com.dalvetra.id.push

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * Generates and holds a P-256 device key in the Android KeyStore. The key is
 * used to sign approval decisions. The key is generated once.
 */
object DeviceKey {
    private const val KS = "AndroidKeyStore"
    private const val ALIAS = "tyoid_push_approver"

    /** Idempotent: create the keypair on first call, no-op afterwards. */
    private fun ensureKey() {
        // The AndroidKeyStore must be loaded with null parameters before any lookup.
        val ks = KeyStore.getInstance(KS).apply { load(null) }
        if (ks.containsAlias(ALIAS)) return
        // Sign-only key; its SHA-256 digest must match the SHA256withECDSA used in sign.
        val spec = KeyGenParameterSpec.Builder(
            ALIAS, KeyProperties.PURPOSE_SIGN
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .build()
        KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KS).apply {
            initialize(spec)
            generateKeyPair()
        }
    }

    fun exists(): Boolean =
        KeyStore.getInstance(KS).apply { load(null) }.containsAlias(ALIAS)

    fun publicKeyB64(): String {
        ensureKey()
        val pub = KeyStore.getInstance(KS).apply { load(null) }
            .getCertificate(ALIAS).publicKey
        // Returns the X.509-encoded public key as one base64 line, since NO_WRAP adds no line
        // breaks.
        return Base64.encodeToString(pub.encoded, Base64.NO_WRAP)
    }

    /**
     * Sign `"<nonce>.<decision>"`. Returns standard base64.
     */
    fun sign(nonce: String, decision: String): String {
        // The key must already exist, because unlike publicKeyB64 this never creates it.
        val priv = KeyStore.getInstance(KS).apply { load(null) }.getKey(ALIAS, null)
            as PrivateKey
        val sig = Signature.getInstance("SHA256withECDSA").apply {
            initSign(priv)
            // The verifier must rebuild the same UTF-8 bytes: nonce "abc" with decision "approve"
            // signs "abc.approve".
            update("$nonce.$decision".toByteArray(Charsets.UTF_8))
        }
        return Base64.encodeToString(sig.sign(), Base64.NO_WRAP)
    }
}
