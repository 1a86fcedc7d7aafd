/*
 * Binds one log row, R.layout.item_log_row, whose LinearLayout root holds five TextViews. inflate
 * builds a row and passes it to bind, which finds the views in the order logGw, logHost, logMode,
 * logTs, logVerb. bind constructs the binding once all five are present and otherwise throws,
 * naming the first one missing.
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

public final class ItemLogRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field is cast to TextView in bind, so a differently typed view under one of these ids
   * raises ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final TextView logGw;

  @NonNull
  public final TextView logHost;

  @NonNull
  public final TextView logMode;

  @NonNull
  public final TextView logTs;

  @NonNull
  public final TextView logVerb;

  /**
   * Private, with bind as its one caller. All five view parameters are TextViews, so the order
   * here and in bind's call must match exactly for each field to get its own view.
   */
  private ItemLogRowBinding(@NonNull LinearLayout rootView, @NonNull TextView logGw,
      @NonNull TextView logHost, @NonNull TextView logMode, @NonNull TextView logTs,
      @NonNull TextView logVerb) {
    this.rootView = rootView;
    this.logGw = logGw;
    this.logHost = logHost;
    this.logMode = logMode;
    this.logTs = logTs;
    this.logVerb = logVerb;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params; attaching stays separate, so bind gets the row root itself.
    View root = inflater.inflate(R.layout.item_log_row, parent, false);
    // If attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; the cast at construction fails otherwise, and only after
   * every lookup has passed.
   */
  @NonNull
  public static ItemLogRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.logGw;
      TextView logGw = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logGw == null) {
        break missingId;
      }

      id = R.id.logHost;
      TextView logHost = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logHost == null) {
        break missingId;
      }

      id = R.id.logMode;
      TextView logMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logMode == null) {
        break missingId;
      }

      // For example, if the first three views are found but logTs is missing, id remains
      // R.id.logTs, logVerb is skipped, and the exception names logTs.
      id = R.id.logTs;
      TextView logTs = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logTs == null) {
        break missingId;
      }

      id = R.id.logVerb;
      TextView logVerb = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logVerb == null) {
        break missingId;
      }

      return new ItemLogRowBinding((LinearLayout) rootView, logGw, logHost, logMode, logTs, logVerb);
    }
    // getResourceName renders the last assigned id as package:id/name, so the failing view is
    // named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
