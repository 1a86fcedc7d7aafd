package au.com.dalvetra.reach.sessions.devices

import com.google.gson.annotations.SerializedName

/**
 * Response envelope holding the list of agents.
 */
private data class AgentListResponse(
    @field:SerializedName("agents") val agents: List<RemoteHost>? = null,
)
