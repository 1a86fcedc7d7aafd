/*
 * Takes terminal output: ReplayRouter sends buffered replay bytes to repaint and live output to
 * append.
 */
package au.com.dalvetra.reach.sessions.proto;

public interface TerminalSink {
   void repaint(byte[] bytes);

   void append(byte[] bytes);
}
