package au.com.dalvetra.reach.sessions;

import android.view.View;

/** View click listener that forwards to {@link TerminalActivity}, selected by {@code kind}. */
public final class TerminalClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Kind 0 unlocks, 1 takes control, and any other value retries; all three are the
        // activity's own methods.
        switch (kind) {
            case 0:
                activity.onUnlockClick();
                break;
            case 1:
                activity.onControlClick();
                break;
            default:
                activity.onRetryClick();
                break;
        }
    }


    public TerminalClickListener(TerminalActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    public final int kind;

    public final TerminalActivity activity;
}
