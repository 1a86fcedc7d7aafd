package au.com.dalvetra.reach.sessions;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * Optional app lock for the embedded Sessions feature, backed by a biometric or
 * device-credential prompt.
 *
 * <p>The timeout is chosen from Off / Immediately / 1 min / 5 min / 15 min / 1 hour
 * (default 5 min) and stored in SharedPreferences.
 */
public final class SessionsLock {

    private SessionsLock() {
    }

    public static final SessionsLock INSTANCE = new SessionsLock();


    /**
     * The getter and setter share this preference file name; renaming it drops every stored
     * timeout back to the default.
     */
    private static final String PREFS = "sessions_lock";

    /** Timeout value that turns the idle lock off. */
    public static final int OFF = -1;
    /** Selectable timeouts in minutes. */
    private static final int[] CHOICES = new int[]{0, 1, 5, 15, 60, OFF};

    /**
     * Returns the backing array itself, so a caller that writes into it changes the choices for
     * every other caller.
     */
    public final int[] getCHOICES() {
        return CHOICES;
    }


    /** Default timeout in minutes. */
    private static final int DEFAULT_MINUTES = 5;


    /** Epoch ms of the most recent successful unlock. */
    static volatile long lastAuthAt = 0L;


    /** Configured timeout in minutes. */
    public final int timeoutMinutes(Context ctx) {
        Objects.requireNonNull(ctx, "ctx");

        // Returns DEFAULT_MINUTES (5) when nothing is stored; the value is not checked against
        // CHOICES.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("timeout_min", DEFAULT_MINUTES);
    }


    public final void setTimeoutMinutes(Context ctx, int minutes) {
        Objects.requireNonNull(ctx, "ctx");

        // Any int is stored as given; apply() writes to disk in the background, but the next read
        // already sees the new value.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("timeout_min", minutes)
                .apply();
    }

    public final String label(int minutes) {
        // Values outside the named cases fall to the default branch, so 15 gives "15 min" and 120
        // gives "120 min".
        return switch (minutes) {
            case OFF -> "Off";
            case 0 -> "Immediately";
            case 60 -> "1 hour";
            default -> minutes + " min";
        };
    }


    /** Should the next entry into Sessions require a fresh auth? (Interval-based gate.) */
    public final boolean isLocked(Context ctx) {
        Objects.requireNonNull(ctx, "ctx");

        int m = timeoutMinutes(ctx);
        if (m == OFF) {
            return false;
        }
        if (!canAuthenticate(ctx)) {
            return false; // no usable authenticator on this device → can't lock; don't block
        }

        // The long cast keeps large stored minute values from overflowing int; m = 5 needs 300,000
        // ms since the last unlock. While lastAuthAt is still 0 after process start, the elapsed
        // time is the whole epoch, so the first check locks.
        return (System.currentTimeMillis() - lastAuthAt) >= (long) m * 60_000L;
    }


    /**
     * Whether a control action needs a fresh auth: true when an authenticator is available and
     * the last successful unlock is older than the grace period.
     */
    public final boolean needsAuthForControl(Context ctx) {
        Objects.requireNonNull(ctx, "ctx");

        if (!canAuthenticate(ctx)) {
            return false;
        }

        // Uses the fixed 300,000 ms grace, not the configured timeout, so this can return true
        // even when the timeout is Off.
        return (System.currentTimeMillis() - lastAuthAt) >= (long) GUI_RECENT_AUTH_GRACE_MS;
    }


    /** Grace period after a successful unlock during which control actions reuse it. */
    static final int GUI_RECENT_AUTH_GRACE_MS = 5 * 60_000;

    private boolean canAuthenticate(Context ctx) {
        BiometricManager bm = BiometricManager.from(ctx);
        // Any nonzero status counts as no usable authenticator.
        return bm.canAuthenticate(BIO_OR_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS;
    }


    /**
     * Only a successful prompt updates lastAuthAt and runs onSuccess. With no authenticator,
     * onSuccess runs at once on the calling thread.
     */
    public final void authenticate(FragmentActivity activity, String title, Function0<?> onSuccess) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(onSuccess, "onSuccess");

        if (!canAuthenticate(activity)) {
            // Can't lock → treat as success (don't brick the feature).
            lastAuthAt = System.currentTimeMillis();

            onSuccess.invoke();

            return;
        }

        BiometricPrompt.AuthenticationCallback cb = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult res) {
                // Stamp the time before onSuccess, so anything it triggers already sees the fresh
                // unlock.
                lastAuthAt = System.currentTimeMillis();

                onSuccess.invoke();
            }
        };

        // The biometric prompt needs an Executor for callback dispatch: the activity's main
        // executor on API 28+, otherwise one over the activity's main-looper Handler.
        Executor exec = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? ContextCompat.getMainExecutor(activity) : new Handler(
                activity.getMainLooper())::post;

        if (exec == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        // The prompt validates its configuration (a non-empty title, a supported authenticator
        // combination, no negative text with device credential) when it is built.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setAllowedAuthenticators(BIO_OR_CREDENTIAL)
                .build();

        // The biometric fragment is reused or added, then the prompt is launched.
        new BiometricPrompt(activity, exec, cb).authenticate(promptInfo);
    }


    /** BIOMETRIC_WEAK | DEVICE_CREDENTIAL. */
    private static final int BIO_OR_CREDENTIAL =
            BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
}
