package au.com.dalvetra.reach.sessions.devices

import com.google.gson.annotations.SerializedName

data class RemoteHost(
    @field:SerializedName("agent_id") val agentId: String? = null,
    @field:SerializedName("label") val label: String? = null,
    @field:SerializedName("online") val online: Boolean = false,
    @field:SerializedName("protocol") val protocol: String? = null,
    @field:SerializedName("sessions") val sessions: List<HostSession>? = null,
    @field:SerializedName("sessions_updated_at") val sessionsUpdatedAt: String? = null,
    @field:SerializedName("last_seen") val lastSeen: String? = null,
    @field:SerializedName("owner_email") val ownerEmail: String? = null,
    /** Whether the caller owns this host; may be absent. */
    @field:SerializedName("is_owner") val isOwner: Boolean? = null,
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
