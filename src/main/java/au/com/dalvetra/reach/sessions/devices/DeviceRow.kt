package au.com.dalvetra.reach.sessions.devices

/**
 * Flat representation of the Devices list — each row is one of:
 *   - [HostHeader] — a host with its status line.
 *   - [SessionRow] — a single session under a host.
 *   - [NoSessions] — informational line for a host without sessions.
 */
sealed class DeviceRow {
    data class HostHeader(
        val host: RemoteHost,
        val statusLine: String,
        val path: AttachPath?,
    ) : DeviceRow()

    /**
     * Every row type carries its host, so a session row identifies its host without its header
     * row.
     */
    data class SessionRow(
        val host: RemoteHost,
        val session: HostSession,
        val meta: String,
    ) : DeviceRow()

    data class NoSessions(val host: RemoteHost) : DeviceRow()
}
