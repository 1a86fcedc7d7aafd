/*
 * Constants for the VPN service's notification channel, its notification id and its log tag.
 */
package au.com.dalvetra.reach;

public final class TYOVpnServiceKt {

    static final String NOTIF_CHANNEL = "tyoreach_vpn";
    static final int NOTIF_ID = 1;

    static final String TAG = "TYOVpnService";
}
