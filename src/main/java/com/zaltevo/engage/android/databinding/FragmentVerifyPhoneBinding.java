/*
 * Holds typed references to the phone-verification layout: a country-code picker from the
 * com.hbb20 library, the number input, the send-code button, a progress bar and its holder frame,
 * two labels, a validity image, a linear layout and the root ConstraintLayout. Both inflate paths
 * hand the inflated root to bind. bind resolves the nine child views by ID one at a time in a
 * fixed order and stops at the first missing one. The root appears twice, privately through
 * getRoot and publicly as verifyPhoneRoot. All eleven final fields are set once, in the private
 * constructor.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.hbb20.CountryCodePicker;

public final class FragmentVerifyPhoneBinding implements ViewBinding {
    /**
     * Same object as verifyPhoneRoot; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar indeterminateBar;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final EditText numberVerificationPhoneNumber;

    @NonNull
    public final CountryCodePicker numberVerificationPicker;

    @NonNull
    public final Button numberVerificationSendCode;

    @NonNull
    public final FrameLayout progressBarHolderPin;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final ImageView validPhoneNumber;

    /**
     * Not looked up by ID. bind casts the root itself into this field, because the child search
     * does not match the root view.
     */
    @NonNull
    public final ConstraintLayout verifyPhoneRoot;

    /**
     * Only bind calls this constructor, and it does so after every looked-up view has been checked
     * for null.
     */
    private FragmentVerifyPhoneBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar indeterminateBar, @NonNull LinearLayout linearLayout,
            @NonNull EditText numberVerificationPhoneNumber,
            @NonNull CountryCodePicker numberVerificationPicker,
            @NonNull Button numberVerificationSendCode, @NonNull FrameLayout progressBarHolderPin,
            @NonNull TextView textView, @NonNull TextView textView4,
            @NonNull ImageView validPhoneNumber, @NonNull ConstraintLayout verifyPhoneRoot) {
        this.rootView = rootView;
        this.indeterminateBar = indeterminateBar;
        this.linearLayout = linearLayout;
        this.numberVerificationPhoneNumber = numberVerificationPhoneNumber;
        this.numberVerificationPicker = numberVerificationPicker;
        this.numberVerificationSendCode = numberVerificationSendCode;
        this.progressBarHolderPin = progressBarHolderPin;
        this.textView = textView;
        this.textView4 = textView4;
        this.validPhoneNumber = validPhoneNumber;
        this.verifyPhoneRoot = verifyPhoneRoot;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and without any parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so bind gets the layout root rather than parent. Attaching is
        // done separately, and it needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_verify_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVerifyPhoneBinding bind(@NonNull View rootView) {
        int id;
        // The lookups below run in declaration order, and a break leaves id set to the first
        // absent view. For example, if number_verification_picker is missing, the send-code
        // button, the progress holder and the later views are never searched, and the message
        // names number_verification_picker.
        missingId: {
            id = R.id.indeterminateBar;
            ProgressBar indeterminateBar = ViewBindings.findChildViewById(rootView, id);
            if (indeterminateBar == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.number_verification_phone_number;
            EditText numberVerificationPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (numberVerificationPhoneNumber == null) {
                break missingId;
            }

            id = R.id.number_verification_picker;
            // The generic lookup result is assigned as a CountryCodePicker. A view of another
            // class under this ID would throw ClassCastException here instead of producing the
            // missing-view message.
            CountryCodePicker numberVerificationPicker = ViewBindings.findChildViewById(rootView, id);
            if (numberVerificationPicker == null) {
                break missingId;
            }

            id = R.id.number_verification_send_code;
            Button numberVerificationSendCode = ViewBindings.findChildViewById(rootView, id);
            if (numberVerificationSendCode == null) {
                break missingId;
            }

            id = R.id.progressBarHolderPin;
            FrameLayout progressBarHolderPin = ViewBindings.findChildViewById(rootView, id);
            if (progressBarHolderPin == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.valid_phone_number;
            ImageView validPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (validPhoneNumber == null) {
                break missingId;
            }

            // The cast happens only after all nine children are found. A root that is not a
            // ConstraintLayout is therefore reported by ClassCastException, not by the
            // missing-view message.
            ConstraintLayout verifyPhoneRoot = (ConstraintLayout) rootView;

            return new FragmentVerifyPhoneBinding((ConstraintLayout) rootView, indeterminateBar,
                    linearLayout, numberVerificationPhoneNumber, numberVerificationPicker,
                    numberVerificationSendCode, progressBarHolderPin, textView, textView4,
                    validPhoneNumber, verifyPhoneRoot);
        }
        // getResourceName turns the integer ID into its package:type/entry name so that the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
