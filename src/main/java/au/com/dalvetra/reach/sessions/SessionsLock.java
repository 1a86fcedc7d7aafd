package au.com.dalvetra.reach.sessions;

import D3.v_2;

import E0.j_2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.I;
import androidx.fragment.app.a0_2;
import androidx.lifecycle.f0_2;

import java.util.Objects;
import java.util.concurrent.Executor;

import o.o_2;
import o.s_2;
import o.t_2;
import o.x_2;

import p3.a_2;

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
        B2.h bm = new B2.h(new j_2(ctx, 2));
        // Any nonzero status counts as no usable authenticator.
        return bm.l(BIO_OR_CREDENTIAL) == 0; // BIOMETRIC_SUCCESS
    }


    /**
     * Only a successful prompt updates lastAuthAt and runs onSuccess. With no authenticator,
     * onSuccess runs at once on the calling thread.
     */
    public final void authenticate(I activity, String title, a_2 onSuccess) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(title, "title");
        Objects.requireNonNull(onSuccess, "onSuccess");

        if (!canAuthenticate(activity)) {
            // Can't lock → treat as success (don't brick the feature).
            lastAuthAt = System.currentTimeMillis();

            onSuccess.a();

            return;
        }

        s_2 cb = new s_2() {
            @Override
            public void onAuthenticationSucceeded(t_2 res) {
                // Stamp the time before onSuccess, so anything it triggers already sees the fresh
                // unlock.
                lastAuthAt = System.currentTimeMillis();

                onSuccess.a();
            }
        };

        // The biometric prompt needs an Executor for callback dispatch: the activity's main
        // executor on API 28+, otherwise one over the activity's main-looper Handler.
        Executor exec = Build.VERSION.SDK_INT >= 28 ? C.a_2.a(activity) : new J.c_2(new Handler(
                activity.getMainLooper()), 0);

        if (exec == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        a0_2 fragmentManager = activity.getSupportFragmentManager();
        x_2 promptViewModel = (x_2) new f0_2(activity).a(x_2.class);
        promptViewModel.b = exec;
        promptViewModel.c = cb;

        // Validate the prompt configuration before showing it.
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        if (!Q3.l_2.D(BIO_OR_CREDENTIAL)) {
            throw new IllegalArgumentException(E.f_2.j("Authenticator combination is unsupported on API ",
                    Build.VERSION.SDK_INT, ": BIOMETRIC_WEAK | DEVICE_CREDENTIAL"));
        }
        boolean credentialAllowed = Q3.l_2.z(BIO_OR_CREDENTIAL);
        // No negative-button text is passed, so this throws whenever credentialAllowed is false,
        // and the next check never throws.
        if (TextUtils.isEmpty(null) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(null) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        v_2 promptInfo = new v_2(title, 1);

        // The two logged cases below show no prompt and never call onSuccess.
        if (fragmentManager == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
        } else if (fragmentManager.J()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
        } else {
            // Reuse the existing biometric fragment or add a new one, then launch the prompt.
            o.p_2 biometricFragment = (o.p_2) fragmentManager.A("androidx.biometric.BiometricFragment");
            if (biometricFragment == null) {
                biometricFragment = new o.p_2();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                // This tag must match the lookup above, or each call would add another fragment.
                transaction.e(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
                transaction.d(true);
                fragmentManager.x(true);
                fragmentManager.B();
            }
            I hostActivity = biometricFragment.getActivity();
            if (hostActivity == null) {
                Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            } else {
                x_2 fragmentViewModel = biometricFragment.g;
                fragmentViewModel.d = promptInfo;
                fragmentViewModel.e = null;
                if (biometricFragment.l()) {
                    biometricFragment.g.i = biometricFragment.getString(2131951683);
                } else {
                    biometricFragment.g.i = null;
                }
                if (biometricFragment.l() && new B2.h(new j_2(hostActivity, 2)).l(255) != 0) {
                    biometricFragment.g.l = true;
                    biometricFragment.n();
                } else if (biometricFragment.g.n) {
                    biometricFragment.f.postDelayed(new o_2(biometricFragment), 600L);
                } else {
                    biometricFragment.s();
                }
            }
        }
    }


    /** BIOMETRIC_WEAK | DEVICE_CREDENTIAL. */
    private static final int BIO_OR_CREDENTIAL = (255 | 32768);
}
