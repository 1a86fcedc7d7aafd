/*
 * Routes a click to AccountFragment by the kind given at construction: kind 0 opens the upgrade
 * page, and every other kind opens the dashboard.
 */
package au.com.dalvetra.reach;

import android.view.View;

public final class AccountSectionClickListener implements View.OnClickListener {

    public final int kind;
    public final AccountFragment fragment;

    public AccountSectionClickListener(AccountFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.openUpgradePage();
                return;
            default:
                fragment.openDashboard();
        }
    }
}
