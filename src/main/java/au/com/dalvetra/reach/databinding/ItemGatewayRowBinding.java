/*
 * Binds one gateway row, R.layout.item_gateway_row: a LinearLayout root holding five TextViews.
 * inflate builds the row and bind resolves the children by id in a fixed order, badge, check,
 * flag, name, ping. It returns a binding only when all five are found and otherwise throws, naming
 * the first absent id. The fields are final, so each binding keeps the same five views for its
 * lifetime.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import au.com.dalvetra.reach.R;

public final class ItemGatewayRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All five fields are TextViews, so bind casts each to TextView; a view of another class under
   * one of these ids fails with ClassCastException.
   */
  @NonNull
  public final TextView gwBadge;

  @NonNull
  public final TextView gwCheck;

  @NonNull
  public final TextView gwFlag;

  @NonNull
  public final TextView gwName;

  @NonNull
  public final TextView gwPing;

  /**
   * Private, with bind as its one caller. Five same-typed parameters mean a reordered call in bind
   * would compile but attach text to the wrong widgets.
   */
  private ItemGatewayRowBinding(@NonNull LinearLayout rootView, @NonNull TextView gwBadge,
      @NonNull TextView gwCheck, @NonNull TextView gwFlag, @NonNull TextView gwName,
      @NonNull TextView gwPing) {
    this.rootView = rootView;
    this.gwBadge = gwBadge;
    this.gwCheck = gwCheck;
    this.gwFlag = gwFlag;
    this.gwName = gwName;
    this.gwPing = gwPing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGatewayRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGatewayRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params; attaching is left to the check below, so bind receives
    // the row root.
    View root = inflater.inflate(R.layout.item_gateway_row, parent, false);
    // Requires a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; another root class passes the lookups and then fails the cast
   * in the final constructor call.
   */
  @NonNull
  public static ItemGatewayRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The block's last statement returns, so the code after the block runs only through a break.
    // At that point id holds the lookup that failed.
    missingId: {
      id = R.id.gwBadge;
      TextView gwBadge = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gwBadge == null) {
        break missingId;
      }

      id = R.id.gwCheck;
      TextView gwCheck = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gwCheck == null) {
        break missingId;
      }

      id = R.id.gwFlag;
      TextView gwFlag = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gwFlag == null) {
        break missingId;
      }

      // Example: with gwBadge, gwCheck and gwFlag found but gwName absent, the break leaves id at
      // R.id.gwName and gwPing is never checked.
      id = R.id.gwName;
      TextView gwName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gwName == null) {
        break missingId;
      }

      id = R.id.gwPing;
      TextView gwPing = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gwPing == null) {
        break missingId;
      }

      return new ItemGatewayRowBinding((LinearLayout) rootView, gwBadge, gwCheck, gwFlag, gwName,
          gwPing);
    }
    // Converts the numeric id to its package:id/name string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
