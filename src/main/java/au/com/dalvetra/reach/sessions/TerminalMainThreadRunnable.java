/*
 * Carries a TerminalActivity and a payload whose type must match kind. Kind 0 takes bytes to
 * append, 1 takes bytes to repaint the screen, and any other kind takes a closing message string.
 */
package au.com.dalvetra.reach.sessions;

import java.io.Serializable;

/**
 * Main-thread runnables for terminal output and attach events on {@link TerminalActivity},
 * selected by {@code kind}.
 */
public final class TerminalMainThreadRunnable implements Runnable {
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // A payload of the wrong type fails with ClassCastException when run, not at
                // construction.
                activity.appendBytes((byte[]) payload);
                break;
            case 1:
                activity.repaintScreen((byte[]) payload);
                break;
            default:
                activity.handleClosed((String) payload);
                break;
        }
    }


    public TerminalMainThreadRunnable(TerminalActivity activity, Serializable payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }


    public final int kind;

    public final TerminalActivity activity;

    public final Serializable payload;
}
