package au.com.dalvetra.reach.sessions.attach

import au.com.dalvetra.reach.sessions.proto.AttachProtoKt
import au.com.dalvetra.reach.sessions.proto.Frame
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

/**
 * The relay stream of one dialled session: a WebSocket whose binary messages carry the
 * 5-byte-header frames of `proto/`.
 */
class RelayFrameConn private constructor() : WebSocketListener() {
    private val inbox = LinkedBlockingQueue<Any>()
    @Volatile private var socket: WebSocket? = null

    /** Blocks for the next frame; throws IOException once the stream has ended. */
    fun readFrame(): Frame = when (val item = inbox.take()) {
        is ByteArray -> AttachProtoKt.readFrame(ByteArrayInputStream(item))
        else -> { inbox.put(item); throw item as IOException }
    }

    fun writeFrame(frame: Frame) {
        val out = ByteArrayOutputStream()
        AttachProtoKt.writeFrame(out, frame)
        if (socket?.send(out.toByteArray().toByteString()) != true) throw IOException("relay closed")
    }

    /** Safe to call twice; wakes a blocked reader. */
    fun close() {
        socket?.close(1000, null)
        inbox.put(EOFException("closed"))
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) { inbox.put(bytes.toByteArray()) }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        inbox.put(EOFException("relay closed: $code $reason"))
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        inbox.put(t as? IOException ?: IOException(t))
    }

    companion object {
        fun open(client: OkHttpClient, baseUrl: String, apiKey: String, sessionId: String): RelayFrameConn {
            val conn = RelayFrameConn()
            val url = baseUrl.trimEnd('/') + "/agent/relay/" + sessionId
            val request = Request.Builder().url(url).header("X-Reach-Key", apiKey).build()
            conn.socket = client.newWebSocket(request, conn)
            return conn
        }
    }
}
