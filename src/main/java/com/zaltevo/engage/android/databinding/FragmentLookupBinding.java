/*
 * Binds the fragment_lookup layout to typed fields, including a child binding for a nested layout
 * found under lookup_empty_content. bind resolves twelve IDs in order. For the nested one, it
 * finds the included view and hands it to FragmentLookupNumberEmptyContentBinding.bind, then
 * stores the returned child binding instead of the raw view. Any absent ID stops the walk and
 * throws an error naming that ID. Both inflate overloads inflate the layout without attaching it,
 * attach it by hand if asked, and then go through the same bind.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.hbb20.CountryCodePicker;

/**
 * All fields are resolved once in bind. The only nesting is lookupEmptyContent; every other field
 * is a direct view reference.
 */
public final class FragmentLookupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Child binding for the included layout. Its getRoot returns the view found under
   * lookup_empty_content, not this fragment's root.
   */
  @NonNull
  public final FragmentLookupNumberEmptyContentBinding lookupEmptyContent;

  @NonNull
  public final LinearLayout lookupLinearLayout;

  @NonNull
  public final RecyclerView lookupListRv;

  @NonNull
  public final SwipeRefreshLayout lookupListSRL;

  /**
   * Picker widget from the com.hbb20 library, bound like any other child view.
   */
  @NonNull
  public final CountryCodePicker lookupPicker;

  @NonNull
  public final MaterialButton lookupSearchButton;

  @NonNull
  public final TextView lookupSearchCancel;

  @NonNull
  public final MaterialDivider lookupSearchDivider;

  @NonNull
  public final EditText lookupSearchEt;

  @NonNull
  public final TextView lookupSearchTitle;

  @NonNull
  public final CardView materialCardView;

  @NonNull
  public final TextView textView3;

  /**
   * Private; reached only from bind once every lookup and the nested bind have succeeded.
   */
  private FragmentLookupBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentLookupNumberEmptyContentBinding lookupEmptyContent,
      @NonNull LinearLayout lookupLinearLayout, @NonNull RecyclerView lookupListRv,
      @NonNull SwipeRefreshLayout lookupListSRL, @NonNull CountryCodePicker lookupPicker,
      @NonNull MaterialButton lookupSearchButton, @NonNull TextView lookupSearchCancel,
      @NonNull MaterialDivider lookupSearchDivider, @NonNull EditText lookupSearchEt,
      @NonNull TextView lookupSearchTitle, @NonNull CardView materialCardView,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.lookupEmptyContent = lookupEmptyContent;
    this.lookupLinearLayout = lookupLinearLayout;
    this.lookupListRv = lookupListRv;
    this.lookupListSRL = lookupListSRL;
    this.lookupPicker = lookupPicker;
    this.lookupSearchButton = lookupSearchButton;
    this.lookupSearchCancel = lookupSearchCancel;
    this.lookupSearchDivider = lookupSearchDivider;
    this.lookupSearchEt = lookupSearchEt;
    this.lookupSearchTitle = lookupSearchTitle;
    this.materialCardView = materialCardView;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLookupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLookupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the inflater can create matching layout params even though it does
    // not attach the view.
    View root = inflater.inflate(R.layout.fragment_lookup, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout. It is cast only after all lookups succeed, so a wrong
   * root type fails last, with ClassCastException.
   */
  @NonNull
  public static FragmentLookupBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the error below, reporting its ID.
    int id;
    missingId: {
      id = R.id.lookup_empty_content;
      // Held as a plain View because the nested binding performs its own cast to LinearLayout.
      View lookupEmptyContent = ViewBindings.findChildViewById(rootView, id);
      if (lookupEmptyContent == null) {
        break missingId;
      }
      // Runs only after the null check above. If the included view is not a LinearLayout, the
      // nested bind throws ClassCastException instead of the missing-view error.
      FragmentLookupNumberEmptyContentBinding binding_lookupEmptyContent = FragmentLookupNumberEmptyContentBinding.bind(lookupEmptyContent);

      id = R.id.lookup_linearLayout;
      LinearLayout lookupLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (lookupLinearLayout == null) {
        break missingId;
      }

      // Each later lookup assigns id before searching, so a failure always reports the ID that was
      // just tried.
      id = R.id.lookup_list_rv;
      RecyclerView lookupListRv = ViewBindings.findChildViewById(rootView, id);
      if (lookupListRv == null) {
        break missingId;
      }

      id = R.id.lookup_list_SRL;
      SwipeRefreshLayout lookupListSRL = ViewBindings.findChildViewById(rootView, id);
      if (lookupListSRL == null) {
        break missingId;
      }

      id = R.id.lookup_picker;
      CountryCodePicker lookupPicker = ViewBindings.findChildViewById(rootView, id);
      if (lookupPicker == null) {
        break missingId;
      }

      id = R.id.lookup_search_button;
      MaterialButton lookupSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (lookupSearchButton == null) {
        break missingId;
      }

      id = R.id.lookup_search_cancel;
      TextView lookupSearchCancel = ViewBindings.findChildViewById(rootView, id);
      if (lookupSearchCancel == null) {
        break missingId;
      }

      id = R.id.lookup_search_divider;
      MaterialDivider lookupSearchDivider = ViewBindings.findChildViewById(rootView, id);
      if (lookupSearchDivider == null) {
        break missingId;
      }

      id = R.id.lookup_search_et;
      EditText lookupSearchEt = ViewBindings.findChildViewById(rootView, id);
      if (lookupSearchEt == null) {
        break missingId;
      }

      id = R.id.lookup_search_title;
      TextView lookupSearchTitle = ViewBindings.findChildViewById(rootView, id);
      if (lookupSearchTitle == null) {
        break missingId;
      }

      id = R.id.materialCardView;
      CardView materialCardView = ViewBindings.findChildViewById(rootView, id);
      if (materialCardView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // Passes the child binding rather than the raw view, so callers reach the included layout
      // through lookupEmptyContent.getRoot().
      return new FragmentLookupBinding((ConstraintLayout) rootView, binding_lookupEmptyContent,
          lookupLinearLayout, lookupListRv, lookupListSRL, lookupPicker, lookupSearchButton,
          lookupSearchCancel, lookupSearchDivider, lookupSearchEt, lookupSearchTitle,
          materialCardView, textView3);
    }
    // id holds the first absent ID. For example, a missing lookup_picker yields a message ending
    // in id/lookup_picker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
