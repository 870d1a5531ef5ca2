/*
 * Binds the fragment_all_set layout, a ScrollView root with six required descendants: three
 * TextViews, an ImageView, a ConstraintLayout and an ExtendedFloatingActionButton. inflate builds
 * the view tree and delegates to bind. bind finds each view by id and either returns a filled
 * binding or throws, naming the first view that is absent.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class FragmentAllSetBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView allSetPermissionMessage;

  /**
   * allSetRoot is a descendant found by id, a separate object from rootView, which is what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout allSetRoot;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ExtendedFloatingActionButton lookupNumberEfab;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  private FragmentAllSetBinding(@NonNull ScrollView rootView,
      @NonNull TextView allSetPermissionMessage, @NonNull ConstraintLayout allSetRoot,
      @NonNull ImageView iv1, @NonNull ExtendedFloatingActionButton lookupNumberEfab,
      @NonNull TextView tv1, @NonNull TextView tv2) {
    this.rootView = rootView;
    this.allSetPermissionMessage = allSetPermissionMessage;
    this.allSetRoot = allSetRoot;
    this.iv1 = iv1;
    this.lookupNumberEfab = lookupNumberEfab;
    this.tv1 = tv1;
    this.tv2 = tv2;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below and requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_all_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllSetBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view's
    // id.
    missingId: {
      id = R.id.all_set_permission_message;
      TextView allSetPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (allSetPermissionMessage == null) {
        break missingId;
      }

      id = R.id.all_set_root;
      ConstraintLayout allSetRoot = ViewBindings.findChildViewById(rootView, id);
      if (allSetRoot == null) {
        break missingId;
      }

      id = R.id.iv1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.lookup_number_efab;
      // The result is cast at assignment, so if a view with this id exists but is not an
      // ExtendedFloatingActionButton, a ClassCastException is thrown instead of taking the
      // missing-id path.
      ExtendedFloatingActionButton lookupNumberEfab = ViewBindings.findChildViewById(rootView, id);
      if (lookupNumberEfab == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null. The cast of rootView requires a
      // ScrollView root.
      return new FragmentAllSetBinding((ScrollView) rootView, allSetPermissionMessage, allSetRoot,
          iv1, lookupNumberEfab, tv1, tv2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
