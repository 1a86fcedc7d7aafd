package standin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (a Robolectric shadow of FirebaseMessaging, registered in
 * robolectric.properties): gives this install a token, and {@link #deliverPending} hands the data
 * messages that the ID stub queued for that token to the app's messaging service, as the platform
 * does. Nothing reaches Google's servers.
 */
@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
public class FcmStandIn {
    public static final String TOKEN = "fcm-" + UUID.randomUUID();
    private static FirebaseMessaging instance;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() throws ReflectiveOperationException {
        if (instance == null) {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            instance = (FirebaseMessaging) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, FirebaseMessaging.class);
            // No constructor ran, so the instance is tied to this shadow as Robolectric's own
            // constructor hook would.
            java.lang.reflect.Method init = FirebaseMessaging.class.getDeclaredMethod("$$robo$init");
            init.setAccessible(true);
            init.invoke(instance);
        }
        return instance;
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    /** Delivers the queued data messages to the service that handles MESSAGING_EVENT; returns how many. */
    public static int deliverPending(Context context) throws Exception {
        String body;
        try (java.io.InputStream in = new URL(System.getProperty("reach.server") + "_fcm/messages?token=" + TOKEN).openStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONArray messages = new JSONArray(body);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo handler = context.getPackageManager().queryIntentServices(event, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(handler.serviceInfo.name);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(type).create().get();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            Map<String, String> data = new HashMap<>();
            for (Iterator<String> keys = m.keys(); keys.hasNext(); ) {
                String k = keys.next();
                data.put(k, m.getString(k));
            }
            service.onMessageReceived(new RemoteMessage.Builder(TOKEN + "@fcm.stand-in").setData(data).build());
        }
        return messages.length();
    }
}
