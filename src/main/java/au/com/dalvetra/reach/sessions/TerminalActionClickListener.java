package au.com.dalvetra.reach.sessions;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click listener for terminal buttons backed by a {@code Function0} callback; {@code kind} selects
 * the {@link TerminalActivity} handler.
 */
public final class TerminalActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Kind 0 runs the accessory action and every other kind runs the bar action; both receive
        // the stored callback.
        switch (kind) {
            case 0:
                TerminalActivity.runAccessoryAction(callback);
                break;
            default:
                TerminalActivity.runBarAction(callback);
                break;
        }
    }


    public TerminalActionClickListener(Function0<Object> callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }


    public final int kind;

    public final Function0<Object> callback;
}
