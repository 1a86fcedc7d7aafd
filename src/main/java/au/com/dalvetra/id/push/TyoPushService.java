package au.com.dalvetra.id.push;

import B.q_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.s_2;

import q.e_2;
import q.i_2;

/**
 * Receives login-approval pushes and shows a notification that opens {@link ApprovalActivity}.
 */
public final class TyoPushService extends FirebaseMessagingService {

    public static final String CHANNEL = "tyoid_login_approval";
    public static final Companion Companion = new Companion(null);

    /**
     * Importance is fixed when the channel is first created. Changing it here later does not
     * affect a channel that already exists.
     */
    private void ensureChannel() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(
                CHANNEL, "Sign-in approvals", NotificationManager.IMPORTANCE_HIGH
            ));
        }
    }

    @Override
    public void onMessageReceived(s_2 msg) {
        // Build the data map from the raw bundle once, skipping the messaging library's own keys
        if (msg.d == null) {
            e_2 parsed = new e_2(0);
            BaseBundle bundle = msg.c;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Values that are not strings are left out of the map.
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        parsed.put(key, stringValue);
                    }
                }
            }
            msg.d = parsed;
        }
        i_2 data = msg.d;
        // Pushes of any other type, or with no nonce, are ignored silently.
        if (!"login_approval".equals(data.get("type"))) return;
        String nonce = (String) data.get("nonce");
        if (nonce == null) return;
        String product = (String) data.get("product");
        if (product == null) product = "";
        // Only "1" or "true" means a code is required. Any other value, or a missing one, means no
        // code.
        boolean codeRequired = "1".equals(data.get("code_required"))
            || "true".equals(data.get("code_required"));

        Intent launch = new Intent(this, ApprovalActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("nonce", nonce)
            .putExtra("product", product)
            .putExtra("code_required", codeRequired);
        // The nonce hash is the request code, so each login gets its own PendingIntent. A repeated
        // nonce refreshes the extras through FLAG_UPDATE_CURRENT. Two different nonces with equal
        // hashes would share one PendingIntent.
        PendingIntent fullScreen = PendingIntent.getActivity(
            this, nonce.hashCode(), launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // An empty product falls back to the generic text.
        String body = product.isEmpty()
            ? "tap to approve sign-in"
            : "tap to approve sign-in to " + product;
        ensureChannel();
        q_2 builder = new q_2(this, CHANNEL);
        builder.u.icon = android.R.drawable.ic_lock_idle_lock;
        builder.e = q_2.b("Approve sign-in");
        builder.f = q_2.b(body);
        builder.k = 1;
        builder.o = "call";
        // auto-cancel
        builder.c(16, true);
        // full-screen intent, flagged as high priority
        builder.h = fullScreen;
        builder.c(128, true);
        builder.g_2 = fullScreen;
        Notification n = builder.a();
        // This uses the same nonce hash as the PendingIntent, so a repeat push for a nonce
        // replaces its notification instead of stacking a second one.
        getSystemService(NotificationManager.class).notify(nonce.hashCode(), n);
    }

    /**
     * Token changes are not registered anywhere from here.
     */
    @Override
    public void onNewToken(String token) {
        // Nothing to do here.
    }

    public static final class Companion {
        public Companion(q3.e_2 marker) {
            this();
        }

        private Companion() {}
    }
}
