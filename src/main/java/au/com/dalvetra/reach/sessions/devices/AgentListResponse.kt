package au.com.dalvetra.reach.sessions.devices

import Q2.b_2

/**
 * Response envelope holding the list of agents.
 */
private data class AgentListResponse(
    @field:b_2("agents") val agents: List<RemoteHost>? = null,
)
