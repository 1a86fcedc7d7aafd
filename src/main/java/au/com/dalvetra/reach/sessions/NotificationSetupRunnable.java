package au.com.dalvetra.reach.sessions;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import com.google.firebase.messaging.q_2;

public final class NotificationSetupRunnable implements Runnable {
    @Override
    public final void run() {
        switch (kind) {
            // Kind 0: context must be a TerminalActivity and payload a String, or the casts throw.
            case 0:
                {
                    TerminalActivity$attachListener$1.handleProtocolError((TerminalActivity) context,
                    enabled,
                    (String) payload);
                }
                break;
            default:
                {
                    v1.i_2 tcs = (v1.i_2) payload;

                    try {
                        // Outside an incoming binder call this is the process's own uid, so direct
                        // local calls pass the check.
                        int uid = Binder.getCallingUid();

                        boolean isCallerSystem = uid == context.getApplicationInfo().uid;

                        if (!isCallerSystem) {
                            Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                            // This early return still completes tcs through the finally block.
                            return;
                        }
                        SharedPreferences prefs = Q3.l_2.t(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The flag is written before the delegate change, so it stays set even if
                        // that change throws.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager nm = (NotificationManager) context.getSystemService(NotificationManager.class);
                        // When disabled, the delegate is cleared only if Google Play services
                        // currently holds it.
                        if (this.enabled == false) {
                            if ("com.google.android.gms".equals(nm.getNotificationDelegate())) {
                                q_2.k(nm);
                            }
                            return;
                        }
                        q_2.d(nm);
                    } finally {
                        // Runs on every path, including the early returns and any exception above.
                        tcs.c(null);
                    }
                }
                break;
        }
    }


    public NotificationSetupRunnable(Context context, boolean enabled, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.enabled = enabled;
        this.payload = payload;
    }


    public final int kind;

    public final Context context;

    public final boolean enabled;

    public final Object payload;
}
