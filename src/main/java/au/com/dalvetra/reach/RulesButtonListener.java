package au.com.dalvetra.reach;

public final class RulesButtonListener implements android.view.View.OnClickListener {
    public final int mode;
    public final java.util.List items;
    public final android.content.Context context;

    public RulesButtonListener(java.util.List items, android.content.Context context, int mode) {
        this.mode = mode;
        this.items = items;
        this.context = context;
    }

    /**
     * The mode is forwarded as an argument instead of being switched on here, so every mode
     * reaches selectChip.
     */
    @Override
    public final void onClick(android.view.View view) {
        RulesFragment.selectChip(items, context, mode);
    }
}
