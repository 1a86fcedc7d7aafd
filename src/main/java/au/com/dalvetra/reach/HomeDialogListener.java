/*
 * Forwards a list-dialog choice to HomeFragment, passing on the stored context and item list
 * together with the dialog and the chosen index.
 */
package au.com.dalvetra.reach;

/** Routes a list dialog choice on the home screen; the constructor used picks the handler. */
public final class HomeDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final android.content.Context context;
    public final java.util.List items;
    public final HomeFragment fragment;

    /**
     * Putting the context first sets mode 0, which sends the choice to selectConnMode.
     */
    public HomeDialogListener(android.content.Context context, java.util.List items, HomeFragment fragment) {
        this.mode = 0;
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Putting the list first sets mode 1, which sends the choice to onGatewaySelected; swapping
     * the two arguments at a call site silently changes which handler runs.
     */
    public HomeDialogListener(java.util.List items, android.content.Context context, HomeFragment fragment) {
        this.mode = 1;
        this.items = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        if (mode == 0) {
            this.fragment.selectConnMode(context, items, dialog, which);
        } else {
            this.fragment.onGatewaySelected(context, items, dialog, which);
        }
    }
}
