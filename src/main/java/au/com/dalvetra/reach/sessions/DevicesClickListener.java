/*
 * Routes a view click to one of two DevicesFragment actions, chosen by the kind fixed at
 * construction: 0 goes to the status button handler, and any other value opens the lock-timeout
 * dialog.
 */
package au.com.dalvetra.reach.sessions;

import android.view.View;

/** View click listener that forwards to {@link DevicesFragment}, selected by {@code kind}. */
public final class DevicesClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.onStatusButtonClicked();
                break;
            // Any kind other than 0, including negative values, lands here.
            default:
                fragment.showLockTimeoutDialog();
                break;
        }
    }


    public DevicesClickListener(DevicesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }


    public final int kind;

    public final DevicesFragment fragment;
}
