/*
 * Binds the log screen layout: a scroll view, the log text, and refresh, clear and share buttons.
 * Callers use inflate, or bind on an existing view; bind finds each required child in turn and
 * either returns a fully populated binding or throws NullPointerException naming the absent view.
 * The root must be a LinearLayout.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import au.com.dalvetra.reach.ResourceIds;

public final class ActivityLogBinding {

    private final LinearLayout rootView;
    public final Button clearButton;
    public final ScrollView logScroll;
    public final TextView logText;
    public final Button refreshButton;
    public final Button shareButton;

    public static ActivityLogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the freshly inflated root is added with addView, so parent must
     * be non-null in that case.
     */
    public static ActivityLogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds.layout.activity_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Only bind constructs this, and only after all five lookups succeeded, so every public field
     * is non-null.
     */
    private ActivityLogBinding(LinearLayout rootView, Button clearButton, ScrollView logScroll, TextView logText,
            Button refreshButton, Button shareButton) {
        this.rootView = rootView;
        this.clearButton = clearButton;
        this.logScroll = logScroll;
        this.logText = logText;
        this.refreshButton = refreshButton;
        this.shareButton = shareButton;
    }

    public static ActivityLogBinding bind(View root) {
        // Each id is written to missingId before its lookup; the first null leaves it pointing at
        // that id, so a layout lacking logText reports logText even though clearButton and
        // logScroll were found.
        int missingId = ResourceIds.id.clearButton;
        Button clearButton = ViewBindings.findChildViewById(root, missingId);
        if (clearButton != null) {
            missingId = ResourceIds.id.logScroll;
            ScrollView logScroll = ViewBindings.findChildViewById(root, missingId);
            if (logScroll != null) {
                missingId = ResourceIds.id.logText;
                TextView logText = ViewBindings.findChildViewById(root, missingId);
                if (logText != null) {
                    missingId = ResourceIds.id.refreshButton;
                    Button refreshButton = ViewBindings.findChildViewById(root, missingId);
                    if (refreshButton != null) {
                        missingId = ResourceIds.id.shareButton;
                        Button shareButton = ViewBindings.findChildViewById(root, missingId);
                        if (shareButton != null) {
                            return new ActivityLogBinding((LinearLayout) root, clearButton, logScroll, logText,
                                    refreshButton, shareButton);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null, since the success path returns from the
        // innermost if.
        String missingName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
