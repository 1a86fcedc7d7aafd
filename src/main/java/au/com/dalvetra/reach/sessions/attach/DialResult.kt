package au.com.dalvetra.reach.sessions.attach

import Q2.b_2

/**
 * Result of a dial request.
 *
 * `protocol` is kept as a plain string so unknown values decode
 * without failing.
 */
data class DialResult(
    @field:b_2("session_id") val sessionId: String? = null,
    @field:b_2("candidates") val candidates: List<String>? = null,
    @field:b_2("port") val port: Int = 0,
    @field:b_2("protocol") val protocol: String? = null,
    @field:b_2("token") val token: String? = null,
    @field:b_2("mode") val mode: String? = null,
    @field:b_2("p2p_fingerprint") val p2pFingerprint: String? = null,
) {
    /** True unless the mode is "rw". */
    val readOnly: Boolean get() = !mode.equals("rw", ignoreCase = true)
}
