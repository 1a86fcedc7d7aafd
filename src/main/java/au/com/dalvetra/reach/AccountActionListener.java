/*
 * One click listener serving two account actions. The constructor picks the action: the Plan
 * constructor opens that plan's upgrade, and the Context constructor signs out.
 */
package au.com.dalvetra.reach;

import android.content.Context;
import android.view.View;

public final class AccountActionListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final AccountFragment fragment;

    public AccountActionListener(Context ctx, AccountFragment fragment) {
        this.kind = 1;
        this.target = ctx;
        this.fragment = fragment;
    }

    public AccountActionListener(AccountFragment fragment, Plan next) {
        this.kind = 0;
        this.fragment = fragment;
        this.target = next;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 is treated as sign-out, so target must then hold a Context or the
        // cast fails.
        switch (kind) {
            case 0:
                fragment.openPlanUpgrade((Plan) target);
                return;
            default:
                fragment.signOut((Context) target);
        }
    }
}
