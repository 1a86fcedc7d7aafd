/*
 * Binds the rules layout, whose FrameLayout root is also the only container exposed, so
 * rulesContainer and getRoot return the same view. The inflate overloads pass the inflated root to
 * bind, which does no child lookup.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.dalvetra.reach.ResourceIds;

public final class ActivityRulesBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout rulesContainer;

    private ActivityRulesBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout rulesContainer) {
        this.rootView = rootView;
        this.rulesContainer = rulesContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRulesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRulesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater returning the layout root, which bind then casts to
        // FrameLayout.
        View root = inflater.inflate(ResourceIds.layout.activity_rules, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRulesBinding bind(@NonNull View rootView) {
        // The explicit null check throws a NullPointerException named rootView before any cast. A
        // non-null root that is not a FrameLayout fails the cast with ClassCastException instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root layout itself is the rules container.
        FrameLayout rulesContainer = (FrameLayout) rootView;

        return new ActivityRulesBinding((FrameLayout) rootView, rulesContainer);
    }
}
