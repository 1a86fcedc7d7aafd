/*
 * Forwards a dialog click to a HomeFragment or MainActivity method, so one class can serve three
 * different dialogs by storing a mode number and an untyped target.
 */
package au.com.dalvetra.reach;

import android.content.DialogInterface;

/** Routes a dialog click to the handler chosen by {@code mode}. */
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Modes 0 and 1 cast target to HomeFragment and any other mode casts it to MainActivity,
        // so a mismatched target throws ClassCastException at click time; only mode 1 passes on
        // which, the clicked item index.
        if (mode == 0) {
            ((HomeFragment) target).onVpnNoticeAccepted();
        } else if (mode == 1) {
            ((HomeFragment) target).onRoutingModeSelected(which);
        } else {
            ((MainActivity) target).goToLogin();
        }
    }
}
