package au.com.dalvetra.reach.sessions;

import p3.a_2;

public final class TerminalActivitySupplier implements a_2 {
    @Override
    public final Object a() {
        // Kinds 0-8 map one to one; any other kind toggles the Ctrl latch, so a new kind needs its
        // own case before default.
        return switch (kind) {
            case 0 -> TerminalActivity.showConfirmControl(activity);
            case 1 -> TerminalActivity.sendLeftKey(activity);
            case 2 -> TerminalActivity.sendDownKey(activity);
            case 3 -> TerminalActivity.sendUpKey(activity);
            case 4 -> TerminalActivity.sendRightKey(activity);
            case 5 -> TerminalActivity.onUnlocked(activity);
            case 6 -> TerminalActivity.onCloseClick(activity);
            case 7 -> TerminalActivity.sendEscapeKey(activity);
            case 8 -> TerminalActivity.sendTabKey(activity);
            default -> TerminalActivity.toggleCtrlLatch(activity);
        };
    }


    public TerminalActivitySupplier(TerminalActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    public final int kind;

    public final TerminalActivity activity;
}
