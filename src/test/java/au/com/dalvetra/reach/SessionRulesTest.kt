/*
 * Checks the pure rules under the Devices tab and terminal sessions by calling them directly. It
 * covers the attach frame format, how replayed output is split from live output, which hosts are
 * listed and in which rows, agent-list parsing, session names, the lock timeout and dial errors.
 * The lock test writes the static lastAuthAt field through reflection, so its result does not
 * depend on unlocks earlier in the same process. The dial test needs the servers from Host.start,
 * whose return value is the base given to AgentDialClient.
 */
package au.com.dalvetra.reach

import au.com.dalvetra.reach.sessions.SessionNames
import au.com.dalvetra.reach.sessions.SessionsLock
import au.com.dalvetra.reach.sessions.attach.AgentDialClient
import au.com.dalvetra.reach.sessions.attach.DialException
import au.com.dalvetra.reach.sessions.devices.AgentListKt
import au.com.dalvetra.reach.sessions.devices.DeviceRow
import au.com.dalvetra.reach.sessions.devices.DeviceRowsKt
import au.com.dalvetra.reach.sessions.devices.HostSession
import au.com.dalvetra.reach.sessions.devices.RemoteHost
import au.com.dalvetra.reach.sessions.proto.AttachProtoKt
import au.com.dalvetra.reach.sessions.proto.Frame
import au.com.dalvetra.reach.sessions.proto.ReplayRouter
import au.com.dalvetra.reach.sessions.proto.TerminalSink
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.time.Instant

