/*
 * Binds the rules screen layout, R.layout.fragment_rules, to typed references for ten child views
 * under a ScrollView root. inflate creates the tree and passes it to bind. bind resolves each
 * child by id in a fixed order and either builds the binding or throws, naming the first id it
 * could not find. The fields are final, so the same widget objects stay attached to a binding for
 * its lifetime.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import au.com.dalvetra.reach.R;

public final class FragmentRulesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout appRoutingRow;

  @NonNull
  public final TextView appRoutingValue;

  /**
   * Both Switch fields are cast in bind, so each of these ids must belong to a Switch or a
   * subclass of it in the layout.
   */
  @NonNull
  public final Switch chinaDirectSwitch;

  @NonNull
  public final LinearLayout directFallbackRow;

  @NonNull
  public final Switch directFallbackSwitch;

  @NonNull
  public final LinearLayout domainRulesRow;

  @NonNull
  public final TextView domainRulesValue;

  /**
   * bind looks up the three chips in the order Direct, Global, Rules. If a layout lacks both
   * Global and Rules, the exception names only modeChipGlobal.
   */
  @NonNull
  public final TextView modeChipDirect;

  @NonNull
  public final TextView modeChipGlobal;

  @NonNull
  public final TextView modeChipRules;

  /**
   * Private, so instances come only from bind. The argument order must match bind's final call,
   * and same-typed neighbours such as the three chip TextViews can be swapped without a compile
   * error.
   */
  private FragmentRulesBinding(@NonNull ScrollView rootView, @NonNull LinearLayout appRoutingRow,
      @NonNull TextView appRoutingValue, @NonNull Switch chinaDirectSwitch,
      @NonNull LinearLayout directFallbackRow, @NonNull Switch directFallbackSwitch,
      @NonNull LinearLayout domainRulesRow, @NonNull TextView domainRulesValue,
      @NonNull TextView modeChipDirect, @NonNull TextView modeChipGlobal,
      @NonNull TextView modeChipRules) {
    this.rootView = rootView;
    this.appRoutingRow = appRoutingRow;
    this.appRoutingValue = appRoutingValue;
    this.chinaDirectSwitch = chinaDirectSwitch;
    this.directFallbackRow = directFallbackRow;
    this.directFallbackSwitch = directFallbackSwitch;
    this.domainRulesRow = domainRulesRow;
    this.domainRulesValue = domainRulesValue;
    this.modeChipDirect = modeChipDirect;
    this.modeChipGlobal = modeChipGlobal;
    this.modeChipRules = modeChipRules;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRulesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and false, the row is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params to the inflater, while attaching stays manual so that bind
    // receives the layout root itself.
    View root = inflater.inflate(R.layout.fragment_rules, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView. Any other root class fails the cast in the final constructor
   * call, and only after all ten lookups have succeeded.
   */
  @NonNull
  public static FragmentRulesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The block returns at its end, so control reaches the lines after it only through a break on
    // a null lookup. The id of that lookup is then left in id.
    missingId: {
      id = R.id.appRoutingRow;
      LinearLayout appRoutingRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (appRoutingRow == null) {
        break missingId;
      }

      id = R.id.appRoutingValue;
      TextView appRoutingValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appRoutingValue == null) {
        break missingId;
      }

      id = R.id.chinaDirectSwitch;
      Switch chinaDirectSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (chinaDirectSwitch == null) {
        break missingId;
      }

      id = R.id.directFallbackRow;
      LinearLayout directFallbackRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (directFallbackRow == null) {
        break missingId;
      }

      id = R.id.directFallbackSwitch;
      Switch directFallbackSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (directFallbackSwitch == null) {
        break missingId;
      }

      id = R.id.domainRulesRow;
      LinearLayout domainRulesRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (domainRulesRow == null) {
        break missingId;
      }

      id = R.id.domainRulesValue;
      TextView domainRulesValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (domainRulesValue == null) {
        break missingId;
      }

      id = R.id.modeChipDirect;
      TextView modeChipDirect = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeChipDirect == null) {
        break missingId;
      }

      id = R.id.modeChipGlobal;
      TextView modeChipGlobal = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeChipGlobal == null) {
        break missingId;
      }

      id = R.id.modeChipRules;
      TextView modeChipRules = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeChipRules == null) {
        break missingId;
      }

      // This is reached only when all ten lookups returned non-null, which is what keeps every
      // NonNull field filled.
      return new FragmentRulesBinding((ScrollView) rootView, appRoutingRow, appRoutingValue,
          chinaDirectSwitch, directFallbackRow, directFallbackSwitch, domainRulesRow,
          domainRulesValue, modeChipDirect, modeChipGlobal, modeChipRules);
    }
    // getResourceName converts the numeric id into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
