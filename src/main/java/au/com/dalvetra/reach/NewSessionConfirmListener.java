/*
 * Click listener holding a fragment and three untyped values, and dispatching on kind. Kind 0
 * sends a gateway click to GatewaysFragment with a context, the chosen gateway and the whole
 * gateway list. Other kinds confirm a new session on DevicesFragment with an input field, a dialog
 * and a remote host.
 */
package au.com.dalvetra.reach;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import au.com.dalvetra.reach.sessions.DevicesFragment;
import au.com.dalvetra.reach.sessions.devices.RemoteHost;

import java.util.List;

public final class NewSessionConfirmListener implements View.OnClickListener {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Fragment fragment;
    public final Object third;

    public NewSessionConfirmListener(Object first, Object second, Fragment fragment, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.fragment = fragment;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        // The fragment and the values are cast only when a click happens, so a kind that does not
        // fit the constructor arguments fails with ClassCastException at that point.
        switch (kind) {
            case 0:
                ((GatewaysFragment) fragment).onGatewayClick((Context) first, (GatewayInfo) second, (List<GatewayInfo>) third);
                return;
            default:
                ((DevicesFragment) fragment).onNewSessionConfirm((EditText) first, (androidx.appcompat.app.AlertDialog) second, (RemoteHost) third);
        }
    }
}
