package au.com.dalvetra.reach;

/** Runs a posted task on the log or login activity, chosen by {@code mode}. */
public final class DeferredTask implements Runnable {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity owner;

    public DeferredTask(androidx.appcompat.app.AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The owner must be a LogActivity for mode 0 and a LoginActivity otherwise, or the cast
        // fails when the task runs.
        if (mode == 0) {
            LogActivity$loadLogs$1.scrollLogToBottom((LogActivity) owner);
        } else {
            LoginActivity.drawLogoGradient((LoginActivity) owner);
        }
    }
}
