/*
 * Turns a data push of type login_approval into a high-priority notification. Tapping it, or its
 * full-screen launch, opens ApprovalActivity with the nonce, product and code_required extras.
 * Messages of any other type, or with no nonce, are dropped without notice. The nonce's hash
 * serves as both the PendingIntent request code and the notification id. A repeat push for the
 * same nonce therefore replaces its earlier notification, while distinct nonces normally get
 * separate ones.
 */
package au.com.dalvetra.id.push;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives login-approval pushes and shows a notification that opens {@link ApprovalActivity}.
 */
public final class TyoPushService extends FirebaseMessagingService {

    public static final String CHANNEL = "tyoid_login_approval";
    public static final Companion Companion = new Companion(null);

    private void ensureChannel() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel is created only when absent, so any later changes a user makes to it are
        // kept. On newer Android it must exist before notify is called.
        if (nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(
                CHANNEL, "Sign-in approvals", NotificationManager.IMPORTANCE_HIGH
            ));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        Map<String, String> data = msg.getData();
        if (!"login_approval".equals(data.get("type"))) return;
        String nonce = data.get("nonce");
        if (nonce == null) return;
        String product = data.get("product");
        // A missing product becomes empty, which selects the shorter notification text below.
        if (product == null) product = "";
        // Only the strings 1 and true turn the code requirement on; any other value, or no value,
        // gives false.
        boolean codeRequired = "1".equals(data.get("code_required"))
            || "true".equals(data.get("code_required"));

        Intent launch = new Intent(this, ApprovalActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("nonce", nonce)
            .putExtra("product", product)
            .putExtra("code_required", codeRequired);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code. FLAG_IMMUTABLE keeps whoever fires it from changing the intent.
        PendingIntent fullScreen = PendingIntent.getActivity(
            this, nonce.hashCode(), launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String body = product.isEmpty()
            ? "tap to approve sign-in"
            : "tap to approve sign-in to " + product;
        ensureChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL);
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_lock);
        builder.setContentTitle("Approve sign-in");
        builder.setContentText(body);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_CALL);
        // auto-cancel
        builder.setAutoCancel(true);
        // full-screen intent, flagged as high priority
        builder.setFullScreenIntent(fullScreen, true);
        builder.setContentIntent(fullScreen);
        Notification n = builder.build();
        getSystemService(NotificationManager.class).notify(nonce.hashCode(), n);
    }

    @Override
    public void onNewToken(String token) {
        // Nothing to do here.
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
