/*
 * Answers Credential Manager with an ID token fetched from the host for whichever account is set.
 * Unlike Google's own provider, it refuses every create request and treats a clear request as done
 * without clearing anything.
 */
package standin;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnknownException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google's account service behind Credential Manager: a credential provider that
 * hands the app an ID token for {@link #account} (the account the user picks), issued by the ID
 * stub's /_google/id-token so that google/native accepts it. With no account picked, the prompt
 * counts as dismissed. Plugged in where androidx.credentials looks for a provider once the
 * platform's credential service is absent.
 */
public final class GoogleAccountStandIn implements CredentialProvider {
    public static volatile String account;

    public GoogleAccountStandIn(Context context) {}

    /** Takes the platform's credential service away and, when asked, offers this provider. */
    public static void plugIn(Context context, boolean withProvider) {
        ShadowServiceManager.setServiceAvailability("credential", false);
        if (!withProvider) return;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleAccountStandIn.class.getName() + "Service";
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleAccountStandIn.class.getName());
        pm.addOrUpdateService(service);
    }

    @Override public boolean isAvailableOnDevice() { return true; }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The request and the cancellation signal are ignored, so any request gets a token for
        // this account and options such as a nonce or server client ID are not passed on as
        // Google's provider would pass them.
        String email = account;
        if (email == null) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("no account picked")));
            return;
        }
        new Thread(() -> {
            try {
                String token = idTokenFor(email);
                Bundle data = new GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).build().getData();
                GetCredentialResponse response = new GetCredentialResponse(
                        new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data));
                executor.execute(() -> callback.onResult(response));
            } catch (Exception e) {
                executor.execute(() -> callback.onError(new GetCredentialUnknownException(e.getMessage())));
            }
        }).start();
    }

    /** Asks the account service stand-in for an ID token. */
    public static String idTokenFor(String email) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("reach.server") + "_google/id-token").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) throw new IllegalStateException("no Google account " + email);
        try (InputStream in = conn.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return body.replaceAll("(?s).*\"idToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        }
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnknownException("not offered")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
