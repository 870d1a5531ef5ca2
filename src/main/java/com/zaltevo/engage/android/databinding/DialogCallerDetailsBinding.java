/*
 * Looks up the ten required views of the dialog_caller_details layout under a NestedScrollView
 * root and holds them in public final fields. The two inflate methods build the view tree and hand
 * its root to bind, the only place a binding is constructed. bind either returns a binding with
 * every field set or throws, so callers never get a partly filled one. A caller that already has
 * an inflated view can call bind directly.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.google.android.material.button.MaterialButton;

public final class DialogCallerDetailsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field points at a descendant of rootView found by id in bind, and none can be
   * null once the private constructor has run.
   */
  @NonNull
  public final MaterialButton callerDetailsClose;

  @NonNull
  public final TextView callerDetailsExtraInfo;

  @NonNull
  public final TextView callerDetailsName;

  @NonNull
  public final TextView callerDetailsNumber;

  @NonNull
  public final ImageView createNewContactButton;

  @NonNull
  public final LinearLayout createNewContactLayout;

  @NonNull
  public final ImageView sendCallButton;

  @NonNull
  public final LinearLayout sendCallLayout;

  @NonNull
  public final ImageView sendMessageButton;

  @NonNull
  public final LinearLayout sendMessageLayout;

  private DialogCallerDetailsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton callerDetailsClose, @NonNull TextView callerDetailsExtraInfo,
      @NonNull TextView callerDetailsName, @NonNull TextView callerDetailsNumber,
      @NonNull ImageView createNewContactButton, @NonNull LinearLayout createNewContactLayout,
      @NonNull ImageView sendCallButton, @NonNull LinearLayout sendCallLayout,
      @NonNull ImageView sendMessageButton, @NonNull LinearLayout sendMessageLayout) {
    this.rootView = rootView;
    this.callerDetailsClose = callerDetailsClose;
    this.callerDetailsExtraInfo = callerDetailsExtraInfo;
    this.callerDetailsName = callerDetailsName;
    this.callerDetailsNumber = callerDetailsNumber;
    this.createNewContactButton = createNewContactButton;
    this.createNewContactLayout = createNewContactLayout;
    this.sendCallButton = sendCallButton;
    this.sendCallLayout = sendCallLayout;
    this.sendMessageButton = sendMessageButton;
    this.sendMessageLayout = sendMessageLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCallerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. The returned view is the inflated
    // root itself, which bind needs, and attachment happens separately below.
    View root = inflater.inflate(R.layout.dialog_caller_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCallerDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before the lookup, so a break leaves id holding the first
    // missing view in this order. For example, if caller_details_name is absent, the close button
    // and extra info lookups pass, id becomes caller_details_name, and the exception names that
    // resource.
    missingId: {
      id = R.id.caller_details_close;
      MaterialButton callerDetailsClose = ViewBindings.findChildViewById(rootView, id);
      if (callerDetailsClose == null) {
        break missingId;
      }

      id = R.id.caller_details_extra_info;
      TextView callerDetailsExtraInfo = ViewBindings.findChildViewById(rootView, id);
      if (callerDetailsExtraInfo == null) {
        break missingId;
      }

      id = R.id.caller_details_name;
      TextView callerDetailsName = ViewBindings.findChildViewById(rootView, id);
      if (callerDetailsName == null) {
        break missingId;
      }

      id = R.id.caller_details_number;
      TextView callerDetailsNumber = ViewBindings.findChildViewById(rootView, id);
      if (callerDetailsNumber == null) {
        break missingId;
      }

      id = R.id.create_new_contact_button;
      ImageView createNewContactButton = ViewBindings.findChildViewById(rootView, id);
      if (createNewContactButton == null) {
        break missingId;
      }

      id = R.id.create_new_contact_layout;
      LinearLayout createNewContactLayout = ViewBindings.findChildViewById(rootView, id);
      if (createNewContactLayout == null) {
        break missingId;
      }

      id = R.id.send_call_button;
      ImageView sendCallButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCallButton == null) {
        break missingId;
      }

      id = R.id.send_call_layout;
      LinearLayout sendCallLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendCallLayout == null) {
        break missingId;
      }

      id = R.id.send_message_button;
      ImageView sendMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageButton == null) {
        break missingId;
      }

      id = R.id.send_message_layout;
      LinearLayout sendMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendMessageLayout == null) {
        break missingId;
      }

      // The cast assumes the layout root is a NestedScrollView; any other root type throws
      // ClassCastException here, after every lookup has passed.
      return new DialogCallerDetailsBinding((NestedScrollView) rootView, callerDetailsClose,
          callerDetailsExtraInfo, callerDetailsName, callerDetailsNumber, createNewContactButton,
          createNewContactLayout, sendCallButton, sendCallLayout, sendMessageButton,
          sendMessageLayout);
    }
    // getResourceName turns the int id back into its package:type/entry name, so the message says
    // which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
