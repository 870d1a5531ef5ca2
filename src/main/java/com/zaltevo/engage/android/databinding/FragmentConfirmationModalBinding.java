/*
 * Binds the fragment_confirmation_modal layout: a LinearLayout root holding a nested LinearLayout,
 * a Button, two TextViews, an EditText for a phone number and a CountryCodePicker. bind takes the
 * root itself as confirmationModal without a lookup and finds the other six views by id, throwing
 * with the resource name of the first one absent. inflate only creates the tree and defers to
 * bind.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.hbb20.CountryCodePicker;

public final class FragmentConfirmationModalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, so getRoot() and confirmationModal refer to one view.
   */
  @NonNull
  public final LinearLayout confirmationModal;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button modalBtnConfirm;

  @NonNull
  public final TextView modalMessage;

  @NonNull
  public final EditText modalNumberVerificationPhoneNumber;

  @NonNull
  public final CountryCodePicker modalNumberVerificationPicker;

  @NonNull
  public final TextView modalTitle;

  private FragmentConfirmationModalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout confirmationModal, @NonNull LinearLayout linearLayout,
      @NonNull Button modalBtnConfirm, @NonNull TextView modalMessage,
      @NonNull EditText modalNumberVerificationPhoneNumber,
      @NonNull CountryCodePicker modalNumberVerificationPicker, @NonNull TextView modalTitle) {
    this.rootView = rootView;
    this.confirmationModal = confirmationModal;
    this.linearLayout = linearLayout;
    this.modalBtnConfirm = modalBtnConfirm;
    this.modalMessage = modalMessage;
    this.modalNumberVerificationPhoneNumber = modalNumberVerificationPhoneNumber;
    this.modalNumberVerificationPicker = modalNumberVerificationPicker;
    this.modalTitle = modalTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmationModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmationModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The inflated root is returned as is, and attaching
    // it by hand requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_confirmation_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmationModalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the confirmation modal
      LinearLayout confirmationModal = (LinearLayout) rootView;

      // id is first assigned here, before any break can occur, so the exception path below always
      // has a defined id.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.modal_btn_confirm;
      Button modalBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnConfirm == null) {
        break missingId;
      }

      id = R.id.modal_message;
      TextView modalMessage = ViewBindings.findChildViewById(rootView, id);
      if (modalMessage == null) {
        break missingId;
      }

      id = R.id.modal_number_verification_phone_number;
      EditText modalNumberVerificationPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (modalNumberVerificationPhoneNumber == null) {
        break missingId;
      }

      id = R.id.modal_number_verification_picker;
      CountryCodePicker modalNumberVerificationPicker = ViewBindings.findChildViewById(rootView, id);
      if (modalNumberVerificationPicker == null) {
        break missingId;
      }

      id = R.id.modal_title;
      TextView modalTitle = ViewBindings.findChildViewById(rootView, id);
      if (modalTitle == null) {
        break missingId;
      }

      // rootView is cast a second time here, yielding the same LinearLayout for both the root and
      // confirmationModal arguments.
      return new FragmentConfirmationModalBinding((LinearLayout) rootView, confirmationModal, linearLayout, modalBtnConfirm,
          modalMessage, modalNumberVerificationPhoneNumber, modalNumberVerificationPicker,
          modalTitle);
    }
    // If the phone number field is missing, for example, id holds
    // modal_number_verification_phone_number and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
