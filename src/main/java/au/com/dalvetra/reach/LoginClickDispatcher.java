/*
 * Gives the login screen's clickable views one listener class, mapping mode to password sign-in,
 * Google sign-in, or opening one of two browser pages.
 */
package au.com.dalvetra.reach;

/** Routes a click on the login screen to the handler chosen by {@code mode}. */
public final class LoginClickDispatcher implements android.view.View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickDispatcher(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        // A negative mode or any mode above 2 opens the sign-up page, so only mode 2 reaches the
        // forgot-password page.
        if (mode == 0) {
            activity.signInWithPassword();
        } else if (mode == 1) {
            activity.signInWithGoogle();
        } else if (mode == 2) {
            activity.openInBrowser("https://accounts.example/forgot-password");
        } else {
            activity.openInBrowser("https://accounts.example/signup");
        }
    }
}
