/*
 * Wraps the inflated required-permissions layout in typed references to its root ConstraintLayout,
 * description text, image, continue button and skip text. Callers can inflate the layout through
 * either inflate method or pass an already inflated view to bind. Both inflate methods end in
 * bind, which looks up each child by ID and builds the instance through the private constructor. A
 * missing child, or a root that is not a ConstraintLayout, makes bind throw rather than return a
 * partly filled binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;

public final class FragmentRequiredPermissionsBinding implements ViewBinding {
    /**
     * Same object as permRoot; it is kept private and handed out through getRoot to meet the
     * ViewBinding contract.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout permRoot;

    @NonNull
    public final TextView permissionDescription;

    @NonNull
    public final ImageView permissionImage;

    @NonNull
    public final Button permissionsContinue;

    @NonNull
    public final TextView permissionsSkip;

    private FragmentRequiredPermissionsBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout permRoot, @NonNull TextView permissionDescription,
            @NonNull ImageView permissionImage, @NonNull Button permissionsContinue,
            @NonNull TextView permissionsSkip) {
        this.rootView = rootView;
        this.permRoot = permRoot;
        this.permissionDescription = permissionDescription;
        this.permissionImage = permissionImage;
        this.permissionsContinue = permissionsContinue;
        this.permissionsSkip = permissionsSkip;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRequiredPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRequiredPermissionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that parent only supplies layout params and bind receives the
        // layout's own root rather than parent. When attachToParent is true, parent must be
        // non-null or addView fails.
        View root = inflater.inflate(R.layout.fragment_required_permissions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRequiredPermissionsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still holding the ID that was not
        // found, so only the first missing view is reported.
        missingId: {
            // The root is cast before any lookup, so a root of another type fails with
            // ClassCastException ahead of the missing-ID check. permRoot is the root itself
            // because the child lookups search below the root and would not match it.
            ConstraintLayout permRoot = (ConstraintLayout) rootView;

            id = R.id.permission_description;
            TextView permissionDescription = ViewBindings.findChildViewById(rootView, id);
            if (permissionDescription == null) {
                break missingId;
            }

            id = R.id.permission_image;
            ImageView permissionImage = ViewBindings.findChildViewById(rootView, id);
            if (permissionImage == null) {
                break missingId;
            }

            id = R.id.permissions_continue;
            Button permissionsContinue = ViewBindings.findChildViewById(rootView, id);
            if (permissionsContinue == null) {
                break missingId;
            }

            id = R.id.permissions_skip;
            TextView permissionsSkip = ViewBindings.findChildViewById(rootView, id);
            if (permissionsSkip == null) {
                break missingId;
            }

            return new FragmentRequiredPermissionsBinding((ConstraintLayout) rootView, permRoot,
                    permissionDescription, permissionImage, permissionsContinue, permissionsSkip);
        }
        // Example: if permission_image is absent, id is R.id.permission_image here, and
        // getResourceName gives a name of the form package:id/permission_image for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
