/*
 * Binds the account screen layout to typed references for its profile text, tier badge, usage card
 * and bar, corporate card, and the dashboard, upgrade and sign-out rows. Either inflate overload
 * inflates the layout and passes the root to bind. bind resolves seventeen children by id in a
 * fixed order and builds the binding only if all are found; otherwise it throws, naming the first
 * absent id. The root must be a ScrollView, and every field is final and set once by the private
 * constructor.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.dalvetra.reach.ResourceIds;

/**
 * Constructed only by bind; holds the root plus one final reference per bound child.
 */
public final class FragmentAccountBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView accountEmailText;

    @NonNull
    public final TextView accountNameText;

    @NonNull
    public final TextView avatarText;

    /**
     * corpCard, dashboardRow, signOutRow, upgradeRow and usageCard are bound as LinearLayout
     * containers, so the layout must declare each of them as LinearLayout or a subclass for bind's
     * casts to succeed.
     */
    @NonNull
    public final LinearLayout corpCard;

    @NonNull
    public final LinearLayout dashboardRow;

    @NonNull
    public final TextView orgNameText;

    @NonNull
    public final TextView policyStatusText;

    @NonNull
    public final LinearLayout signOutRow;

    @NonNull
    public final TextView tierBadge;

    /**
     * Typed as plain View, so bind accepts whatever view carries this id, with no cast.
     */
    @NonNull
    public final View upgradeDivider;

    @NonNull
    public final LinearLayout upgradeRow;

    @NonNull
    public final TextView upgradeText;

    @NonNull
    public final ProgressBar usageBar;

    @NonNull
    public final LinearLayout usageCard;

    @NonNull
    public final TextView usageResetText;

    @NonNull
    public final TextView usageText;

    @NonNull
    public final TextView versionText;

    /**
     * Stores the arguments as given; bind has already rejected null for each one.
     */
    private FragmentAccountBinding(@NonNull ScrollView rootView,
            @NonNull TextView accountEmailText, @NonNull TextView accountNameText,
            @NonNull TextView avatarText, @NonNull LinearLayout corpCard,
            @NonNull LinearLayout dashboardRow, @NonNull TextView orgNameText,
            @NonNull TextView policyStatusText, @NonNull LinearLayout signOutRow,
            @NonNull TextView tierBadge, @NonNull View upgradeDivider,
            @NonNull LinearLayout upgradeRow, @NonNull TextView upgradeText,
            @NonNull ProgressBar usageBar, @NonNull LinearLayout usageCard,
            @NonNull TextView usageResetText, @NonNull TextView usageText,
            @NonNull TextView versionText) {
        this.rootView = rootView;
        this.accountEmailText = accountEmailText;
        this.accountNameText = accountNameText;
        this.avatarText = avatarText;
        this.corpCard = corpCard;
        this.dashboardRow = dashboardRow;
        this.orgNameText = orgNameText;
        this.policyStatusText = policyStatusText;
        this.signOutRow = signOutRow;
        this.tierBadge = tierBadge;
        this.upgradeDivider = upgradeDivider;
        this.upgradeRow = upgradeRow;
        this.upgradeText = upgradeText;
        this.usageBar = usageBar;
        this.usageCard = usageCard;
        this.usageResetText = usageResetText;
        this.usageText = usageText;
        this.versionText = versionText;
    }

    /**
     * Returns the root given to bind, cast to ScrollView.
     */
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and leaves the root unattached, for callers that add getRoot to a
     * hierarchy themselves.
     */
    @NonNull
    public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since addView is called on it.
     */
    @NonNull
    public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout root rather than parent, which is
        // what bind and its ScrollView cast require.
        View root = inflater.inflate(ResourceIds.layout.fragment_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAccountBinding bind(@NonNull View rootView) {
        // Looks up each required child view; on the first missing one, reports its resource name.
        int id;
        // id is reassigned before each lookup, so when a break leaves the block it still names the
        // child that failed. For instance, a layout lacking tierBadge leaves id as
        // ResourceIds.id.tierBadge after the first eight lookups succeed.
        missingId: {
            id = ResourceIds.id.accountEmailText;
            TextView accountEmailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (accountEmailText == null) {
                break missingId;
            }

            id = ResourceIds.id.accountNameText;
            TextView accountNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (accountNameText == null) {
                break missingId;
            }

            id = ResourceIds.id.avatarText;
            TextView avatarText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (avatarText == null) {
                break missingId;
            }

            id = ResourceIds.id.corpCard;
            // A view with this id but a type other than LinearLayout fails the cast with
            // ClassCastException before the null check runs.
            LinearLayout corpCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (corpCard == null) {
                break missingId;
            }

            id = ResourceIds.id.dashboardRow;
            LinearLayout dashboardRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (dashboardRow == null) {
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

            id = ResourceIds.id.signOutRow;
            LinearLayout signOutRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (signOutRow == null) {
                break missingId;
            }

            id = ResourceIds.id.tierBadge;
            TextView tierBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tierBadge == null) {
                break missingId;
            }

            id = ResourceIds.id.upgradeDivider;
            // The only lookup without a cast, matching the View field; any widget with this id
            // passes.
            View upgradeDivider = ViewBindings.findChildViewById(rootView, id);
            if (upgradeDivider == null) {
                break missingId;
            }

            id = ResourceIds.id.upgradeRow;
            LinearLayout upgradeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (upgradeRow == null) {
                break missingId;
            }

            id = ResourceIds.id.upgradeText;
            TextView upgradeText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (upgradeText == null) {
                break missingId;
            }

            id = ResourceIds.id.usageBar;
            ProgressBar usageBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (usageBar == null) {
                break missingId;
            }

            id = ResourceIds.id.usageCard;
            LinearLayout usageCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (usageCard == null) {
                break missingId;
            }

            id = ResourceIds.id.usageResetText;
            TextView usageResetText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (usageResetText == null) {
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

            // Reached only when all seventeen lookups returned non-null views.
            return new FragmentAccountBinding((ScrollView) rootView, accountEmailText,
                    accountNameText, avatarText, corpCard, dashboardRow, orgNameText,
                    policyStatusText, signOutRow, tierBadge, upgradeDivider, upgradeRow,
                    upgradeText, usageBar, usageCard, usageResetText, usageText, versionText);
        }
        // Reached only through a break; getResourceName converts the numeric id into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding survives; the exception carries the prefix and that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
