package au.com.dalvetra.reach.sessions.devices

import au.com.dalvetra.reach.sessions.devices.AgentListKt.parseAgentList

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Direct HTTP client for `<base>/agent/list`.
 *
 * Caller owns the API key and passes it in explicitly.
 */
class AgentListClient(
    /** Base URL; trailing slashes are trimmed. */
    baseUrl: String,
    private val apiKey: String,
) {
    private val base = baseUrl.trimEnd('/')

    /** Blocking fetch. Throws on HTTP failure. */
    fun fetch(): List<RemoteHost> {
        val url = URL("$base/agent/list")
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "GET"
            conn.setRequestProperty("X-Reach-Key", apiKey)
            // Ten-second limits; the default of zero would wait forever.
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            val code = conn.responseCode
            // Any code but 200 throws, including 204, before the body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw IOException("agent/list: HTTP $code")
            }
            return parseAgentList(conn.inputStream.bufferedReader().readText())
        } finally {
            conn.disconnect()
        }
    }
}
