/*
 * Receives a redirect on a loopback socket and hands its code to a suspending caller. A daemon
 * thread started at construction accepts connections one by one and completes the shared result
 * with the code or an error. awaitCode waits on that result under a timeout, then closes the
 * socket. The caller reads port to build the redirect URI.
 */
package au.com.dalvetra.id

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket

/**
 * HTTP listener on 127.0.0.1 with an ephemeral port that waits for the
 * `/callback?code&state` redirect.
 *
 *  - Accepts connections until a result is set, parses query params and answers
 *    with a small HTML page.
 *  - Rejects callbacks whose `state` doesn't match [expectedState].
 */
internal class LoopbackCallbackServer(private val expectedState: String) {

    private val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    private val result = CompletableDeferred<String>()

    val port: Int
        get() = server.localPort

    init {
        Thread {
            try {
                // Requests for other paths or empty request lines leave result unset, so the loop
                // accepts again; it ends once result is completed.
                while (!result.isCompleted) {
                    val sock = server.accept()
                    sock.use { s ->
                        val reader = BufferedReader(InputStreamReader(s.getInputStream()))
                        val requestLine = reader.readLine() ?: return@use
                        // Format: "GET /callback?code=...&state=... HTTP/1.1"
                        val path = requestLine.split(" ").getOrNull(1) ?: return@use
                        if (!path.startsWith("/callback")) {
                            writeResponse(s, 404, "Not found")
                            return@use
                        }
                        val params = parseQuery(path)
                        val state = params["state"]
                        val code = params["code"]
                        // A missing state parameter is null and also fails here; a mismatch or
                        // missing code ends the wait with an error rather than waiting for another
                        // request.
                        if (state != expectedState) {
                            writeResponse(s, 400, "state mismatch")
                            result.completeExceptionally(IllegalStateException("state mismatch"))
                            return@use
                        }
                        if (code.isNullOrEmpty()) {
                            writeResponse(s, 400, "missing code")
                            result.completeExceptionally(IllegalStateException("missing code"))
                            return@use
                        }
                        writeResponse(s, 200, "<html><body style='font-family:sans-serif'><h2>Signed in</h2><p>You can return to the app.</p></body></html>")
                        result.complete(code)
                    }
                }
            } catch (e: Exception) {
                // Closing the server makes the blocked accept throw, which only sets result if
                // nothing completed it first.
                if (!result.isCompleted) result.completeExceptionally(e)
            }
        }.apply { isDaemon = true }.start()
    }

    private fun parseQuery(path: String): Map<String, String> {
        // For "/callback?code=a%2Fb&state=x" this yields code "a/b" and state "x"; pairs without
        // '=' are dropped, and for a repeated key toMap keeps the last value.
        val q = path.substringAfter('?', "")
        if (q.isEmpty()) return emptyMap()
        return q.split("&").mapNotNull { kv ->
            val eq = kv.indexOf('=')
            if (eq < 0) null
            else java.net.URLDecoder.decode(kv.substring(0, eq), "UTF-8") to
                java.net.URLDecoder.decode(kv.substring(eq + 1), "UTF-8")
        }.toMap()
    }

    private fun writeResponse(socket: java.net.Socket, status: Int, body: String) {
        // Every non-200 status gets the reason phrase "Error".
        val statusText = if (status == 200) "OK" else "Error"
        val out = socket.getOutputStream()
        val bytes = body.toByteArray(Charsets.UTF_8)
        // Content-Length uses the UTF-8 byte count of the body, not its character count.
        out.write(
            (
                "HTTP/1.1 $status $statusText\r\n" +
                    "Content-Type: text/html; charset=utf-8\r\n" +
                    "Content-Length: ${bytes.size}\r\n" +
                    "Connection: close\r\n\r\n"
                ).toByteArray(Charsets.UTF_8),
        )
        out.write(bytes); out.flush()
    }

    /** Suspends until a request reaches `http://127.0.0.1:port/callback` or the timeout expires, then closes the server. */
    suspend fun awaitCode(timeoutMillis: Long): String {
        return try {
            // On expiry withTimeout throws TimeoutCancellationException; finally closes the socket
            // on success, error or timeout.
            withTimeout(timeoutMillis) { result.await() }
        } finally {
            close()
        }
    }

    fun close() {
        // Exceptions are swallowed so close can run after awaitCode has already closed the socket.
        try { server.close() } catch (e: Throwable) {}
    }
}
