package au.com.dalvetra.reach;

/** Routes a click on the rules screen to the handler chosen by {@code mode}. */
public final class RulesActionListener implements android.view.View.OnClickListener {
    public final int mode;
    public final RulesFragment fragment;
    public final android.content.Context context;

    public RulesActionListener(RulesFragment fragment, android.content.Context context, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Mode 0 opens domain rules and every other value opens app routing. The context stored at
        // construction is passed on.
        if (mode == 0) {
            fragment.openDomainRules(context);
        } else {
            fragment.openAppRouting(context);
        }
    }
}
