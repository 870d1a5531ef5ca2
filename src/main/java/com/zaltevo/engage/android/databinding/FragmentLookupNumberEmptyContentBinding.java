/*
 * Wraps the fragment_lookup_number_empty_content layout, whose root is a LinearLayout with no
 * bound children, so the binding holds only that root. It can be inflated on its own, and
 * FragmentLookupBinding also builds one by passing the included view to bind. bind checks for null
 * itself because there are no child lookups that would fail first.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zaltevo.engage.android.R;

public final class FragmentLookupNumberEmptyContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FragmentLookupNumberEmptyContentBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLookupNumberEmptyContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLookupNumberEmptyContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lookup_number_empty_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLookupNumberEmptyContentBinding bind(@NonNull View rootView) {
    // Explicit check that turns a null argument into a NullPointerException with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout throws ClassCastException here.
    return new FragmentLookupNumberEmptyContentBinding((LinearLayout) rootView);
  }
}
