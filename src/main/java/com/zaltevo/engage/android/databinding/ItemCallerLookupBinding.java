/*
 * Binds a caller-lookup list item: a root ConstraintLayout, a time-since text view, and an
 * included sub-layout wrapped in its own ItemCallerNameNumberBinding for the caller's name and
 * number. bind finds the include's root view first and hands its children to the nested binding's
 * bind. Only then does it check the time text, so the nested layout's own checks run in the middle
 * of this one's.
 */
package com.zaltevo.engage.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltevo.engage.android.R;

public final class ItemCallerLookupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Nested binding for the included layout. Its views are reached as include.itemCallerName and
     * include.itemCallerNumber.
     */
    @NonNull
    public final ItemCallerNameNumberBinding include;

    @NonNull
    public final TextView timePassedSinceTv;

    private ItemCallerLookupBinding(@NonNull ConstraintLayout rootView,
            @NonNull ItemCallerNameNumberBinding include, @NonNull TextView timePassedSinceTv) {
        this.rootView = rootView;
        this.include = include;
        this.timePassedSinceTv = timePassedSinceTv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemCallerLookupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemCallerLookupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_caller_lookup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemCallerLookupBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.include;
            // Only the include's root is checked here, as a plain View. Whether its children exist
            // is left to the nested bind.
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            // The nested bind throws its own missing-view exception before time_passed_since_tv is
            // looked up. It throws ClassCastException instead if the include's root is not a
            // LinearLayout.
            ItemCallerNameNumberBinding binding_include = ItemCallerNameNumberBinding.bind(include);

            id = R.id.time_passed_since_tv;
            TextView timePassedSinceTv = ViewBindings.findChildViewById(rootView, id);
            if (timePassedSinceTv == null) {
                break missingId;
            }

            return new ItemCallerLookupBinding((ConstraintLayout) rootView, binding_include,
                    timePassedSinceTv);
        }
        // Reached only when the include root or the time text is absent; a failure inside the
        // nested binding has already thrown with that binding's own message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
