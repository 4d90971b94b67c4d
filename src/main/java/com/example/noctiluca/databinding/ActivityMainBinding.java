/*
 * Binds the main screen's layout to typed view fields. Either inflate call expands the
 * activity_main layout, can add it to a parent, and passes the root to bind. bind finds nine child
 * views by id and gives them to the private constructor, so an instance exists only when every
 * view was found. If any view is missing, bind throws a NullPointerException naming the resource
 * of the first missing id. getRoot returns the root view, cast to LinearLayout.
 */
package com.example.noctiluca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.noctiluca.R;
import com.example.noctiluca.SpectrogramView;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Set from the view given to bind and cast to LinearLayout, so a layout whose root is another
     * type fails there with ClassCastException.
     */
    private final LinearLayout rootView;

    public final MaterialButton btnListen;

    public final MaterialButton btnRecord;

    public final MaterialButton btnRecordings;

    public final MaterialButton btnStop;

    public final TextView chrono;

    public final View recDot;

    public final TextView sampleRate;

    public final SpectrogramView spectrogram;

    public final TextView status;

    /**
     * Only bind calls this, and only after every lookup has returned non-null, so none of the
     * public fields is ever null.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnListen,
            @NonNull MaterialButton btnRecord, @NonNull MaterialButton btnRecordings,
            @NonNull MaterialButton btnStop, @NonNull TextView chrono, @NonNull View recDot,
            @NonNull TextView sampleRate, @NonNull SpectrogramView spectrogram,
            @NonNull TextView status) {
        this.rootView = rootView;
        this.btnListen = btnListen;
        this.btnRecord = btnRecord;
        this.btnRecordings = btnRecordings;
        this.btnStop = btnStop;
        this.chrono = chrono;
        this.recDot = recDot;
        this.sampleRate = sampleRate;
        this.spectrogram = spectrogram;
        this.status = status;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false and adds the view by hand below, so the returned
        // binding wraps the inflated root and never the parent. If attachToParent is true, parent
        // must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // id is reassigned before each lookup, so after a break it still holds the id that failed.
        // The order of lookups decides which id is reported when several views are missing, with
        // btnListen checked first and status last.
        missingId: {
            id = R.id.btnListen;
            MaterialButton btnListen = ViewBindings.findChildViewById(rootView, id);
            if (btnListen == null) {
                break missingId;
            }

            id = R.id.btnRecord;
            MaterialButton btnRecord = ViewBindings.findChildViewById(rootView, id);
            if (btnRecord == null) {
                break missingId;
            }

            id = R.id.btnRecordings;
            MaterialButton btnRecordings = ViewBindings.findChildViewById(rootView, id);
            if (btnRecordings == null) {
                break missingId;
            }

            id = R.id.btnStop;
            MaterialButton btnStop = ViewBindings.findChildViewById(rootView, id);
            if (btnStop == null) {
                break missingId;
            }

            id = R.id.chrono;
            TextView chrono = ViewBindings.findChildViewById(rootView, id);
            if (chrono == null) {
                break missingId;
            }

            id = R.id.recDot;
            View recDot = ViewBindings.findChildViewById(rootView, id);
            if (recDot == null) {
                break missingId;
            }

            id = R.id.sampleRate;
            TextView sampleRate = ViewBindings.findChildViewById(rootView, id);
            if (sampleRate == null) {
                break missingId;
            }

            id = R.id.spectrogram;
            SpectrogramView spectrogram = ViewBindings.findChildViewById(rootView, id);
            if (spectrogram == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded.
            return new ActivityMainBinding((LinearLayout) rootView, btnListen, btnRecord,
                    btnRecordings, btnStop, chrono, recDot, sampleRate, spectrogram, status);
        }
        // Converts the numeric id into its resource name, so the message shows a readable view
        // name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
