/*
 * Binds one app list row, R.layout.item_app_row: a LinearLayout root holding a CheckBox, an
 * ImageView and a TextView. inflate makes a new row and calls bind, which finds the three children
 * by id in order and returns a binding or throws, naming the first one missing.
 */
package au.com.dalvetra.reach.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import au.com.dalvetra.reach.R;

public final class ItemAppRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox appCheck;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appLabel;

  /**
   * Private; bind is the one caller here, and its argument order must match this signature.
   */
  private ItemAppRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox appCheck,
      @NonNull ImageView appIcon, @NonNull TextView appLabel) {
    this.rootView = rootView;
    this.appCheck = appCheck;
    this.appIcon = appIcon;
    this.appLabel = appLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching is done separately, so bind gets the
    // row root and not the parent.
    View root = inflater.inflate(R.layout.item_app_row, parent, false);
    // Passing true here requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. Another root class gets through the lookups and then fails
   * the cast with ClassCastException.
   */
  @NonNull
  public static ItemAppRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appCheck;
      CheckBox appCheck = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (appCheck == null) {
        break missingId;
      }

      // If appCheck is found but appIcon is not, id holds R.id.appIcon at the break, and appLabel
      // is never looked up.
      id = R.id.appIcon;
      ImageView appIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appLabel;
      TextView appLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appLabel == null) {
        break missingId;
      }

      return new ItemAppRowBinding((LinearLayout) rootView, appCheck, appIcon, appLabel);
    }
    // The numeric id is turned into its package:id/name string so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
