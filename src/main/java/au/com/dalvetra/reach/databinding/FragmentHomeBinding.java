/*
 * Binds the home screen layout, R.layout.fragment_home, to typed references for its twenty-four
 * child views under a ScrollView root. inflate builds the view tree, optionally adds it to a
 * parent, and hands the root to bind. bind finds each child by id in a fixed order and passes
 * them, with the root, to the private constructor. Every field is final and set once, so a
 * binding's references never change after bind returns it; bind either returns a complete binding
 * or throws before any instance exists.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import au.com.dalvetra.reach.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is typed as ScrollView because bind casts the
   * root it is given to that class.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout appRoutingRow;

  @NonNull
  public final TextView appRoutingValue;

  @NonNull
  public final LinearLayout checkIpRow;

  /**
   * Typed as plain View, so bind accepts whatever widget class carries this id without a cast;
   * callers get only View methods on it.
   */
  @NonNull
  public final View chinaDivider;

  @NonNull
  public final LinearLayout chinaModeRow;

  @NonNull
  public final TextView chinaModeValue;

  @NonNull
  public final LinearLayout connCard;

  @NonNull
  public final LinearLayout connModeRow;

  @NonNull
  public final TextView connModeValue;

  @NonNull
  public final TextView connStatusText;

  @NonNull
  public final TextView connSubText;

  @NonNull
  public final LinearLayout detailsRow;

  /**
   * Like chinaDivider, this is looked up without a cast, so its widget class in the layout can
   * change without touching bind.
   */
  @NonNull
  public final View devicesDivider;

  @NonNull
  public final LinearLayout devicesRow;

  @NonNull
  public final TextView devicesValue;

  @NonNull
  public final LinearLayout gatewayCard;

  @NonNull
  public final TextView gatewayValue;

  @NonNull
  public final LinearLayout modeRow;

  @NonNull
  public final TextView modeValue;

  @NonNull
  public final ImageButton powerButton;

  @NonNull
  public final TextView restrictedBanner;

  @NonNull
  public final LinearLayout rulesRow;

  @NonNull
  public final TextView speedDownText;

  @NonNull
  public final TextView speedUpText;

  /**
   * Private, so bind is the one caller in this class. The argument order must match the call at
   * the end of bind. Many parameters share a type, so swapping two LinearLayouts or two TextViews
   * would still compile but bind the wrong views.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull LinearLayout appRoutingRow,
      @NonNull TextView appRoutingValue, @NonNull LinearLayout checkIpRow,
      @NonNull View chinaDivider, @NonNull LinearLayout chinaModeRow,
      @NonNull TextView chinaModeValue, @NonNull LinearLayout connCard,
      @NonNull LinearLayout connModeRow, @NonNull TextView connModeValue,
      @NonNull TextView connStatusText, @NonNull TextView connSubText,
      @NonNull LinearLayout detailsRow, @NonNull View devicesDivider,
      @NonNull LinearLayout devicesRow, @NonNull TextView devicesValue,
      @NonNull LinearLayout gatewayCard, @NonNull TextView gatewayValue,
      @NonNull LinearLayout modeRow, @NonNull TextView modeValue,
      @NonNull ImageButton powerButton, @NonNull TextView restrictedBanner,
      @NonNull LinearLayout rulesRow, @NonNull TextView speedDownText,
      @NonNull TextView speedUpText) {
    this.rootView = rootView;
    this.appRoutingRow = appRoutingRow;
    this.appRoutingValue = appRoutingValue;
    this.checkIpRow = checkIpRow;
    this.chinaDivider = chinaDivider;
    this.chinaModeRow = chinaModeRow;
    this.chinaModeValue = chinaModeValue;
    this.connCard = connCard;
    this.connModeRow = connModeRow;
    this.connModeValue = connModeValue;
    this.connStatusText = connStatusText;
    this.connSubText = connSubText;
    this.detailsRow = detailsRow;
    this.devicesDivider = devicesDivider;
    this.devicesRow = devicesRow;
    this.devicesValue = devicesValue;
    this.gatewayCard = gatewayCard;
    this.gatewayValue = gatewayValue;
    this.modeRow = modeRow;
    this.modeValue = modeValue;
    this.powerButton = powerButton;
    this.restrictedBanner = restrictedBanner;
    this.rulesRow = rulesRow;
    this.speedDownText = speedDownText;
    this.speedUpText = speedUpText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and false, so the root gets no container layout params and is left detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create layout params suited to it. Attaching is
    // left false here and done below, so the view handed to bind is the layout's own top view;
    // with attachToRoot true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires rootView to be a ScrollView whose subtree holds all twenty-four ids. A root of
   * another class passes every lookup, then fails with ClassCastException at the construction
   * step, not with the missing-view message.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labelled block ends in a return, so the code after it runs only when one of the breaks
    // below leaves the block early because a lookup came back null.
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

      // Lookups stop at the first miss. If appRoutingRow and appRoutingValue are found but
      // checkIpRow is not, id still holds R.id.checkIpRow at the break. The remaining twenty-one
      // lookups are skipped, and the message names checkIpRow alone even if later views are also
      // absent.
      id = R.id.checkIpRow;
      LinearLayout checkIpRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (checkIpRow == null) {
        break missingId;
      }

      id = R.id.chinaDivider;
      // No cast, matching the View-typed field.
      View chinaDivider = ViewBindings.findChildViewById(rootView, id);
      if (chinaDivider == null) {
        break missingId;
      }

      id = R.id.chinaModeRow;
      LinearLayout chinaModeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chinaModeRow == null) {
        break missingId;
      }

      id = R.id.chinaModeValue;
      TextView chinaModeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chinaModeValue == null) {
        break missingId;
      }

      id = R.id.connCard;
      LinearLayout connCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (connCard == null) {
        break missingId;
      }

      id = R.id.connModeRow;
      LinearLayout connModeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (connModeRow == null) {
        break missingId;
      }

      id = R.id.connModeValue;
      TextView connModeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connModeValue == null) {
        break missingId;
      }

      id = R.id.connStatusText;
      TextView connStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connStatusText == null) {
        break missingId;
      }

      id = R.id.connSubText;
      TextView connSubText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connSubText == null) {
        break missingId;
      }

      id = R.id.detailsRow;
      LinearLayout detailsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsRow == null) {
        break missingId;
      }

      id = R.id.devicesDivider;
      View devicesDivider = ViewBindings.findChildViewById(rootView, id);
      if (devicesDivider == null) {
        break missingId;
      }

      id = R.id.devicesRow;
      LinearLayout devicesRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (devicesRow == null) {
        break missingId;
      }

      id = R.id.devicesValue;
      TextView devicesValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (devicesValue == null) {
        break missingId;
      }

      id = R.id.gatewayCard;
      LinearLayout gatewayCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (gatewayCard == null) {
        break missingId;
      }

      id = R.id.gatewayValue;
      TextView gatewayValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gatewayValue == null) {
        break missingId;
      }

      id = R.id.modeRow;
      LinearLayout modeRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (modeRow == null) {
        break missingId;
      }

      id = R.id.modeValue;
      TextView modeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (modeValue == null) {
        break missingId;
      }

      id = R.id.powerButton;
      // The cast means a view of some other class under this id fails with ClassCastException, not
      // with the missing-view exception below.
      ImageButton powerButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (powerButton == null) {
        break missingId;
      }

      id = R.id.restrictedBanner;
      TextView restrictedBanner = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (restrictedBanner == null) {
        break missingId;
      }

      id = R.id.rulesRow;
      LinearLayout rulesRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rulesRow == null) {
        break missingId;
      }

      id = R.id.speedDownText;
      TextView speedDownText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speedDownText == null) {
        break missingId;
      }

      id = R.id.speedUpText;
      TextView speedUpText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (speedUpText == null) {
        break missingId;
      }

      // This runs only after all twenty-four lookups return non-null, which is what backs the
      // NonNull marks on the fields. The root cast to ScrollView happens here, after the lookups.
      return new FragmentHomeBinding((ScrollView) rootView, appRoutingRow, appRoutingValue,
          checkIpRow, chinaDivider, chinaModeRow, chinaModeValue, connCard, connModeRow,
          connModeValue, connStatusText, connSubText, detailsRow, devicesDivider, devicesRow,
          devicesValue, gatewayCard, gatewayValue, modeRow, modeValue, powerButton,
          restrictedBanner, rulesRow, speedDownText, speedUpText);
    }
    // getResourceName turns the integer id into its full package:type/entry name, such as one
    // ending in id/checkIpRow, so the message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so a caller never receives a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
