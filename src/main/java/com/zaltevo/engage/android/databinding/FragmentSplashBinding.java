/*
 * Binds the splash layout's root ConstraintLayout, its image and its powered-by text into one
 * holder. Both inflate paths go through bind, which finds the two children by ID in order and
 * throws naming the first one absent. The root is cast to ConstraintLayout only after both
 * children are found.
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

public final class FragmentSplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView poweredBy;

    private FragmentSplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
            @NonNull TextView poweredBy) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.poweredBy = poweredBy;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, if given, only shapes the layout params here. With attachToParent true, a null
        // parent makes addView throw.
        View root = inflater.inflate(R.layout.fragment_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSplashBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup so that after a break it names the missing view. For
        // example, if imageView is found but poweredBy is absent, the message reports poweredBy;
        // if imageView is absent, poweredBy is never searched.
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.poweredBy;
            TextView poweredBy = ViewBindings.findChildViewById(rootView, id);
            if (poweredBy == null) {
                break missingId;
            }

            // The cast runs only once both children exist, so a wrong root type shows up as
            // ClassCastException rather than as the missing-view error.
            return new FragmentSplashBinding((ConstraintLayout) rootView, imageView, poweredBy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
