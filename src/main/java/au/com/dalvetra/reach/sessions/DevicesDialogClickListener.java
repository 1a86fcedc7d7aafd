package au.com.dalvetra.reach.sessions;

import android.content.DialogInterface;

/** Dialog button listener that forwards to {@link DevicesFragment}. */
public final class DevicesDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Holds no state, so one instance can serve any dialog and any button.
        dialog.dismiss();
    }
}
