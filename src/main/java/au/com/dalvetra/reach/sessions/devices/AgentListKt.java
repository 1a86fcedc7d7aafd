/*
 * Turns an agent-list JSON string into RemoteHost records: Gson binds the text to
 * AgentListResponse, then entries whose agent id is null or blank are dropped.
 */
package au.com.dalvetra.reach.sessions.devices;

import com.google.gson.Gson;

import kotlin.collections.EmptyList;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class AgentListKt {

    public static final List<RemoteHost> parseAgentList(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        AgentListResponse parsed = new Gson().fromJson(json, AgentListResponse.class);
        // A null parse result returns EmptyList.INSTANCE instead of failing.
        if (parsed == null) {
            return (List) EmptyList.INSTANCE;
        }
        // A response with no agents field becomes an empty list, so the loop below runs zero times
        // and an empty result is returned.
        List list = parsed.getAgents();
        if (list == null) {
            list = (List) EmptyList.INSTANCE;
        }

        List<RemoteHost> agents = list;
        // The new list keeps the input order of the agents that pass the filter.
        List<RemoteHost> result = new ArrayList<>();

        // Keep only agents that carry a usable id
        for (RemoteHost agent : agents) {
            String agentId = agent.getAgentId();
            // isBlank treats a whitespace-only id the same as a null id, so such an agent is
            // dropped.
            if (agentId != null && !StringsKt.isBlank(agentId)) {
                result.add(agent);
            }
        }

        return result;
    }
}
