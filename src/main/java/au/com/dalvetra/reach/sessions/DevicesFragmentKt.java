package au.com.dalvetra.reach.sessions;

import android.view.View;

/**
 * Top-level helpers for the devices screen. {@link #dp} converts a dp value to pixels using the
 * view's display density.
 */
public final class DevicesFragmentKt {

    /**
     * Truncates toward zero, so 10 dp at density 2.75 gives 27 pixels, not 28.
     */
    static final int dp(View view, int value) {
        return (int) (value * view.getResources().getDisplayMetrics().density);
    }
}
