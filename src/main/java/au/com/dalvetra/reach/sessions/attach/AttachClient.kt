/*
 * Runs one attach session from start to end on the calling thread. connect dials for a new stream,
 * opens it, publishes it in conn, sends the session name and then loops over incoming frames until
 * an error frame or an IOException. ping, sendResize, sendStdin and close can be called from other
 * threads; they use the volatile conn and closedLocally fields and do nothing before the stream
 * exists. closedLocally decides whether the stream's end counts as a local close or as a dropped
 * connection.
 */
package au.com.dalvetra.reach.sessions.attach

import okhttp3.OkHttpClient
import android.util.Log
import au.com.dalvetra.reach.sessions.devices.AttachPath
import au.com.dalvetra.reach.sessions.devices.AttachPathRegistry
import au.com.dalvetra.reach.sessions.proto.Frame
import au.com.dalvetra.reach.sessions.proto.ReplayRouter
import au.com.dalvetra.reach.sessions.proto.AttachProtoKt.encodeResize
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The phone-side attach loop over the gateway relay: dials `/agent/dial`
 * for a fresh stream, opens it through [RelayFrameConn], selects the
 * session, then relays stdin/resize upward and output frames downward
 * into the [ReplayRouter] until the stream ends.
 */
internal class AttachClient(
    private val gatewayBaseUrl: String,
    private val apiKey: String,
    /**
     * The caller-device id sent with every dial as the wire `caller_device`;
     * null or blank omits the field.
     */
    private val deviceId: String?,
    private val agentId: String,
    private val sessionName: String,
    private val router: ReplayRouter,
    private val listener: Listener,
) {

    /**
     * Callbacks from connect run on the thread that called connect.
     */
    internal interface Listener {
        /** Attached; [readOnly] is the gateway's verdict for this stream. */
        fun onAttached(readOnly: Boolean)

        /** The attach mode changed on the live stream. [readOnly] is the NEW
         *  mode. Fired on the reader thread. */
        fun onModeChanged(readOnly: Boolean) {}

        /** The remote side reported an error frame; [message] is its text. */
        fun onProtocolError(message: String)

        /** The stream ended; [message] is null when it was closed locally. */
        fun onClosed(message: String?)
    }

    /** Local teardown in progress — suppress the drop-path error report. */
    @Volatile
    private var closedLocally = false

    /** The live relay stream `connect()` is riding (null before its dial
     *  lands). Published so the send methods have a socket to write on. */
    @Volatile private var conn: RelayFrameConn? = null

    /**
     * Write one frame on the live stream, swallowing an [IOException]: the
     * read loop already owns the death path (it ends and reports
     * `onClosed`), so these writes are best-effort.
     */
    private fun sendQuietly(frame: Frame) {
        try {
            // With conn still null the write is skipped, so frames sent before the stream opens
            // are lost.
            conn?.writeFrame(frame)
        } catch (_: IOException) {
            // The stream is gone; the read loop's death path reports it.
        }
    }

    /** A single ping frame (type 6). No-op with no live stream. */
    fun ping() = sendQuietly(Frame(6))

    /** Tell the remote side the terminal's new size. */
    fun sendResize(cols: Int, rows: Int) = sendQuietly(Frame(4, encodeResize(cols, rows)))

    /** Raw stdin bytes up the pipe. */
    fun sendStdin(bytes: ByteArray) = sendQuietly(Frame(2, bytes))

    /**
     * Tear the pipe down from outside [connect]'s blocking read — closes
     * the socket so `connect()` ends with `onClosed(null)`. Safe before the
     * stream exists.
     */
    fun close() {
        // The flag is set before the socket is closed, so the IOException this causes is reported
        // as a local close.
        closedLocally = true
        conn?.close()
    }

    /**
     * Dial, open the stream, select the session, then relay until the
     * session ends. Blocking — call off the main thread. A transport failure
     * is reported through the [Listener] rather than thrown.
     */
    fun connect(rw: Boolean = false) {
        try {
            // A fresh dial per connect; `rw` asks for a writable attach via the
            // optional `request_mode`, read-only requests omit it.
            val dialed = AgentDialClient(gatewayBaseUrl, apiKey)
                .dial(agentId, sessionName, deviceId, if (rw) "rw" else null)
            Log.i(
                "ReachAttach",
                "dialled $sessionName: stream=${dialed.sessionId} ro=${dialed.readOnly} requestRw=$rw",
            )
            // The non-null assertion holds because dial throws on a missing or blank session_id.
            val c = RelayFrameConn.open(httpClient, gatewayBaseUrl, apiKey, dialed.sessionId!!)
            // Publish the live stream so the send methods have a socket to write on.
            conn = c
            // A local close() may have landed during the dial — honour it.
            if (closedLocally) {
                c.close()
                listener.onClosed(null)
                return
            }
            // The router is told an attach is starting before any output frame can reach it.
            router.onAttachStart()
            // Name the session to attach before anything else is sent.
            c.writeFrame(Frame(1, sessionName.toByteArray(Charsets.UTF_8)))
            // The relay path is recorded only after the stream has opened and the session name has
            // been sent.
            AttachPathRegistry.INSTANCE.record(agentId, AttachPath.RELAY)
            listener.onAttached(dialed.readOnly)
            // Leaves only through the error-frame return or an IOException from readFrame or
            // writeFrame.
            while (true) {
                val frame = c.readFrame()
                when (frame.type) {
                    // Output-carrying frames go to the router.
                    3, 5 -> router.onFrame(frame)
                    // Error frame: report it and stop.
                    8 -> {
                        Log.w("ReachAttach", "error frame: ${frame.payload.toString(Charsets.UTF_8)}")
                        listener.onProtocolError(frame.payload.toString(Charsets.UTF_8))
                        return
                    }
                    // Mode frame: anything other than "rw" means read-only.
                    11 -> {
                        Log.i("ReachAttach", "mode frame: ${frame.payload.toString(Charsets.UTF_8)}")
                        // The payload is trimmed and compared without case: " RW\n" gives readOnly
                        // false, and "ro" or an empty payload gives true.
                        listener.onModeChanged(
                            !frame.payload.toString(Charsets.UTF_8).trim().equals("rw", ignoreCase = true),
                        )
                    }
                    // Ping: answer with an empty type-7 frame.
                    6 -> c.writeFrame(Frame(7))
                    else -> {} // other frame types are ignored
                }
            }
        } catch (e: IOException) {
            if (!closedLocally) {
                Log.w("ReachAttach", "attach to $sessionName on $agentId ended", e)
            }
            // A remote drop with no exception message is reported as "connection lost".
            listener.onClosed(if (closedLocally) null else e.message ?: "connection lost")
        } finally {
            // Drop the stream's socket; close() is idempotent.
            conn?.close()
        }
    }

    /**
     * One client is shared by every AttachClient, and each RelayFrameConn.open call in connect is
     * given it.
     */
    companion object {
        // Shared client for attach pipes: a 10 s timeout, a zero (unbounded)
        // timeout so a silent session stays open, and a 25 s keepalive interval.
        internal val httpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(0L, TimeUnit.MILLISECONDS)
                .pingInterval(25L, TimeUnit.SECONDS)
                .build()
    }
}
