/*
 * Binds the activity-log layout: a clear button held as a TextView, an empty-state text and a
 * RecyclerView, all under a LinearLayout root. The inflate overloads pass the inflated root to
 * bind, which finds the three children in order and throws, naming the first missing one.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import au.com.dalvetra.reach.ResourceIds;

public final class FragmentActivityBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as TextView rather than Button, so the layout may declare any TextView subclass for
     * it.
     */
    @NonNull
    public final TextView clearLogButton;

    @NonNull
    public final TextView emptyLogText;

    @NonNull
    public final RecyclerView logRecycler;

    private FragmentActivityBinding(@NonNull LinearLayout rootView,
            @NonNull TextView clearLogButton, @NonNull TextView emptyLogText,
            @NonNull RecyclerView logRecycler) {
        this.rootView = rootView;
        this.clearLogButton = clearLogButton;
        this.emptyLogText = emptyLogText;
        this.logRecycler = logRecycler;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null because addView is called on it. The
     * inflater itself never attaches, so the returned root is the layout's own.
     */
    @NonNull
    public static FragmentActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds.layout.fragment_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentActivityBinding bind(@NonNull View rootView) {
        // Looks up each required child view; on the first missing one, reports its resource name.
        int id;
        // id tracks the current lookup. If only logRecycler is missing, id ends as
        // ResourceIds.id.logRecycler and the message names it.
        missingId: {
            id = ResourceIds.id.clearLogButton;
            TextView clearLogButton = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (clearLogButton == null) {
                break missingId;
            }

            id = ResourceIds.id.emptyLogText;
            TextView emptyLogText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (emptyLogText == null) {
                break missingId;
            }

            id = ResourceIds.id.logRecycler;
            RecyclerView logRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (logRecycler == null) {
                break missingId;
            }

            // The root cast requires a LinearLayout; any other root type throws ClassCastException
            // here.
            return new FragmentActivityBinding((LinearLayout) rootView, clearLogButton,
                    emptyLogText, logRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
