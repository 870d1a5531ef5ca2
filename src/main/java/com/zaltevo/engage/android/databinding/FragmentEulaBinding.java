/*
 * Maps the fragment_eula layout onto final fields typed as Material and platform widgets. The
 * inflate overloads always inflate the layout without attaching it, attach it by hand if asked,
 * and then pass the root to bind. bind resolves the eight child IDs in order and aborts at the
 * first one that is missing, putting that view's resource name in the error. A returned binding
 * therefore has every field set.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * No field here refers to the root view, so getRoot is the only way to reach the ConstraintLayout.
 */
public final class FragmentEulaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton eulaAgreeBtn;

  @NonNull
  public final MaterialCardView eulaCard;

  @NonNull
  public final TextView eulaComply;

  @NonNull
  public final TextView eulaDisclaimer;

  @NonNull
  public final TextView eulaExp;

  @NonNull
  public final ImageView eulaImage;

  @NonNull
  public final MaterialSwitch eulaSwitch;

  @NonNull
  public final TextView eulaTitle;

  /**
   * Private, so construction happens only inside bind, after every lookup has succeeded.
   */
  private FragmentEulaBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton eulaAgreeBtn, @NonNull MaterialCardView eulaCard,
      @NonNull TextView eulaComply, @NonNull TextView eulaDisclaimer, @NonNull TextView eulaExp,
      @NonNull ImageView eulaImage, @NonNull MaterialSwitch eulaSwitch,
      @NonNull TextView eulaTitle) {
    this.rootView = rootView;
    this.eulaAgreeBtn = eulaAgreeBtn;
    this.eulaCard = eulaCard;
    this.eulaComply = eulaComply;
    this.eulaDisclaimer = eulaDisclaimer;
    this.eulaExp = eulaExp;
    this.eulaImage = eulaImage;
    this.eulaSwitch = eulaSwitch;
    this.eulaTitle = eulaTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller is responsible for placing the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false still lets the inflater create layout params for
    // that parent.
    View root = inflater.inflate(R.layout.fragment_eula, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView is cast to ConstraintLayout only after all lookups succeed. A root of another type
   * therefore passes every check and then fails with ClassCastException.
   */
  @NonNull
  public static FragmentEulaBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its ID.
    int id;
    missingId: {
      id = R.id.eula_agree_btn;
      MaterialButton eulaAgreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (eulaAgreeBtn == null) {
        break missingId;
      }

      id = R.id.eula_card;
      MaterialCardView eulaCard = ViewBindings.findChildViewById(rootView, id);
      if (eulaCard == null) {
        break missingId;
      }

      id = R.id.eula_comply;
      TextView eulaComply = ViewBindings.findChildViewById(rootView, id);
      if (eulaComply == null) {
        break missingId;
      }

      id = R.id.eula_disclaimer;
      TextView eulaDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (eulaDisclaimer == null) {
        break missingId;
      }

      id = R.id.eula_exp;
      TextView eulaExp = ViewBindings.findChildViewById(rootView, id);
      if (eulaExp == null) {
        break missingId;
      }

      // The capital letter in eula_Image is part of the resource ID, while the field name is still
      // camel-cased.
      id = R.id.eula_Image;
      ImageView eulaImage = ViewBindings.findChildViewById(rootView, id);
      if (eulaImage == null) {
        break missingId;
      }

      id = R.id.eula_switch;
      MaterialSwitch eulaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (eulaSwitch == null) {
        break missingId;
      }

      id = R.id.eula_title;
      TextView eulaTitle = ViewBindings.findChildViewById(rootView, id);
      if (eulaTitle == null) {
        break missingId;
      }

      return new FragmentEulaBinding((ConstraintLayout) rootView, eulaAgreeBtn, eulaCard,
          eulaComply, eulaDisclaimer, eulaExp, eulaImage, eulaSwitch, eulaTitle);
    }
    // Reached only through a break, with id holding the ID of the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
