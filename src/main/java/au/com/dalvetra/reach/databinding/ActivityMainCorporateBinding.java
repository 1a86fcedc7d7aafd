/*
 * Binds the corporate main-screen layout to typed references for its text fields, buttons,
 * switches and usage progress bar. Callers start at either inflate overload, which inflates the
 * layout and passes its root to bind. bind can also be called directly on a root inflated
 * elsewhere. It looks up every child by resource id in a fixed order and either builds an instance
 * holding all of them or throws once one is absent, so a constructed binding never carries a null
 * view.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.dalvetra.reach.ResourceIds;

/**
 * Instances come only from bind, because the constructor is private; each holds the layout root
 * plus one final reference per bound child view.
 */
public final class ActivityMainCorporateBinding {
    /**
     * Exposed only through getRoot; it is the same view that was passed to bind, cast to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView accountText;

    @NonNull
    public final Button appRoutingButton;

    @NonNull
    public final Switch chinaDirectSwitch;

    @NonNull
    public final Button dashboardButton;

    @NonNull
    public final Switch directFallbackSwitch;

    @NonNull
    public final Button domainRulesButton;

    @NonNull
    public final TextView gatewayText;

    @NonNull
    public final TextView keyText;

    @NonNull
    public final Button logsButton;

    @NonNull
    public final TextView orgNameText;

    @NonNull
    public final TextView policyStatusText;

    @NonNull
    public final Button signOutButton;

    @NonNull
    public final TextView speedText;

    @NonNull
    public final Button upgradeButton;

    @NonNull
    public final ProgressBar usageBar;

    @NonNull
    public final TextView usageText;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final Switch vpnToggle;

    /**
     * Only assigns. All lookups and null checks happen in bind before this runs, so each argument
     * is already known to be non-null.
     */
    private ActivityMainCorporateBinding(@NonNull ScrollView rootView, @NonNull TextView accountText,
            @NonNull Button appRoutingButton, @NonNull Switch chinaDirectSwitch,
            @NonNull Button dashboardButton, @NonNull Switch directFallbackSwitch,
            @NonNull Button domainRulesButton, @NonNull TextView gatewayText,
            @NonNull TextView keyText, @NonNull Button logsButton, @NonNull TextView orgNameText,
            @NonNull TextView policyStatusText, @NonNull Button signOutButton,
            @NonNull TextView speedText, @NonNull Button upgradeButton,
            @NonNull ProgressBar usageBar, @NonNull TextView usageText,
            @NonNull TextView versionText, @NonNull Switch vpnToggle) {
        this.rootView = rootView;
        this.accountText = accountText;
        this.appRoutingButton = appRoutingButton;
        this.chinaDirectSwitch = chinaDirectSwitch;
        this.dashboardButton = dashboardButton;
        this.directFallbackSwitch = directFallbackSwitch;
        this.domainRulesButton = domainRulesButton;
        this.gatewayText = gatewayText;
        this.keyText = keyText;
        this.logsButton = logsButton;
        this.orgNameText = orgNameText;
        this.policyStatusText = policyStatusText;
        this.signOutButton = signOutButton;
        this.speedText = speedText;
        this.upgradeButton = upgradeButton;
        this.usageBar = usageBar;
        this.usageText = usageText;
        this.versionText = versionText;
        this.vpnToggle = vpnToggle;
    }

    /**
     * Returns the view handed to bind, which for the inflate overloads is the layout's own root
     * rather than any parent.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is left detached and the caller must add getRoot to a
     * hierarchy itself.
     */
    @NonNull
    public static ActivityMainCorporateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly.
     */
    @NonNull
    public static ActivityMainCorporateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout root itself instead of parent, so bind
        // receives the view it expects. Passing parent still lets the inflater build layout
        // parameters for the root.
        View root = inflater.inflate(ResourceIds.layout.activity_main_corporate, parent, false);
        if (attachToParent) {
            // Attaching happens here, after inflation, so the root is already in parent before
            // bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException rather than returning null when any required child is absent, so
     * callers never need to check the returned fields. The root must be a ScrollView, or the final
     * cast fails with ClassCastException.
     */
    @NonNull
    public static ActivityMainCorporateBinding bind(@NonNull View rootView) {
        // Looks up each required child view; on the first missing one, reports its resource name.
        int id;
        // id is overwritten just before every lookup, so after a break it still holds the id that
        // failed. For example, if accountText and appRoutingButton are found but chinaDirectSwitch
        // is not, id ends as ResourceIds.id.chinaDirectSwitch.
        missingId: {
            id = ResourceIds.id.accountText;
            // Each lookup casts to the widget type declared for the field. A view with this id but
            // another type fails with ClassCastException instead of reaching the null check.
            TextView accountText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (accountText == null) {
                break missingId;
            }

            id = ResourceIds.id.appRoutingButton;
            Button appRoutingButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (appRoutingButton == null) {
                break missingId;
            }

            id = ResourceIds.id.chinaDirectSwitch;
            // Bound as the framework Switch class, so the layout's element must be that class or a
            // subclass for this cast to hold.
            Switch chinaDirectSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (chinaDirectSwitch == null) {
                break missingId;
            }

            id = ResourceIds.id.dashboardButton;
            Button dashboardButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (dashboardButton == null) {
                break missingId;
            }

            id = ResourceIds.id.directFallbackSwitch;
            Switch directFallbackSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (directFallbackSwitch == null) {
                break missingId;
            }

            id = ResourceIds.id.domainRulesButton;
            Button domainRulesButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (domainRulesButton == null) {
                break missingId;
            }

            id = ResourceIds.id.gatewayText;
            TextView gatewayText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (gatewayText == null) {
                break missingId;
            }

            id = ResourceIds.id.keyText;
            TextView keyText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (keyText == null) {
                break missingId;
            }

            id = ResourceIds.id.logsButton;
            Button logsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (logsButton == null) {
                break missingId;
            }

            id = ResourceIds.id.orgNameText;
            TextView orgNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (orgNameText == null) {
                break missingId;
            }

            id = ResourceIds.id.policyStatusText;
            TextView policyStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (policyStatusText == null) {
                break missingId;
            }

            id = ResourceIds.id.signOutButton;
            Button signOutButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (signOutButton == null) {
                break missingId;
            }

            id = ResourceIds.id.speedText;
            TextView speedText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (speedText == null) {
                break missingId;
            }

            id = ResourceIds.id.upgradeButton;
            Button upgradeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (upgradeButton == null) {
                break missingId;
            }

            id = ResourceIds.id.usageBar;
            ProgressBar usageBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (usageBar == null) {
                break missingId;
            }

            id = ResourceIds.id.usageText;
            TextView usageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (usageText == null) {
                break missingId;
            }

            id = ResourceIds.id.versionText;
            TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            id = ResourceIds.id.vpnToggle;
            Switch vpnToggle = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (vpnToggle == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeeded; the root is cast to ScrollView
            // here, after the children are found.
            return new ActivityMainCorporateBinding((ScrollView) rootView, accountText,
                    appRoutingButton, chinaDirectSwitch, dashboardButton, directFallbackSwitch,
                    domainRulesButton, gatewayText, keyText, logsButton, orgNameText,
                    policyStatusText, signOutButton, speedText, upgradeButton, usageBar, usageText,
                    versionText, vpnToggle);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, for example one ending in id/vpnToggle, so the message names
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix joined with that name; no partial binding is returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
