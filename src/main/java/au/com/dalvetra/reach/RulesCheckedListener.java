/*
 * Passes a checked-state change on the rules screen to RulesFragment.onChinaDirectChanged,
 * together with the context and view captured at construction.
 */
package au.com.dalvetra.reach;

public final class RulesCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final android.content.Context context;
    public final android.view.View view;
    public final RulesFragment fragment;

    public RulesCheckedListener(RulesFragment fragment, android.content.Context context, android.view.View view) {
        this.context = context;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        // The button that fired is not passed on; the handler gets the stored view instead.
        android.content.Context context = this.context;
        android.view.View view = this.view;
        fragment.onChinaDirectChanged(context, view, isChecked);
    }
}
