/*
 * Binds one domain rule row, R.layout.item_domain_rule, whose LinearLayout root holds three
 * TextViews. inflate builds the row and passes it to bind, which looks up the views in the order
 * action, delete, domain. bind returns a binding only when all three are present and otherwise
 * throws with the first missing id's name.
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

public final class ItemDomainRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ruleAction;

  /**
   * A TextView like the other two, so bind checks only that the id exists and is a TextView, not
   * what it displays.
   */
  @NonNull
  public final TextView ruleDelete;

  @NonNull
  public final TextView ruleDomain;

  /**
   * Private, with bind as its one caller. All three view parameters are TextViews, so swapping two
   * in bind's call would compile but wire the wrong views.
   */
  private ItemDomainRuleBinding(@NonNull LinearLayout rootView, @NonNull TextView ruleAction,
      @NonNull TextView ruleDelete, @NonNull TextView ruleDomain) {
    this.rootView = rootView;
    this.ruleAction = ruleAction;
    this.ruleDelete = ruleDelete;
    this.ruleDomain = ruleDomain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDomainRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDomainRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; the actual attach happens below, so bind always sees
    // the row root.
    View root = inflater.inflate(R.layout.item_domain_rule, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; the cast at construction fails otherwise, after the lookups.
   */
  @NonNull
  public static ItemDomainRuleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ruleAction;
      TextView ruleAction = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ruleAction == null) {
        break missingId;
      }

      // If ruleAction is found but ruleDelete is missing, id stays R.id.ruleDelete, ruleDomain is
      // skipped, and the message names ruleDelete.
      id = R.id.ruleDelete;
      TextView ruleDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ruleDelete == null) {
        break missingId;
      }

      id = R.id.ruleDomain;
      TextView ruleDomain = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (ruleDomain == null) {
        break missingId;
      }

      return new ItemDomainRuleBinding((LinearLayout) rootView, ruleAction, ruleDelete, ruleDomain);
    }
    // getResourceName gives the package:id/name form of whichever id was set last before the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
