package au.com.dalvetra.reach;

/** Routes a click on the log screen to the handler chosen by {@code mode}. */
public final class LogClickDispatcher implements android.view.View.OnClickListener {
    public final int mode;
    public final LogActivity activity;

    public LogClickDispatcher(LogActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Mode 0 refreshes and 1 clears. Any other value, not only 2, shares the log.
        if (mode == 0) {
            LogActivity.onRefreshClicked(activity, view);
        } else if (mode == 1) {
            LogActivity.onClearClicked(activity, view);
        } else {
            LogActivity.onShareClicked(activity, view);
        }
    }
}
