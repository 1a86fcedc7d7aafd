/*
 * Makes one blocking POST to the gateway's agent/dial endpoint and returns the parsed DialResult.
 * The request body is built as a map in which the optional fields appear only when they are set. A
 * non-200 reply becomes a DialException that carries the body's "error" text when it can be read.
 * A 200 reply without a session id becomes an IOException.
 */
package au.com.dalvetra.reach.sessions.attach

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Client for the gateway's `POST /agent/dial`: asks the gateway to provision
 * a fresh stream for a session on an agent and returns its `session_id`,
 * which the caller then opens through [RelayFrameConn].
 *
 * Request body: `{"agent_id", "session", "caller_device"?, "request_mode"?}`,
 * authenticated with the `X-Reach-Key` header.
 */
internal class AgentDialClient(
    baseUrl: String,
    private val apiKey: String,
) {
    /**
     * Trailing slashes are stripped so the endpoint path joins with one slash; a base ending in
     * "//" loses both.
     */
    private val base = baseUrl.trimEnd('/')

    /**
     * Provision a stream for [agentId]/[session]. [device] becomes the wire
     * `caller_device` when non-blank (omitted otherwise); [requestMode]
     * becomes the wire `request_mode` when non-null. Blocking — call off the
     * main thread. Throws [DialException] for a non-200 response and
     * [IOException] for a transport failure or a reply without `session_id`.
     */
    fun dial(
        agentId: String,
        session: String,
        device: String?,
        requestMode: String? = null,
    ): DialResult {
        val body = buildMap {
            put("agent_id", agentId)
            put("session", session)
            // Null, "" and "   " all leave caller_device out of the body.
            if (!device.isNullOrBlank()) put("caller_device", device)
            if (requestMode != null) put("request_mode", requestMode)
        }

        val conn = URL("$base/agent/dial").openConnection() as HttpURLConnection
        return try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("X-Reach-Key", apiKey)
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            // The gateway answers only once provisioning finishes — allow a
            // longer read.
            conn.readTimeout = READ_TIMEOUT_MS
            conn.outputStream.use { it.write(Gson().toJson(body).toByteArray(Charsets.UTF_8)) }

            // Reading the status blocks until the gateway replies or the read timeout expires.
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                // The error stream can be null. A null body is parsed as an empty string, and any
                // parse failure only drops the reason.
                val err = conn.errorStream?.bufferedReader()?.readText()
                val reason = try {
                    @Suppress("UNCHECKED_CAST")
                    (Gson().fromJson(err ?: "", Map::class.java) as Map<String, Any?>?)
                        ?.get("error")?.toString()
                } catch (_: Exception) {
                    null
                }
                // Without a readable "error" field, for example on a 503, the message is
                // "agent/dial: HTTP 503".
                throw DialException(code, reason ?: "agent/dial: HTTP $code")
            }
            val resp = Gson().fromJson(
                conn.inputStream.bufferedReader().readText(),
                DialResult::class.java,
            )
            // This covers both a null parse result and a blank id, so callers can rely on
            // sessionId being present.
            if (resp?.sessionId.isNullOrBlank()) {
                throw IOException("agent/dial: empty session_id")
            }
            resp
        } finally {
            // Runs on success, on a non-200 reply and on a failure.
            conn.disconnect()
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 15_000
    }
}
