/*
 * Stateless click handler; every click calls ActivityFragment.clearLog.
 */
package au.com.dalvetra.reach;

import android.view.View;

public final class ActivityFragmentClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        ActivityFragment.clearLog();
    }
}
