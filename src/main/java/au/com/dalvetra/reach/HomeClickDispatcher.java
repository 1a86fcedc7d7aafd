package au.com.dalvetra.reach;

/** Routes a click on the home screen to the handler chosen by {@code mode}. */
public final class HomeClickDispatcher implements android.view.View.OnClickListener {
    public final int mode;
    public final HomeFragment fragment;

    /**
     * Takes the fragment first and the mode second, the reverse of DialogClickDispatcher's order.
     */
    public HomeClickDispatcher(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Modes 0 to 9 each pick their own handler. Mode 10 and every other value, negatives
        // included, open the connection-mode dialog.
        if (mode == 0) {
            HomeFragment.openChinaModeDialog(fragment, view);
        } else if (mode == 1) {
            HomeFragment.openAppRouting(fragment, view);
        } else if (mode == 2) {
            HomeFragment.openRules(fragment, view);
        } else if (mode == 3) {
            HomeFragment.openDevicesTab(fragment, view);
        } else if (mode == 4) {
            HomeFragment.openActivityTab(fragment, view);
        } else if (mode == 5) {
            HomeFragment.onPowerClick(fragment, view);
        } else if (mode == 6) {
            HomeFragment.openIpCheck(fragment, view);
        } else if (mode == 7) {
            HomeFragment.onConnectClick(fragment, view);
        } else if (mode == 8) {
            HomeFragment.openGatewayPicker(fragment, view);
        } else if (mode == 9) {
            HomeFragment.openRoutingModeDialog(fragment, view);
        } else {
            HomeFragment.openConnModeDialog(fragment, view);
        }
    }
}
