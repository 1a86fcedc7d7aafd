/*
 * Keeps one process-wide map from agent id to the AttachPath last recorded for that id;
 * buildDeviceRows reads it to tag each host header.
 */
package au.com.dalvetra.reach.sessions.devices;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AttachPathRegistry {
   public static final AttachPathRegistry INSTANCE = new AttachPathRegistry();
   private static final ConcurrentHashMap<String, AttachPath> paths = new ConcurrentHashMap<>();

   private AttachPathRegistry() {
   }

   public final AttachPath pathFor(String agentId) {
      // A null id, or an id never recorded, yields null instead of throwing, because
      // ConcurrentHashMap does not accept null keys.
      return agentId != null ? paths.get(agentId) : null;
   }

   public final void record(String agentId, AttachPath path) {
      Intrinsics.checkNotNullParameter(agentId, "agentId");
      Intrinsics.checkNotNullParameter(path, "path");
      // A later record for the same id replaces the earlier path.
      paths.put(agentId, path);
   }
}
