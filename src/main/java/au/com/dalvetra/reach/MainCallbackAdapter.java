/*
 * Adapts two AndroidX callbacks onto app methods: an activity result goes to
 * HomeFragment.onVpnPermissionResult, and window insets go to MainActivity.applyWindowInsets,
 * whose return value is passed back as the listener's result.
 */
package au.com.dalvetra.reach;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * onActivityResult needs a HomeFragment owner and onApplyWindowInsets a MainActivity owner. The
 * wrong one throws ClassCastException.
 */
public final class MainCallbackAdapter implements OnApplyWindowInsetsListener, ActivityResultCallback<ActivityResult> {
    /**
     * Typed as Object so that one class can wrap either owner; the cast happens on each call, not
     * at construction.
     */
    public final Object owner;

    public MainCallbackAdapter(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        ((HomeFragment) owner).onVpnPermissionResult(result);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(android.view.View view, WindowInsetsCompat windowInsets) {
        return ((MainActivity) owner).applyWindowInsets(view, windowInsets);
    }
}
