/*
 * Runs one of two deferred jobs chosen by kind. Kind 0 passes a protocol error message to
 * TerminalActivity. Any other kind configures the notification delegate: it checks the caller uid,
 * records in shared preferences that proxy notifications were initialised, then either sets the
 * Play services package as delegate or, when enabled is false, clears it. The task source in
 * payload is completed on every exit from that job.
 */
package au.com.dalvetra.reach.sessions;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;


public final class NotificationSetupRunnable implements Runnable {
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    ((TerminalActivity) context).handleProtocolError((String) payload);
                }
                break;
            default:
                {
                    com.google.android.gms.tasks.TaskCompletionSource<Void> tcs = (com.google.android.gms.tasks.TaskCompletionSource<Void>) payload;

                    try {
                        int uid = Binder.getCallingUid();

                        // Compares the calling uid with this app's own uid. A different uid logs
                        // an error and skips setup, and the finally block still completes the
                        // task.
                        boolean isCallerSystem = uid == context.getApplicationInfo().uid;

                        if (!isCallerSystem) {
                            Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                            return;
                        }
                        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager nm = context.getSystemService(NotificationManager.class);
                        // When disabling, the delegate is cleared only if Play services holds it,
                        // and any other delegate is left in place.
                        if (this.enabled == false) {
                            if ("com.google.android.gms".equals(nm.getNotificationDelegate())) {
                                nm.setNotificationDelegate(null);
                            }
                            return;
                        }
                        nm.setNotificationDelegate("com.google.android.gms");
                    } finally {
                        // Completing with null in finally lets waiters continue whether setup ran,
                        // returned early or threw.
                        tcs.setResult(null);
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
