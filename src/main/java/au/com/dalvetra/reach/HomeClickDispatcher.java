/*
 * Lets one click listener class serve the home screen's views: each instance holds a HomeFragment
 * and a mode number, and onClick calls the fragment method for that mode.
 */
package au.com.dalvetra.reach;

/** Routes a click on the home screen to the handler chosen by {@code mode}. */
public final class HomeClickDispatcher implements android.view.View.OnClickListener {
    public final int mode;
    public final HomeFragment fragment;

    public HomeClickDispatcher(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Modes 5 and 7 both call onPowerTapped, so two views share the power action; a negative
        // mode or any mode above 9 falls through to showConnModeDialog.
        if (mode == 0) {
            fragment.showChinaModeDialog();
        } else if (mode == 1) {
            fragment.openAppRouting();
        } else if (mode == 2) {
            fragment.openRules();
        } else if (mode == 3) {
            fragment.openDevicesTab();
        } else if (mode == 4) {
            fragment.openActivityTab();
        } else if (mode == 5) {
            fragment.onPowerTapped();
        } else if (mode == 6) {
            fragment.openIpCheck();
        } else if (mode == 7) {
            fragment.onPowerTapped();
        } else if (mode == 8) {
            fragment.openGatewayPicker();
        } else if (mode == 9) {
            fragment.showModeDialog();
        } else {
            fragment.showConnModeDialog();
        }
    }
}
