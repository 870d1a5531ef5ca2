/*
 * Binds the views of the fragment_enter_code layout to typed final fields so callers can reach
 * them without lookups. Callers either use an inflate overload, which inflates the layout and then
 * calls bind, or pass an already inflated root straight to bind. bind looks up each required child
 * by ID in a fixed order and stops at the first one that is absent. Only when every view is found
 * does it build the holder through the private constructor. The root must be a ConstraintLayout,
 * and it is exposed both through getRoot and as enterCodeRoot.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.zaltevo.engage.android.widget.PinEntryEditText;

/**
 * An instance keeps the references that bind resolved once and has no method that searches the
 * view tree again, so views added or replaced later are not reflected here.
 */
public final class FragmentEnterCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codeEnterCodeSubtitle;

  @NonNull
  public final TextView codeEnterCodeTitle;

  @NonNull
  public final ConstraintLayout codeVerificationAllSet;

  @NonNull
  public final ImageView codeVerificationCodeAccepted;

  @NonNull
  public final PinEntryEditText codeVerificationPinEt;

  @NonNull
  public final TextView codeVerificationResendCode;

  @NonNull
  public final Button codeVerificationSubmitCode;

  @NonNull
  public final ConstraintLayout enterCodeRoot;

  @NonNull
  public final ProgressBar indeterminateBar;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final FrameLayout progressBarHolderSMS;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private FragmentEnterCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView codeEnterCodeSubtitle, @NonNull TextView codeEnterCodeTitle,
      @NonNull ConstraintLayout codeVerificationAllSet,
      @NonNull ImageView codeVerificationCodeAccepted,
      @NonNull PinEntryEditText codeVerificationPinEt,
      @NonNull TextView codeVerificationResendCode, @NonNull Button codeVerificationSubmitCode,
      @NonNull ConstraintLayout enterCodeRoot, @NonNull ProgressBar indeterminateBar,
      @NonNull LinearLayout linearLayout2, @NonNull FrameLayout progressBarHolderSMS) {
    this.rootView = rootView;
    this.codeEnterCodeSubtitle = codeEnterCodeSubtitle;
    this.codeEnterCodeTitle = codeEnterCodeTitle;
    this.codeVerificationAllSet = codeVerificationAllSet;
    this.codeVerificationCodeAccepted = codeVerificationCodeAccepted;
    this.codeVerificationPinEt = codeVerificationPinEt;
    this.codeVerificationResendCode = codeVerificationResendCode;
    this.codeVerificationSubmitCode = codeVerificationSubmitCode;
    this.enterCodeRoot = enterCodeRoot;
    this.indeterminateBar = indeterminateBar;
    this.linearLayout2 = linearLayout2;
    this.progressBarHolderSMS = progressBarHolderSMS;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnterCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnterCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching but still passes parent, so the inflater can build layout params
    // that suit it. Attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_enter_code, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout that contains every listed ID below it. Each lookup result
   * is cast to the declared type, so a view with the right ID but the wrong class fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static FragmentEnterCodeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its ID.
    int id;
    missingId: {
      id = R.id.code_enter_code_subtitle;
      // findChildViewById searches the views under rootView and returns null when none has this
      // ID.
      TextView codeEnterCodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (codeEnterCodeSubtitle == null) {
        break missingId;
      }

      id = R.id.code_enter_code_title;
      TextView codeEnterCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (codeEnterCodeTitle == null) {
        break missingId;
      }

      id = R.id.code_verification_all_set;
      ConstraintLayout codeVerificationAllSet = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationAllSet == null) {
        break missingId;
      }

      id = R.id.code_verification_code_accepted;
      ImageView codeVerificationCodeAccepted = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationCodeAccepted == null) {
        break missingId;
      }

      id = R.id.code_verification_pin_et;
      PinEntryEditText codeVerificationPinEt = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationPinEt == null) {
        break missingId;
      }

      id = R.id.code_verification_resend_code;
      TextView codeVerificationResendCode = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationResendCode == null) {
        break missingId;
      }

      id = R.id.code_verification_submit_code;
      Button codeVerificationSubmitCode = ViewBindings.findChildViewById(rootView, id);
      if (codeVerificationSubmitCode == null) {
        break missingId;
      }

      // No lookup and no null check are needed, because this element is the root itself. id still
      // holds the submit button's ID at this point.
      ConstraintLayout enterCodeRoot = (ConstraintLayout) rootView;

      id = R.id.indeterminateBar;
      ProgressBar indeterminateBar = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateBar == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.progressBarHolderSMS;
      FrameLayout progressBarHolderSMS = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHolderSMS == null) {
        break missingId;
      }

      return new FragmentEnterCodeBinding((ConstraintLayout) rootView, codeEnterCodeSubtitle,
          codeEnterCodeTitle, codeVerificationAllSet, codeVerificationCodeAccepted,
          codeVerificationPinEt, codeVerificationResendCode, codeVerificationSubmitCode,
          enterCodeRoot, indeterminateBar, linearLayout2, progressBarHolderSMS);
    }
    // id holds the first ID that was not found, and later IDs are never checked. For example, if
    // the PIN field is absent, the message ends with id/code_verification_pin_et.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller gets either a fully populated binding
    // or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
