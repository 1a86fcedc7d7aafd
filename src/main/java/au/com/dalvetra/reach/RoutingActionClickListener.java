/*
 * Click listener for the routing screens that dispatches on kind. Kind 0 forwards a row click to
 * an app adapter, kind 1 deletes a domain rule through the rules adapter, and other kinds add a
 * rule from a text field and a spinner.
 */
package au.com.dalvetra.reach;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

public final class RoutingActionClickListener implements View.OnClickListener {

    public final int kind;
    public final KeyEvent.Callback host;
    public final Object value;
    public final Object extra;

    public RoutingActionClickListener(KeyEvent.Callback host, Object value, Object extra, int kind) {
        this.kind = kind;
        this.host = host;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // The roles of value and extra change with kind: kind 0 takes its adapter from extra, kind
        // 1 from value. host is read only in the default case, where it must be the EditText.
        switch (kind) {
            case 0:
                ((AppRoutingActivity.AppAdapter) this.extra).onRowClick((AppEntry) this.value);
                return;
            case 1:
                ((DomainRulesActivity.RulesAdapter) this.value).onDeleteRuleClick((DomainRule) this.extra);
                return;
            default:
                ((DomainRulesActivity) this.value).onAddRuleClick((EditText) host, (Spinner) this.extra);
        }
    }
}
