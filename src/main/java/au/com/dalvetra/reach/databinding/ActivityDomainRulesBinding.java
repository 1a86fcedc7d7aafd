/*
 * Wraps the domain-rules layout, giving typed access to an action spinner, an add-rule button, a
 * domain text field, a rule-limit label and the rules list. Each inflate overload inflates the
 * layout and passes the root to bind, which checks for the five views in a fixed order and throws
 * at the first one missing; the root must be a LinearLayout.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import au.com.dalvetra.reach.ResourceIds;

public final class ActivityDomainRulesBinding {

    private final LinearLayout rootView;
    public final Spinner actionSpinner;
    public final Button addRuleButton;
    public final EditText domainInput;
    public final TextView ruleLimitLabel;
    public final ListView rulesList;

    public static ActivityDomainRulesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDomainRulesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here whatever the flag says: parent, when given, only supplies
        // layout params, and the separate addView keeps the returned view the layout root.
        View root = inflater.inflate(ResourceIds.layout.activity_domain_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Reached only from bind, with every view non-null.
     */
    private ActivityDomainRulesBinding(LinearLayout rootView, Spinner actionSpinner, Button addRuleButton,
            EditText domainInput, TextView ruleLimitLabel, ListView rulesList) {
        this.rootView = rootView;
        this.actionSpinner = actionSpinner;
        this.addRuleButton = addRuleButton;
        this.domainInput = domainInput;
        this.ruleLimitLabel = ruleLimitLabel;
        this.rulesList = rulesList;
    }

    public static ActivityDomainRulesBinding bind(View root) {
        // Lookups run actionSpinner, addRuleButton, domainInput, ruleLimitLabel, rulesList; if,
        // say, domainInput is absent, missingId still holds its id when control leaves the nested
        // ifs, and the later views are never searched.
        int missingId = ResourceIds.id.actionSpinner;
        Spinner actionSpinner = ViewBindings.findChildViewById(root, missingId);
        if (actionSpinner != null) {
            missingId = ResourceIds.id.addRuleButton;
            Button addRuleButton = ViewBindings.findChildViewById(root, missingId);
            if (addRuleButton != null) {
                missingId = ResourceIds.id.domainInput;
                EditText domainInput = ViewBindings.findChildViewById(root, missingId);
                if (domainInput != null) {
                    missingId = ResourceIds.id.ruleLimitLabel;
                    TextView ruleLimitLabel = ViewBindings.findChildViewById(root, missingId);
                    if (ruleLimitLabel != null) {
                        missingId = ResourceIds.id.rulesList;
                        ListView rulesList = ViewBindings.findChildViewById(root, missingId);
                        if (rulesList != null) {
                            return new ActivityDomainRulesBinding((LinearLayout) root, actionSpinner, addRuleButton,
                                    domainInput, ruleLimitLabel, rulesList);
                        }
                    }
                }
            }
        }
        // The exception carries the resource name rather than the bare integer id, so the failing
        // view can be found in the layout.
        String missingName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
