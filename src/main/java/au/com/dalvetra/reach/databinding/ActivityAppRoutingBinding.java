/*
 * Turns the app-routing layout into one object with typed references to its app list, loading bar,
 * search box and the mode radio group with its three buttons. Both inflate overloads end in bind,
 * which looks the views up one by one and builds the object only when every lookup succeeds;
 * otherwise it throws, naming the first id not found. bind also works on a view inflated
 * elsewhere, as long as its root is a LinearLayout.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBindings;

import au.com.dalvetra.reach.ResourceIds;

public final class ActivityAppRoutingBinding {

    private final LinearLayout rootView;
    public final ListView appList;
    public final ProgressBar loading;
    public final RadioButton modeAllow;
    public final RadioButton modeExclude;
    public final RadioGroup modeGroup;
    public final RadioButton modeOff;
    public final EditText searchBox;

    /**
     * With no parent, the inflated root gets no layout params from a parent, so the caller must
     * add getRoot() to a container itself.
     */
    public static ActivityAppRoutingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityAppRoutingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and adding the view afterwards makes inflate return
        // the layout root rather than the parent, which bind needs; parent must not be null when
        // attachToParent is true.
        View root = inflater.inflate(ResourceIds.layout.activity_app_routing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Private and called only from bind after every lookup returned non-null, so no field of a
     * built binding is null.
     */
    private ActivityAppRoutingBinding(LinearLayout rootView, ListView appList, ProgressBar loading,
            RadioButton modeAllow, RadioButton modeExclude, RadioGroup modeGroup, RadioButton modeOff,
            EditText searchBox) {
        this.rootView = rootView;
        this.appList = appList;
        this.loading = loading;
        this.modeAllow = modeAllow;
        this.modeExclude = modeExclude;
        this.modeGroup = modeGroup;
        this.modeOff = modeOff;
        this.searchBox = searchBox;
    }

    public static ActivityAppRoutingBinding bind(View root) {
        // missingId is set to each id just before its lookup, so when a lookup returns null and
        // control falls out of the nesting, it still holds that id; for example, with appList and
        // loading present but modeAllow absent, the message names modeAllow.
        int missingId = ResourceIds.id.appList;
        ListView appList = ViewBindings.findChildViewById(root, missingId);
        if (appList != null) {
            missingId = ResourceIds.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(root, missingId);
            if (loading != null) {
                missingId = ResourceIds.id.modeAllow;
                RadioButton modeAllow = ViewBindings.findChildViewById(root, missingId);
                if (modeAllow != null) {
                    missingId = ResourceIds.id.modeExclude;
                    RadioButton modeExclude = ViewBindings.findChildViewById(root, missingId);
                    if (modeExclude != null) {
                        missingId = ResourceIds.id.modeGroup;
                        RadioGroup modeGroup = ViewBindings.findChildViewById(root, missingId);
                        if (modeGroup != null) {
                            missingId = ResourceIds.id.modeOff;
                            RadioButton modeOff = ViewBindings.findChildViewById(root, missingId);
                            if (modeOff != null) {
                                missingId = ResourceIds.id.searchBox;
                                EditText searchBox = ViewBindings.findChildViewById(root, missingId);
                                if (searchBox != null) {
                                    // A root of any other type fails this cast with
                                    // ClassCastException instead of the missing-view error.
                                    return new ActivityAppRoutingBinding((LinearLayout) root, appList, loading, modeAllow,
                                            modeExclude, modeGroup, modeOff, searchBox);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the id's full package:type/entry name for the message.
        String missingName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
