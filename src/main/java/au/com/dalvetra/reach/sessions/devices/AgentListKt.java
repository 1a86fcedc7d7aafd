package au.com.dalvetra.reach.sessions.devices;

import P2.JsonParser;

import d3.EmptyLists;

import java.util.ArrayList;
import java.util.List;

import q3.Intrinsics;

import x3.StringsKt;

public final class AgentListKt {

    public static final List<RemoteHost> parseAgentList(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        AgentListResponse parsed = (AgentListResponse) new JsonParser().fromJson(AgentListResponse.class, json);
        // A null parse result returns EmptyLists.INSTANCE instead of failing.
        if (parsed == null) {
            return (List) EmptyLists.INSTANCE;
        }
        List list = parsed.getAgents();
        // A missing agents array takes the same fallback, and the loop below then adds nothing.
        if (list == null) {
            list = (List) EmptyLists.INSTANCE;
        }

        List<RemoteHost> agents = (List) list;
        List<RemoteHost> result = new ArrayList<>();

        // Keep only agents that carry a usable id
        for (RemoteHost agent : agents) {
            String agentId = agent.getAgentId();
            if (agentId != null && !StringsKt.isBlank(agentId)) {
                result.add(agent);
            }
        }

        return result;
    }
}
