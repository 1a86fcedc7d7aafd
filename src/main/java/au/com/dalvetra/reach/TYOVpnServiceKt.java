package au.com.dalvetra.reach;

/**
 * Constants for the VPN service: notification channel id, notification id and log tag.
 */
public final class TYOVpnServiceKt {

    private static final String NOTIF_CHANNEL = "tyoreach_vpn";
    private static final int NOTIF_ID = 1;

    private static final String TAG = "TYOVpnService";
}
