/*
 * Holds typed references to the views of the fragment_features layout, including four
 * ConstraintLayout guidelines that only position other views. inflate inflates the layout without
 * attaching it, attaches it by hand if asked, and then calls bind. bind checks ten IDs in order
 * and throws at the first one it cannot find. Guidelines are checked the same way as visible
 * widgets, so removing one from the layout makes bind fail even if no code reads that field.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;

/**
 * Every public field is final and non-null after bind, so callers can use them without null checks
 * for as long as they hold the binding.
 */
public final class FragmentFeaturesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class with this ID is accepted without a ClassCastException.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView engageLogo;

  @NonNull
  public final Button featuresBtn;

  @NonNull
  public final TextView featuresExp;

  @NonNull
  public final TextView featuresTitle;

  /**
   * Guideline is a ConstraintLayout helper that is not drawn. It is bound here like any other
   * child view.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineLogo;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineSs;

  @NonNull
  public final ImageView screenshot;

  /**
   * Private; bind is the only caller and has already checked each argument for null.
   */
  private FragmentFeaturesBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ImageView engageLogo, @NonNull Button featuresBtn, @NonNull TextView featuresExp,
      @NonNull TextView featuresTitle, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineLogo, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineSs, @NonNull ImageView screenshot) {
    this.rootView = rootView;
    this.divider = divider;
    this.engageLogo = engageLogo;
    this.featuresBtn = featuresBtn;
    this.featuresExp = featuresExp;
    this.featuresTitle = featuresTitle;
    this.guidelineLeft = guidelineLeft;
    this.guidelineLogo = guidelineLogo;
    this.guidelineRight = guidelineRight;
    this.guidelineSs = guidelineSs;
    this.screenshot = screenshot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are derived from a container and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching, if wanted, happens in the next step.
    View root = inflater.inflate(R.layout.fragment_features, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast of rootView to ConstraintLayout happens only after all ten lookups succeed. A root of
   * another type fails then, with ClassCastException.
   */
  @NonNull
  public static FragmentFeaturesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its ID.
    int id;
    missingId: {
      id = R.id.divider;
      // The search covers only views under rootView, so a root that happened to carry this ID
      // would not match it.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.engage_logo;
      ImageView engageLogo = ViewBindings.findChildViewById(rootView, id);
      if (engageLogo == null) {
        break missingId;
      }

      id = R.id.features_btn;
      Button featuresBtn = ViewBindings.findChildViewById(rootView, id);
      if (featuresBtn == null) {
        break missingId;
      }

      id = R.id.features_exp;
      TextView featuresExp = ViewBindings.findChildViewById(rootView, id);
      if (featuresExp == null) {
        break missingId;
      }

      id = R.id.features_title;
      TextView featuresTitle = ViewBindings.findChildViewById(rootView, id);
      if (featuresTitle == null) {
        break missingId;
      }

      // This is the first of four guideline lookups. Each result is cast to Guideline, so a
      // different view class with this ID throws ClassCastException.
      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_logo;
      Guideline guidelineLogo = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLogo == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guideline_ss;
      Guideline guidelineSs = ViewBindings.findChildViewById(rootView, id);
      if (guidelineSs == null) {
        break missingId;
      }

      id = R.id.screenshot;
      ImageView screenshot = ViewBindings.findChildViewById(rootView, id);
      if (screenshot == null) {
        // Checked last, so a missing screenshot is reported only when the nine earlier views were
        // all found.
        break missingId;
      }

      return new FragmentFeaturesBinding((ConstraintLayout) rootView, divider, engageLogo,
          featuresBtn, featuresExp, featuresTitle, guidelineLeft, guidelineLogo, guidelineRight,
          guidelineSs, screenshot);
    }
    // id still names the first failed lookup. For example, if only guideline_logo is absent, the
    // message ends with id/guideline_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
