/*
 * Binds the login layout, whose root is a ScrollView, to typed fields for the email and password
 * inputs, the sign-in and Google buttons, a progress bar, an error text, the logo text and the
 * forgot and create links. Inflation always goes through bind, which searches for the nine
 * required views in a fixed order and constructs the binding only when all of them are found; the
 * first absent one is reported in a thrown NullPointerException.
 */
package au.com.dalvetra.reach.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import au.com.dalvetra.reach.ResourceIds;

public final class ActivityLoginBinding {

    /**
     * Typed as ScrollView because bind casts the root to it; this differs from the LinearLayout
     * and FrameLayout roots of the other bindings.
     */
    private final ScrollView rootView;
    public final TextView createLink;
    public final EditText emailInput;
    public final TextView errorText;
    public final TextView forgotLink;
    public final AppCompatButton googleButton;
    public final TextView logo;
    public final EditText passwordInput;
    public final AppCompatButton signInButton;
    public final ProgressBar signInProgress;

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Inflating without a parent leaves the root without parent layout params; the caller
        // attaches getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false so that inflate returns the layout root for
        // bind; when attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(ResourceIds.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Private and reached only from bind after all nine lookups succeeded, so none of these fields
     * is null.
     */
    private ActivityLoginBinding(ScrollView rootView, TextView createLink, EditText emailInput, TextView errorText,
            TextView forgotLink, AppCompatButton googleButton, TextView logo, EditText passwordInput,
            AppCompatButton signInButton, ProgressBar signInProgress) {
        this.rootView = rootView;
        this.createLink = createLink;
        this.emailInput = emailInput;
        this.errorText = errorText;
        this.forgotLink = forgotLink;
        this.googleButton = googleButton;
        this.logo = logo;
        this.passwordInput = passwordInput;
        this.signInButton = signInButton;
        this.signInProgress = signInProgress;
    }

    public static ActivityLoginBinding bind(View root) {
        // missingId tracks the id being searched, in the order createLink, emailInput, errorText,
        // forgotLink, googleButton, logo, passwordInput, signInButton, signInProgress; if only
        // signInProgress is absent, eight lookups succeed and the message names signInProgress.
        int missingId = ResourceIds.id.createLink;
        TextView createLink = ViewBindings.findChildViewById(root, missingId);
        if (createLink != null) {
            missingId = ResourceIds.id.emailInput;
            EditText emailInput = ViewBindings.findChildViewById(root, missingId);
            if (emailInput != null) {
                missingId = ResourceIds.id.errorText;
                TextView errorText = ViewBindings.findChildViewById(root, missingId);
                if (errorText != null) {
                    missingId = ResourceIds.id.forgotLink;
                    TextView forgotLink = ViewBindings.findChildViewById(root, missingId);
                    if (forgotLink != null) {
                        missingId = ResourceIds.id.googleButton;
                        AppCompatButton googleButton = ViewBindings.findChildViewById(root, missingId);
                        if (googleButton != null) {
                            missingId = ResourceIds.id.logo;
                            TextView logo = ViewBindings.findChildViewById(root, missingId);
                            if (logo != null) {
                                missingId = ResourceIds.id.passwordInput;
                                EditText passwordInput = ViewBindings.findChildViewById(root, missingId);
                                if (passwordInput != null) {
                                    missingId = ResourceIds.id.signInButton;
                                    AppCompatButton signInButton = ViewBindings.findChildViewById(root, missingId);
                                    if (signInButton != null) {
                                        missingId = ResourceIds.id.signInProgress;
                                        ProgressBar signInProgress = ViewBindings.findChildViewById(root, missingId);
                                        if (signInProgress != null) {
                                            // If the layout root is another type, this cast fails
                                            // with ClassCastException rather than the missing-view
                                            // error.
                                            return new ActivityLoginBinding((ScrollView) root, createLink, emailInput,
                                                    errorText, forgotLink, googleButton, logo, passwordInput,
                                                    signInButton, signInProgress);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reachable only after a null lookup; getResourceName turns the integer id into a readable
        // name for the message.
        String missingName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
