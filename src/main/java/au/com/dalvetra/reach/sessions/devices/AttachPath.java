/*
 * Names the two ways a session attach can be routed, direct or relay, and exposes them as a Kotlin
 * entries list.
 */
package au.com.dalvetra.reach.sessions.devices;



import kotlin.enums.EnumEntries;

public enum AttachPath {
   DIRECT,
   RELAY;

   private static final EnumEntries<AttachPath> ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static EnumEntries<AttachPath> getEntries() {
      return ENTRIES;
   }
}
