/*
 * Binds the gateways layout: an auto-select label and a LinearLayout container inside a ScrollView
 * root. The inflate overloads pass the inflated root to bind, which finds both children by id and
 * throws, naming the first one missing.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.dalvetra.reach.ResourceIds;

public final class FragmentGatewaysBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView autoSelectLabel;

    /**
     * Exposed as a LinearLayout, so holders of the binding can add child views to it directly.
     */
    @NonNull
    public final LinearLayout gatewayListContainer;

    private FragmentGatewaysBinding(@NonNull ScrollView rootView,
            @NonNull TextView autoSelectLabel, @NonNull LinearLayout gatewayListContainer) {
        this.rootView = rootView;
        this.autoSelectLabel = autoSelectLabel;
        this.gatewayListContainer = gatewayListContainer;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGatewaysBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true. Inflating with attach set to false
     * keeps the return value as the layout root that bind needs.
     */
    @NonNull
    public static FragmentGatewaysBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds.layout.fragment_gateways, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGatewaysBinding bind(@NonNull View rootView) {
        // Looks up each required child view; on the first missing one, reports its resource name.
        int id;
        // If autoSelectLabel is found but gatewayListContainer is not, id still holds
        // ResourceIds.id.gatewayListContainer when the break exits, so that name is reported.
        missingId: {
            id = ResourceIds.id.autoSelectLabel;
            TextView autoSelectLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (autoSelectLabel == null) {
                break missingId;
            }

            id = ResourceIds.id.gatewayListContainer;
            LinearLayout gatewayListContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (gatewayListContainer == null) {
                break missingId;
            }

            // The ScrollView cast on the root happens only after both children are found.
            return new FragmentGatewaysBinding((ScrollView) rootView, autoSelectLabel,
                    gatewayListContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
