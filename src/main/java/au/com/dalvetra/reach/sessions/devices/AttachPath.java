package au.com.dalvetra.reach.sessions.devices;

import a.Support;

import j3.EnumEntries;

public enum AttachPath {
   DIRECT,
   RELAY;

   /**
    * Built once from values(), so entries follow declaration order: DIRECT, then RELAY.
    */
   private static final EnumEntries<AttachPath> ENTRIES = Support.enumEntries(values());

   public static EnumEntries<AttachPath> getEntries() {
      return ENTRIES;
   }
}
