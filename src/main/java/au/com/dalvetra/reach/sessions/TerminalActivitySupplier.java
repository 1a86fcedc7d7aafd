/*
 * Wraps one TerminalActivity action as a no-argument Kotlin function chosen by kind. Kind 0
 * confirms control, 1 to 4 send arrow keys, 5 handles unlock, 6 closes, 7 and 8 send Escape and
 * Tab, and any other value toggles the Ctrl latch.
 */
package au.com.dalvetra.reach.sessions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TerminalActivitySupplier implements Function0<Object> {
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> activity.showConfirmControl();
            case 1 -> activity.sendLeftKey();
            case 2 -> activity.sendDownKey();
            case 3 -> activity.sendUpKey();
            case 4 -> activity.sendRightKey();
            case 5 -> activity.onUnlocked();
            case 6 -> activity.onCloseClick();
            case 7 -> activity.sendEscapeKey();
            case 8 -> activity.sendTabKey();
            default -> activity.toggleCtrlLatch();
        }
        // Returning Unit fits Kotlin callbacks typed as returning Unit.
        return Unit.INSTANCE;
    }


    public TerminalActivitySupplier(TerminalActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    public final int kind;

    public final TerminalActivity activity;
}