/** The rules the Devices tab and terminal sessions rest on. */
@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    /**
     * A fixed clock for sessionHosts and buildDeviceRows, so which offline hosts count as recent
     * does not depend on when the test runs.
     */
    private val now = Instant.parse("2026-12-16T12:00:00Z")

    @Test
    fun framesRoundTripAndPayloadsOver1MiBAreRefused() {
        val out = ByteArrayOutputStream()
        AttachProtoKt.writeFrame(out, Frame(3, ByteArray(300) { 7 }))
        AttachProtoKt.writeFrame(out, Frame(6))
        // The header is one type byte and then a four-byte big-endian length: 0x00 0x00 0x01 0x2C
        // is 300, the size of the payload written above.
        assertArrayEquals(byteArrayOf(3, 0, 0, 1, 0x2C), out.toByteArray().copyOf(5))
        val input = ByteArrayInputStream(out.toByteArray())
        assertEquals(Frame(3, ByteArray(300) { 7 }), AttachProtoKt.readFrame(input))
        assertEquals(Frame(6), AttachProtoKt.readFrame(input))
        // Both frames have been read, so a third read finds the stream exhausted.
        assertThrows(EOFException::class.java) { AttachProtoKt.readFrame(input) }

        assertThrows(IOException::class.java) { AttachProtoKt.writeFrame(ByteArrayOutputStream(), Frame(3, ByteArray(AttachProtoKt.MAX_PAYLOAD + 1))) }
        // A header that declares 0x00100001 bytes, which is 1 MiB plus one, must be refused on
        // reading, just as the oversize payload is refused on writing.
        assertThrows(IOException::class.java) { AttachProtoKt.readFrame(ByteArrayInputStream(byteArrayOf(3, 0, 0x10, 0, 1))) }
        assertEquals(kotlin.Pair(80, 24), AttachProtoKt.decodeResize(AttachProtoKt.encodeResize(80, 24)))
    }

    @Test
    fun replayIsHeldBackUntilTheBoundaryThenStreamed() {
        val seen = mutableListOf<String>()
        val router = ReplayRouter(object : TerminalSink {
            override fun repaint(bytes: ByteArray) { seen += "repaint:" + String(bytes) }
            override fun append(bytes: ByteArray) { seen += "append:" + String(bytes) }
        })
        router.onFrame(Frame(3, "old ".toByteArray()))
        router.onFrame(Frame(3, "screen".toByteArray()))
        // Type 5 marks the end of the replay. The two type 3 frames before it arrive as a single
        // repaint of their joined bytes, and type 3 frames after it are appended as they come.
        router.onFrame(Frame(5))
        router.onFrame(Frame(3, "live".toByteArray()))
        // A new attach starts holding output back again, so "again" stays buffered as replay and
        // never reaches the sink.
        router.onAttachStart()
        router.onFrame(Frame(3, "again".toByteArray()))
        assertEquals(listOf("repaint:old screen", "append:live"), seen)
    }

    @Test
    fun hostsAreFilteredOrderedAndSummarised() {
        val hosts = listOf(
            RemoteHost("z", "zeta", true, "term"),
            RemoteHost("a", "Alpha", true, "term", listOf(HostSession("main"), HostSession("logs"))),
            RemoteHost("o", "old", false, "term", lastSeen = "2026-12-13T12:00:00Z"),
            RemoteHost("s", "stale", false, "term", lastSeen = "2026-11-01T12:00:00Z"),
            RemoteHost("w", "web", true, "http"),
        )
        // sessionHosts drops the host of kind http and the offline host last seen over a month
        // before now. It keeps the offline host seen three days earlier and lists online hosts
        // ahead of offline ones.
        val listed = DeviceRowsKt.sessionHosts(hosts, now)
        assertEquals(listOf("zeta", "Alpha", "old"), listed.map { it.displayLabel })
        val rows = DeviceRowsKt.buildDeviceRows(listed, now)
        // Alpha, the online host that has sessions, comes ahead of zeta. Each session follows its
        // host's header, an online host with no sessions gets a NoSessions row, and the offline
        // host gets only its header.
        assertEquals(listOf("Alpha", "main", "logs", "zeta", "none", "old"), rows.map {
            when (it) {
                is DeviceRow.HostHeader -> it.host.displayLabel
                is DeviceRow.SessionRow -> it.session.name
                is DeviceRow.NoSessions -> "none"
            }
        })
        assertEquals("3 hosts · 2 sessions running", DeviceRowsKt.deviceSummary(listed))
        assertNull(DeviceRowsKt.deviceSummary(emptyList()))
    }

    @Test
    fun agentListKeepsOnlyAgentsWithAnId() {
        val json = """{"agents":[{"agent_id":"a1","label":"one","online":true},{"agent_id":"  "},{"label":"none"}]}"""
        // Entries whose agent_id is blank or absent are skipped, and a document with no agents
        // array parses to an empty list.
        assertEquals(listOf("a1"), AgentListKt.parseAgentList(json).map { it.agentId })
        assertEquals(emptyList<RemoteHost>(), AgentListKt.parseAgentList("{}"))
    }

    @Test
    fun sessionNamesFollowTheRule() {
        for (good in listOf("main", "a", "build_2.log-x", "A".repeat(64))) assertTrue(good, SessionNames.INSTANCE.isValid(good))
        // Together the cases allow one to 64 characters, and they reject the empty name, 65
        // characters, a leading underscore or dot, a space and ü.
        for (bad in listOf("", "_x", ".x", "has space", "ü", "A".repeat(65))) assertFalse(bad, SessionNames.INSTANCE.isValid(bad))
    }

    @Test
    fun lockFollowsTheTimeoutAndAnOffSettingNeverLocks() {
        val ctx = RuntimeEnvironment.getApplication()
        // lastAuthAt is static and shared by the whole process. A value of 0 reads as no unlock
        // yet, so a 5-minute timeout reports locked.
        SessionsLock::class.java.getDeclaredField("lastAuthAt").apply { isAccessible = true }.setLong(null, 0L)
        SessionsLock.INSTANCE.setTimeoutMinutes(ctx, 5)
        assertTrue(SessionsLock.INSTANCE.isLocked(ctx))
        SessionsLock.INSTANCE.setTimeoutMinutes(ctx, SessionsLock.OFF)
        assertFalse(SessionsLock.INSTANCE.isLocked(ctx))
        // An unlock just now falls inside the 5-minute window, so the same timeout no longer
        // locks.
        SessionsLock::class.java.getDeclaredField("lastAuthAt").apply { isAccessible = true }.setLong(null, System.currentTimeMillis())
        SessionsLock.INSTANCE.setTimeoutMinutes(ctx, 5)
        assertFalse(SessionsLock.INSTANCE.isLocked(ctx))
    }

    @Test
    fun dialErrorsCarryTheGatewaysReason() {
        val base = Host.start()
        val unknown = assertThrows(DialException::class.java) { AgentDialClient(base, "RK-ADA-7Q2M-41XZ").dial("ag-nope", "main", null) }
        // The gateway's status code and reason reach the caller as DialException's code and
        // message.
        assertEquals(404 to "unknown agent", unknown.code to unknown.message)
        val offline = assertThrows(DialException::class.java) { AgentDialClient(base, "RK-ADA-7Q2M-41XZ").dial("ag-laptop", "main", "dev-1") }
        assertEquals(409 to "agent offline", offline.code to offline.message)
    }
}
