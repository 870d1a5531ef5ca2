/*
 * Holds the LinearLayout root of the caller name-and-number layout together with its two text
 * views. It is used both on its own and as the nested binding that ItemCallerLookupBinding builds
 * from an included view. bind checks the name view before the number view and throws naming the
 * first one absent; the LinearLayout cast comes last.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;

/**
 * View binding for the layout showing a caller's name and number
 */
public final class ItemCallerNameNumberBinding implements ViewBinding {
    /**
     * Returned by getRoot, which is typed LinearLayout rather than View, so callers get the
     * concrete root type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView itemCallerName;

    @NonNull
    public final TextView itemCallerNumber;

    private ItemCallerNameNumberBinding(@NonNull LinearLayout rootView,
            @NonNull TextView itemCallerName, @NonNull TextView itemCallerNumber) {
        this.rootView = rootView;
        this.itemCallerName = itemCallerName;
        this.itemCallerNumber = itemCallerNumber;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCallerNameNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCallerNameNumberBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so bind gets the layout's root rather than parent. A null
        // parent with attachToParent true fails in addView.
        View root = inflater.inflate(R.layout.item_caller_name_number, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCallerNameNumberBinding bind(@NonNull View rootView) {
        int id;
        // Example: with item_caller_name present and item_caller_number absent, the first check
        // passes. The second breaks out with id equal to R.id.item_caller_number, and the
        // exception names that entry.
        missingId: {
            id = R.id.item_caller_name;
            TextView itemCallerName = ViewBindings.findChildViewById(rootView, id);
            if (itemCallerName == null) {
                break missingId;
            }

            id = R.id.item_caller_number;
            TextView itemCallerNumber = ViewBindings.findChildViewById(rootView, id);
            if (itemCallerNumber == null) {
                break missingId;
            }

            // When called from ItemCallerLookupBinding, rootView is the included view, so the
            // include's root must be a LinearLayout for this cast to succeed.
            return new ItemCallerNameNumberBinding((LinearLayout) rootView, itemCallerName,
                    itemCallerNumber);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
