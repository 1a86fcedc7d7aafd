package au.com.dalvetra.reach.sessions.devices

import Q2.b_2

data class RemoteHost(
    @field:b_2("agent_id") val agentId: String? = null,
    @field:b_2("label") val label: String? = null,
    @field:b_2("online") val online: Boolean = false,
    @field:b_2("protocol") val protocol: String? = null,
    @field:b_2("sessions") val sessions: List<HostSession>? = null,
    @field:b_2("sessions_updated_at") val sessionsUpdatedAt: String? = null,
    @field:b_2("last_seen") val lastSeen: String? = null,
    @field:b_2("owner_email") val ownerEmail: String? = null,
    /** Whether the caller owns this host; may be absent. */
    @field:b_2("is_owner") val isOwner: Boolean? = null,
) {
    /**
     * Returns [isOwner] when it is set, otherwise compares the trimmed [ownerEmail]
     * with the trimmed [requesterEmail], ignoring case. A blank owner or requester
     * email counts as a match.
     */
    fun canRequestControl(requesterEmail: String?): Boolean {
        isOwner?.let { return it }
        val owner = ownerEmail?.trim().orEmpty()
        val requester = requesterEmail?.trim().orEmpty()
        if (owner.isEmpty() || requester.isEmpty()) return true
        return owner.equals(requester, ignoreCase = true)
    }

    val canAttach: Boolean get() = online && (protocol.equals("term", ignoreCase = true) || !sessions.isNullOrEmpty())

    /** The label, or [agentId] when the label is missing or blank, or "?" when both are missing. */
    val displayLabel: String get() = label?.takeIf { it.isNotBlank() } ?: agentId ?: "?"
}
