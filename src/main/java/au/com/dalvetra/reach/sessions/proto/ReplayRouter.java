package au.com.dalvetra.reach.sessions.proto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

/**
 * Starts in replay mode, so output before the first boundary is held back. onFrame matches STDOUT
 * and REPLAY_BOUNDARY.
 */
public final class ReplayRouter {
   private final TerminalSink sink;
   private boolean replaying;
   private final ByteArrayOutputStream buf;

   public ReplayRouter(TerminalSink sink) {
      Intrinsics.checkNotNullParameter(sink, "sink");
      this.sink = sink;
      this.replaying = true;
      this.buf = new ByteArrayOutputStream();
   }

   public final void onAttachStart() {
      this.replaying = true;
      // Drops any partial replay left from a previous attach.
      this.buf.reset();
   }

   public final void onFrame(Frame frame) throws IOException {
      Intrinsics.checkNotNullParameter(frame, "frame");
      // Other frame types are ignored.
      switch(frame.getType()) {
      case FrameType.STDOUT:
         // Output is buffered until the replay boundary arrives
         if (this.replaying) {
            this.buf.write(frame.getPayload());
         } else {
            this.sink.append(frame.getPayload());
         }
         break;
      case FrameType.REPLAY_BOUNDARY:
         this.replaying = false;
         TerminalSink target = this.sink;
         // A boundary with nothing buffered, or a repeated boundary, repaints with an empty array.
         byte[] repaint = this.buf.toByteArray();
         Intrinsics.checkNotNullExpressionValue(repaint, "toByteArray(...)");
         target.repaint(repaint);
         this.buf.reset();
      }

   }
}
