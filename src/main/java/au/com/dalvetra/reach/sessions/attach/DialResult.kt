package au.com.dalvetra.reach.sessions.attach

import com.google.gson.annotations.SerializedName

/**
 * Result of a dial request.
 *
 * `protocol` is kept as a plain string so unknown values decode
 * without failing.
 */
data class DialResult(
    @field:SerializedName("session_id") val sessionId: String? = null,
    @field:SerializedName("candidates") val candidates: List<String>? = null,
    @field:SerializedName("port") val port: Int = 0,
    @field:SerializedName("protocol") val protocol: String? = null,
    @field:SerializedName("token") val token: String? = null,
    @field:SerializedName("mode") val mode: String? = null,
    @field:SerializedName("p2p_fingerprint") val p2pFingerprint: String? = null,
) {
    /** True unless the mode is "rw". */
    val readOnly: Boolean get() = !mode.equals("rw", ignoreCase = true)
}
