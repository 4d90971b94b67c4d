/*
 * Binds the recordings screen's layout, whose root is a FrameLayout, to two views: a TextView
 * called empty and a ListView. It inflates and binds the same way as the main screen's binding.
 * bind throws a NullPointerException naming the first of the two views it cannot find.
 */
package com.example.noctiluca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.noctiluca.R;

public final class ActivityRecordingsBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final TextView empty;

    public final ListView list;

    private ActivityRecordingsBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
            @NonNull ListView list) {
        this.rootView = rootView;
        this.empty = empty;
        this.list = list;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRecordingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Called with no parent, so the flag is false and the root is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRecordingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and then adds the root by hand, so the binding always wraps
        // the inflated view. attachToParent with a null parent makes addView throw.
        View root = inflater.inflate(R.layout.activity_recordings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRecordingsBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // empty is checked before list, so if both are missing, the error names empty.
        missingId: {
            id = R.id.empty;
            TextView empty = ViewBindings.findChildViewById(rootView, id);
            if (empty == null) {
                break missingId;
            }

            id = R.id.list;
            ListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a FrameLayout, and any other root type throws
            // ClassCastException.
            return new ActivityRecordingsBinding((FrameLayout) rootView, empty, list);
        }
        // id still holds the value that caused the break, so the message names exactly the view
        // that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
