/*
 * Holds one protocol message: an integer type and a byte payload, compared by value over the type
 * and the payload contents. Frames without a payload share the single EMPTY array, which is
 * reached through the one-argument constructor, the default-argument constructor or
 * Companion.getEMPTY.
 */
package au.com.dalvetra.reach.sessions.proto;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Frame {
   private final int type;
   private final byte[] payload;
   public static final Frame.Companion Companion = new Frame.Companion((DefaultConstructorMarker)null);
   private static final byte[] EMPTY = new byte[0];

   public Frame(int type, byte[] payload) {
      Intrinsics.checkNotNullParameter(payload, "payload");
      this.type = type;
      // The array is stored as given, not copied, so later changes the caller makes to it show
      // through this frame.
      this.payload = payload;
   }

   public Frame(int type) {
      this(type, EMPTY);
   }

   public final int getType() {
      return this.type;
   }

   public final byte[] getPayload() {
      return this.payload;
   }

   public String toString() {
      String format = "Frame(type=0x%02x, len=%d)";
      Object[] args = new Object[]{Integer.valueOf(this.type), Integer.valueOf(this.payload.length)};
      // The type prints as two hex digits; for example, type 3 with 5 payload bytes gives
      // Frame(type=0x03, len=5).
      return String.format(format, Arrays.copyOf(args, args.length));
   }

   public int hashCode() {
      // Arrays.hashCode hashes the payload contents, matching equals, so equal frames hash alike.
      return this.type * 31 + Arrays.hashCode(this.payload);
   }

   public boolean equals(Object other) {
      if (!(other instanceof Frame)) {
         return false;
      } else {
         Frame frame = (Frame)other;
         return frame.type != this.type ? false : Arrays.equals(frame.payload, this.payload);
      }
   }

   // Defaults the payload to EMPTY when bit 2 of the mask is set
   public Frame(int type, byte[] payload, int mask, DefaultConstructorMarker marker) {
      // Only bit 2 is tested. When it is clear, the given payload must be non-null or the
      // delegated constructor throws.
      this(type, (mask & 2) != 0 ? EMPTY : payload);
   }

   public static final class Companion {
      private Companion() {
      }

      public final byte[] getEMPTY() {
         return Frame.EMPTY;
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
