package au.com.dalvetra.reach;

import N.y0_2;

/**
 * b needs a HomeFragment owner and j needs a MainActivity owner. The wrong one throws
 * ClassCastException.
 */
public final class MainCallbackAdapter implements N.t_2, Q1.j_2, c.b_2 {
    public final Object owner;

    public MainCallbackAdapter(Object owner) {
        this.owner = owner;
    }

    @Override
    public void b(Object result) {
        HomeFragment.onVpnPermissionResult((HomeFragment) owner, (c.a_2) result);
    }

    @Override
    public y0_2 j(android.view.View view, y0_2 windowInsets) {
        return MainActivity.applyWindowInsets((MainActivity) owner, view, windowInsets);
    }
}
