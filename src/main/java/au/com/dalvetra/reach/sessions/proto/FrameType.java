/*
 * Numbers the frame kinds carried in a Frame's type byte, from ATTACH at 1 through MODE at 11;
 * INSTANCE is the single object that holds these constants.
 */
package au.com.dalvetra.reach.sessions.proto;

public final class FrameType {
   public static final int ATTACH = 1;
   public static final int STDIN = 2;
   public static final int STDOUT = 3;
   public static final int RESIZE = 4;
   public static final int REPLAY_BOUNDARY = 5;
   public static final int PING = 6;
   public static final int PONG = 7;
   public static final int ERROR = 8;
   public static final int AUTH = 9;
   public static final int AUTH_OK = 10;
   public static final int MODE = 11;
   public static final FrameType INSTANCE;

   private FrameType() {
   }

   static {
      INSTANCE = new FrameType();
   }
}
