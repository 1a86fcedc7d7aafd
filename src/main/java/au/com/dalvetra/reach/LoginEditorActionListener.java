/*
 * Forwards keyboard editor actions from the login fields to LoginActivity, whose handler decides
 * from the action id whether the event was consumed.
 */
package au.com.dalvetra.reach;

public final class LoginEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
        // Mode 0 goes to the email handler; every other mode goes to the password handler.
        if (mode == 0) {
            return activity.onEmailEditorAction(actionId);
        }
        return activity.onPasswordEditorAction(actionId);
    }
}
