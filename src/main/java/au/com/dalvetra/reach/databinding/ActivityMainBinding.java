/*
 * Binds the main screen layout, with a FrameLayout root, to typed fields for the auth overlay, the
 * auth progress indicator, the bottom navigation, the fragment container and the main content.
 * bind checks the five children in order and returns a binding only when all of them exist;
 * otherwise it throws NullPointerException with the missing view's resource name.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import au.com.dalvetra.reach.ResourceIds;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityMainBinding {

    private final FrameLayout rootView;
    public final LinearLayout authOverlay;
    public final LinearProgressIndicator authSnake;
    public final BottomNavigationView bottomNav;
    public final FrameLayout fragmentContainer;
    public final LinearLayout mainContent;

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only provides layout params during inflation; the view is attached by addView only
     * when attachToParent is true, and then parent must be non-null.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Only bind calls this, after every lookup succeeded, so all fields are non-null.
     */
    private ActivityMainBinding(FrameLayout rootView, LinearLayout authOverlay, LinearProgressIndicator authSnake,
            BottomNavigationView bottomNav, FrameLayout fragmentContainer, LinearLayout mainContent) {
        this.rootView = rootView;
        this.authOverlay = authOverlay;
        this.authSnake = authSnake;
        this.bottomNav = bottomNav;
        this.fragmentContainer = fragmentContainer;
        this.mainContent = mainContent;
    }

    public static ActivityMainBinding bind(View root) {
        // The id about to be searched is kept in missingId, so on the first null it names that
        // view; for example, a layout without bottomNav fails with bottomNav's name, and
        // fragmentContainer and mainContent are never looked up.
        int missingId = ResourceIds.id.authOverlay;
        LinearLayout authOverlay = ViewBindings.findChildViewById(root, missingId);
        if (authOverlay != null) {
            missingId = ResourceIds.id.authSnake;
            LinearProgressIndicator authSnake = ViewBindings.findChildViewById(root, missingId);
            if (authSnake != null) {
                missingId = ResourceIds.id.bottomNav;
                BottomNavigationView bottomNav = ViewBindings.findChildViewById(root, missingId);
                if (bottomNav != null) {
                    missingId = ResourceIds.id.fragmentContainer;
                    FrameLayout fragmentContainer = ViewBindings.findChildViewById(root, missingId);
                    if (fragmentContainer != null) {
                        missingId = ResourceIds.id.mainContent;
                        LinearLayout mainContent = ViewBindings.findChildViewById(root, missingId);
                        if (mainContent != null) {
                            // The root must itself be a FrameLayout; otherwise this cast throws
                            // ClassCastException.
                            return new ActivityMainBinding((FrameLayout) root, authOverlay, authSnake, bottomNav,
                                    fragmentContainer, mainContent);
                        }
                    }
                }
            }
        }
        String missingName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
