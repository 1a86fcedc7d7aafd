/*
 * Lets the dialog for choosing a second-factor method carry the pending challenge and extras to
 * MainActivity, so the chosen path continues with the same data.
 */
package au.com.dalvetra.reach;

/** Handles the choice of second-factor method; {@code mode} picks the handler. */
public final class MainDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final au.com.dalvetra.id.TwoFAChallenge challenge;
    public final android.os.Bundle extras;

    public MainDialogListener(MainActivity activity, au.com.dalvetra.id.TwoFAChallenge challenge,
            android.os.Bundle extras, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.challenge = challenge;
        this.extras = extras;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // Mode 0 calls showTwoFADialog with false and null; any other mode passes the same
        // challenge and extras to switchToEmailOtp.
        if (mode == 0) {
            activity.showTwoFADialog(challenge, extras, false, null);
        } else {
            activity.switchToEmailOtp(challenge, extras);
        }
    }
}
